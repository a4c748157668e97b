/*
 * Shows one completed delivery receipt: the injected Receipt is bound into the title, completion
 * time, order id, passenger avatar and name, payment method, fare, promo and a column of stop
 * rows. onViewCreated subscribes to the view model's mailSent, error and loading streams, turning
 * them into toasts or a report-issue dialog. It then sets up the package-info bottom sheet and
 * finally calls bindReceipt, which reads views by id and so needs the fragment's view to exist.
 * The mail menu item opens a dialog built from the listener classes. Tapping a merchant or
 * recipient row fills the bottom sheet and expands it; the sheet's state callback swaps the title
 * and the mail item's visibility, and back press collapses it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.QUpBottomSheetBehavior;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReceiptDetailFragment2 extends BaseFragment<ReceiptDetailViewModel> {
    /**
     * Layout resource chosen once in the constructor and returned by getLayoutId.
     */
    public final int layoutId;
    /**
     * Null until onCreateOptionsMenu runs; the bottom-sheet callback hides it while package
     * details are shown and shows it again on collapse.
     */
    public MenuItem mailMenuItem;
    /**
     * Assigned in onViewCreated and null-checked at every use, including in onBackPressed and
     * showPackageInfo.
     */
    public QUpBottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Injected receipt; bindReceipt returns early when it is null, and the report-issue subject
     * then uses a null book id.
     */
    @Inject
    public Receipt receipt;

    @Inject
    public ReceiptDetailFragment2() {
        this.layoutId = R.layout.history_delivery_detail_frag;
    }


    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        // Kept so the sheet state callback can toggle the item's visibility later.
        mailMenuItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item, such as the home/up button, finishes the host activity; true is
        // returned for all items, so the event is always reported as consumed.
        if (item.getItemId() == R.id.actionMail) {
            showSendMailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) activity.finish();
        }
        return true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, so mailMenuItem would stay null.
        setHasOptionsMenu(true);
        ReceiptDetailViewModel presenter = getPresenter();
        if (presenter != null) {
            LiveData2<String> mailSent = presenter.getMailSent();
            if (mailSent != null) {
                // Observers are bound to the view lifecycle, so they stop receiving values once
                // the view is destroyed.
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Observer<String> observer = it -> {
                    // The emitted string is inserted into the success toast text.
                    showSendReceiptOk(it);
                };
                mailSent.observe(viewLifecycleOwner, observer);
            }
        }
        ReceiptDetailViewModel presenter2 = getPresenter();
        if (presenter2 != null) {
            LiveData2<Object> error = presenter2.getError();
            if (error != null) {
                LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
                Observer<Object> observer2 = it -> {
                    // The error value itself is ignored; any emission shows the same fixed error
                    // toast.
                    ReceiptDetailFragment2.this.showSendReceiptError();
                };
                error.observe(viewLifecycleOwner2, observer2);
            }
        }


        ReceiptDetailViewModel presenter3 = getPresenter();
        if (presenter3 != null) {
            // Each emission opens a new ReportIssueDialog regardless of the Boolean value, so two
            // emissions stack two dialogs.
            LiveData2<Boolean> loading = presenter3.getLoading2();
            if (loading != null) {
                LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
                Observer<Boolean> observer3 = loading2 -> {
                    // The subject is built from the presenter's fleet name and the receipt's book
                    // id.
                    String emailReport = getString(R.string.report_issues_subject, getPresenter().getFleetName(), receipt != null ? receipt.getBookId() : null);
                    new ReportIssueDialog(emailReport, Objects.requireNonNull(getPresenter()), ReceiptDetailFragment2.this).show(getChildFragmentManager(), null);
                };
                loading.observe(viewLifecycleOwner3, observer3);
            }
        }


        // The behavior attached to the frPackageInfo view is cast to QUpBottomSheetBehavior, so
        // that view's behavior must be of that type.
        bottomSheetBehavior = (QUpBottomSheetBehavior<?>) BottomSheetBehavior.from(getView() == null ? null : getView().findViewById(ViewIds.frPackageInfo));
        if (bottomSheetBehavior != null) {
            // With swipe off, the sheet changes state only through showPackageInfo and
            // onBackPressed.
            bottomSheetBehavior.setSwipeEnabled(false);
        }
        QUpBottomSheetBehavior<?> qUpBottomSheetBehavior = bottomSheetBehavior;
        if (qUpBottomSheetBehavior != null) {
            // The Integer argument is ignored; the state is read back from the behavior. Only the
            // expanded and collapsed states change the title and mail item, and intermediate
            // states such as dragging or settling leave them untouched.
            Function1<Integer, Unit> onStateChanged = it -> {
                if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (mailMenuItem != null) mailMenuItem.setVisible(false);
                    String string = getString(R.string.package_details);
                    setTitle(string);
                } else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (mailMenuItem != null) mailMenuItem.setVisible(true);
                    String string2 = getString(R.string.book_delivery);
                    setTitle(string2);
                }
                return Unit.INSTANCE;
            };
            ViewUtils.addStateCallback(qUpBottomSheetBehavior, onStateChanged);
        }
        // Binding runs after the observers and sheet setup, while the view is present.
        bindReceipt();
    }

    /**
     * Maps the first request's payment type code to a drawable. For example, 1, 16 and 17 give
     * ic_cash, 14 gives ic_tng_wallet, and 13 or 20 give ic_wallet. A null or unlisted code falls
     * through to ViewUtils.getCardIcon with the credit card type, or with null when there is no
     * credit info. Objects.equals keeps a null code from throwing.
     */
    public final Integer getPaymentIconRes(Receipt receipt) {
        Integer paymentType = receipt.getFirstRqPaymentType();
        boolean isCashPayment = Objects.equals(paymentType, 1) || Objects.equals(paymentType, 16);
        boolean isRoomPayment = Objects.equals(paymentType, 17);
        Integer iconResId;

        if (isCashPayment || isRoomPayment) {
            iconResId = R.drawable.ic_cash;
        } else if (Objects.equals(paymentType, 14)) {
            iconResId = R.drawable.ic_tng_wallet;
        } else if (Objects.equals(paymentType, 5)) {
            iconResId = R.drawable.ic_direct;
        } else if (Objects.equals(paymentType, 7)) {
            iconResId = R.drawable.ic_pre_paid;
        } else if (Objects.equals(paymentType, 6)) {
            iconResId = R.drawable.ic_extenal;
        } else if (Objects.equals(paymentType, 8)) {
            iconResId = R.drawable.ic_qr_code;
        } else {
            boolean isWalletPayment = Objects.equals(paymentType, 13) || Objects.equals(paymentType, 20);
            if (isWalletPayment) {
                iconResId = R.drawable.ic_wallet;
            } else {
                CardModel creditInfo = receipt.getCreditInfo();
                String cardType = (creditInfo != null) ? creditInfo.getCardType() : null;
                iconResId = ViewUtils.getCardIcon(cardType);
            }
        }

        return iconResId;
    }

    public final void hidePromoViews() {
        // Hides the promo label, the promo value and view2 together when no promo line should be
        // shown.
        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.tv_promo));
        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.tv_promo_value));
        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.view2));
    }

    /**
     * A new PackageInfoFragment is added on every call. Expanding the sheet afterwards triggers
     * the state callback, which hides the mail item and sets the package details title.
     */
    public final void showPackageInfo() {
        PackageInfoFragment packageInfoFragment = new PackageInfoFragment();
        packageInfoFragment.setReceipt(this.receipt);
        StripeHelper.INSTANCE.addFragment(getChildFragmentManager(), packageInfoFragment, R.id.frPackageInfo);
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }



    /**
     * The pending state wins over any transaction status. Otherwise the status is lowercased with
     * Locale.US, so "CashBySender" becomes "cashbysender" and hits the cash branch whatever the
     * device locale is. A null status, or one not listed in the switch, falls to the personal card
     * label with the card icon.
     */
    public final void showPaymentMethod(Receipt receipt) {
        String str = null;
        if (receipt.isPending()) {
            // The pending branch shows the status banner with a pending text, and shows the
            // payment text and icon derived from the payment type code.
            ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tv_canceled));
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_canceled))).setText(R.string.pending_payment);
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Book.Companion.paymentTextRes(receipt.getFirstRqPaymentType()));
            Integer iconRes = getPaymentIconRes(receipt);
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(iconRes == null ? 0 : iconRes, 0, 0, 0);
            return;
        }
        if (receipt.getTransactionStatus() != null) {
            Locale locale = Locale.US;
            String transactionStatus = receipt.getTransactionStatus().toLowerCase(locale);
            if (transactionStatus != null) {
                switch (transactionStatus) {
                    // Incident and canceled, like noshow below, show the banner with the
                    // transaction label while the payment line still shows the type-based text and
                    // icon.
                    case "incident":
                    case "canceled": {
                        ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tv_canceled));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_canceled))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Book.Companion.paymentTextRes(receipt.getFirstRqPaymentType()));
                        Integer paymentIconRes = getPaymentIconRes(receipt);
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(paymentIconRes == null ? 0 : paymentIconRes, 0, 0, 0);
                        return;
                    }
                    // From here on, most statuses set only the payment line: the transaction label
                    // plus a fixed icon per status.
                    case "prepaid": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pre_paid, 0, 0, 0);
                        return;
                    }
                    case "directbilling": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direct, 0, 0, 0);
                        return;
                    }
                    case "cashbysender":
                    case "cashbyrecipient":
                    case "cash": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash, 0, 0, 0);
                        return;
                    }
                    case "paxwallet":
                    case "vippsewallet": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wallet, 0, 0, 0);
                        return;
                    }
                    // Apple Pay sets only the label; the compound drawable is left as it was in
                    // the layout.
                    case "applepay": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        return;
                    }
                    // Same outcome as the canceled branch, written with local variables.
                    case "noshow": {
                        ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.tv_canceled));
                        TextView textView = (TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_canceled));
                        textView.setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Book.Companion.paymentTextRes(receipt.getFirstRqPaymentType()));
                        TextView textView2 = (TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method));
                        Integer paymentIconRes2 = getPaymentIconRes(receipt);
                        textView2.setCompoundDrawablesWithIntrinsicBounds(paymentIconRes2 == null ? 0 : paymentIconRes2, 0, 0, 0);
                        return;
                    }
                    case "tngewallet": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tng_wallet, 0, 0, 0);
                        return;
                    }
                    case "fleetcard": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_extenal, 0, 0, 0);
                        return;
                    }
                    case "qrcode": {
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(Receipt.Companion.getTransactionLabel(receipt.getTransactionStatus(), receipt.getCanceller()));
                        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qr_code, 0, 0, 0);
                        return;
                    }
                }
            }
        }
        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method))).setText(getString(R.string.personal_card));
        // Fallback for a null or unknown status: the card icon comes from the credit card type, or
        // from null when there is no credit info.
        TextView textView3 = (TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_payment_method));
        CardModel creditInfo = receipt.getCreditInfo();
        if (creditInfo != null) {
            str = creditInfo.getCardType();
        }
        textView3.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.getCardIcon(str), 0, 0, 0);
    }

    public final void showDeliveryStops(Receipt receipt) {
        // Without delivery info no rows are added at all.
        DeliveryInfo info = receipt.getDeliveryInfo();
        if (info == null)
            return;

        // totalStops counts only the recipients; the pickup and merchants are not included. For
        // two recipients it is 2.
        int totalStops = 0;
        DeliveryInfo delivery = receipt.getDeliveryInfo();
        ArrayList<DeliveryInfo.Recipient> recipients = delivery.getRecipients();
        if (recipients != null) {
            totalStops = recipients.size();
        }

        ReceiptDetailViewModel presenter = getPresenter();
        // currentItem comes from the presenter and is passed unchanged to every AddressView.
        int currentItem = presenter.getItemCount();
        ArrayList<DeliveryInfo.Recipient> merchants;
        // Only the first merchant is used, and only for shop-for-you; an empty list gives none.
        DeliveryInfo.Recipient merchantRecipient =
                info.isShopForYou() && (merchants = info.getMerchants()) != null && !merchants.isEmpty() ? merchants.get(0) : null;
        // The pickup row is added only when both the pickup and its address are non-null.
        DeliveryInfo.Recipient pickup = info.getPickup();
        if ((pickup == null ? null : pickup.getAddress()) != null) {
            Context ctx = requireContext();
            DeliveryInfo.Recipient pickup1 = info.getPickup();
            NoOpAction noOpAction = NoOpAction.INSTANCE;
            // The pickup row gets position 0, the chosen merchant and the no-op tap action, so
            // tapping it does not open package info.
            AddressView pickupView = new AddressView(ctx, pickup1, 0, currentItem, totalStops, merchantRecipient, true, false, noOpAction,
                            128, null);

            LinearLayout linearLayout = (LinearLayout) (getView() == null ? null : getView().findViewById(ViewIds.llPersonalInfo));
            linearLayout.addView(pickupView);
        }

        // All merchant rows get position 1 and open the package info sheet when tapped.
        if (info.getMerchants() != null) {
            for (DeliveryInfo.Recipient recipient : info.getMerchants()) {
                Context context = requireContext();
                Function0<Unit> listener = () -> {
                    showPackageInfo();
                    return Unit.INSTANCE;
                };
                AddressView view = new AddressView(context, recipient, 1, currentItem, totalStops, null, true, false, listener, 160, null);

                LinearLayout linearLayout = (LinearLayout) (getView() == null ? null : getView().findViewById(ViewIds.llPersonalInfo));
                linearLayout.addView(view);
            }
        }

        if (info.getRecipients() != null) {
            // Recipient positions start at 2 and count up, so three recipients get 2, 3 and 4.
            // Rows are appended to llPersonalInfo in the order pickup, merchants, recipients.
            int index = 0;
            for (DeliveryInfo.Recipient recipient : info.getRecipients()) {
                Context context = requireContext();
                final Function0<Unit> onAddressClicked = () -> {
                    showPackageInfo();
                    return Unit.INSTANCE;
                };
                 AddressView recipientView =
                      new AddressView(context,
                                recipient, index + 2,
                                 currentItem,
                                  totalStops, null,
                        true, false,
                          onAddressClicked,
                            160, null);
                LinearLayout linearLayout3 = (LinearLayout) (getView() == null ? null : getView().findViewById(ViewIds.llPersonalInfo));
                linearLayout3.addView(recipientView);
                index++;
            }
        }
    }

    /**
     * Fills all receipt views from this.receipt. It calls showPaymentMethod and showDeliveryStops,
     * and the latter appends rows, so calling it twice would duplicate the stops.
     */
    public final void bindReceipt() {
        if (receipt == null)
            return;
        DeliveryInfo deliveryInfo = receipt.getDeliveryInfo();

        // The shop_for_you title needs delivery info that is present and flagged as shop-for-you;
        // a null deliveryInfo gets the book_delivery title.
        if (Objects.equals(deliveryInfo == null ? null : Boolean.valueOf(deliveryInfo.isShopForYou()), Boolean.TRUE)) {
            String string = getString(R.string.shop_for_you);
            setTitle(string);
        } else {
            String string2 = getString(R.string.book_delivery);
            setTitle(string2);
        }
        Receipt receipt = this.receipt;

        // c1 starts at the current time, and c2 holds the completion time; a null completed time
        // is parsed as an empty string.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(DateUtils.INSTANCE.parseDate(receipt.getCompletedTime() != null ? receipt.getCompletedTime() : "").getTime());

        // Today's day, month and year are captured before c1 is moved forward.
        int date1 = c1.get(Calendar.DAY_OF_MONTH);
        int month1 = c1.get(Calendar.MONTH);
        int year1 = c1.get(Calendar.YEAR);
        // Calendar is lenient by default, so on January 31 setting day 32 normalizes to February
        // 1. This is why the tomorrow branch reads month and year from c1 again instead of reusing
        // month1 and year1.
        c1.set(Calendar.DAY_OF_MONTH, date1 + 1);
        // day of month after rolling over to tomorrow (may wrap into the next month)
        int date2 = c1.get(Calendar.DAY_OF_MONTH);
        // "Today" matches day, month and year. The "tomorrow" branch below compares day, month and
        // year against the rolled calendar.
        if (date1 == c2.get(Calendar.DAY_OF_MONTH) && month1 == c2.get(Calendar.MONTH) && year1 == c2.get(Calendar.YEAR)) {
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_time))).setText(String.format("%s (%s)", DateUtils.INSTANCE.formatDate(receipt.getCompletedTime() != null ? receipt.getCompletedTime() : "", null, getPresenter().getTimeZone()), getString(R.string.today)));
        } else if (date2 == c2.get(Calendar.DAY_OF_MONTH) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_time))).setText(String.format("%s (%s)", DateUtils.INSTANCE.formatDate(receipt.getCompletedTime() != null ? receipt.getCompletedTime() : "", null, getPresenter().getTimeZone()), getString(R.string.tomorrow)));
        } else {
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_time))).setText(DateUtils.INSTANCE.formatDate(receipt.getCompletedTime() != null ? receipt.getCompletedTime() : "", null, getPresenter().getTimeZone()));
        }
        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_order_id))).setText(String.format("#%s", receipt.getBookId()));
        // Null and zero-length avatar paths are treated alike as empty.
        boolean isEmpty = receipt.getPassengerAvatar() == null || receipt.getPassengerAvatar().length() == 0;
        // The default avatar path is skipped as well, so only custom avatars trigger a network
        // load.
        if (!isEmpty && !Objects.equals("images/avatar/avatarDefault.png", receipt.getPassengerAvatar())) {
            ReceiptDetailViewModel presenter = getPresenter();
            // The URL is the image server base from the presenter followed by the avatar path,
            // joined with no separator.
            BitmapTypeRequest<String> load = Glide.with((Activity) getActivity()).load(presenter.getImageServerUrl() + receipt.getPassengerAvatar()).asBitmap();
            // Both callbacks hide the progress indicator and return false, so Glide still does its
            // own handling, placing the bitmap into the target on success.
            load.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.pgPaxAvatar));
                    return false;
                }
                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.pgPaxAvatar));
                    return false;
                }
            });
            load.into((ImageView) (getView() == null ? null : getView().findViewById(ViewIds.imvPaxAvatar)));
        } else {
            // With no avatar to load, only the progress indicator is hidden, and the layout's
            // image stays.
            ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.pgPaxAvatar));
        }

        // An empty or null name shows the no_name string; a VIP marker is added only when a name
        // is present.
        boolean isEmpty_name = receipt.getPsgName() == null || receipt.getPsgName().length() == 0;
        if (!isEmpty_name) {
            TextView textView = (com.mivitra.lib.ui.TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvName));
            textView.setText(receipt.getPsgName());
            if (receipt.isVipPassenger()) {
                com.mivitra.lib.ui.TextView textView5 = (com.mivitra.lib.ui.TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvName));
                Context context = getContext();
                // The VIP drawable goes in the end slot; when the fragment has no context, the
                // slot is set to null.
                textView5.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context == null ? null : ViewUtils.getDrawable(context, R.drawable.ic_my_trips_vip), null);
            }
        } else {
            TextView textView = (com.mivitra.lib.ui.TextView) (getView() == null ? null : getView().findViewById(ViewIds.tvName));
            textView.setText(getString(R.string.no_name));
        }
        Receipt receipt3 = this.receipt;
        // The payment line is filled before the fare and promo rows.
        showPaymentMethod(receipt3);

        ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_fare_value))).setText(CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), receipt.getTotal()));
        // The promo is hidden when the amount is zero or negative, or for referral promos.
        // Otherwise it shows with a leading minus, for example a 2.5 promo becomes "-" followed by
        // its formatted amount.
        if (receipt.getPromoAmount() <= 0.0 || Objects.equals("referral", receipt.getPromoCustomerType())) {
            hidePromoViews();
        } else {
            ((TextView) (getView() == null ? null : getView().findViewById(ViewIds.tv_promo_value))).setText(String.format("-%s", CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), receipt.getPromoAmount())));
        }
        showDeliveryStops(receipt);
    }

    @Override
    public boolean onBackPressed() {
        // A null behavior is handled like a non-expanded sheet.
        Integer state = bottomSheetBehavior == null ? null : Integer.valueOf(bottomSheetBehavior.getState());
        // Returns false unless the sheet is expanded, leaving the back press to the caller. An
        // expanded sheet is collapsed instead and the press is reported as handled.
        if (state == null || state != BottomSheetBehavior.STATE_EXPANDED) {
            return false;
        }
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        return true;
    }


    @SuppressLint("InflateParams")
    public final void showSendMailDialog() {
        FragmentActivity current_activity = getActivity();
        // Without an activity there is no builder and no dialog; the listeners are still attached
        // to the inflated views, but nothing is shown.
        AlertDialog.Builder alertDialogBuilder = current_activity == null ? null : ViewUtils.createAlertDialogBuilder(current_activity);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container, hence the
        // InflateParams suppression.
        View view = inflater.inflate(R.layout.send_mail_dialog, null, false);

        final EditText edtEmail = view.findViewById(R.id.edtMail);
        final Button btnSend = view.findViewById(R.id.btnSend);
        final Button btnCancel = view.findViewById(R.id.btnCancel);
        final ImageView imvClean = view.findViewById(R.id.imvClean);

        if (alertDialogBuilder != null) {
          alertDialogBuilder.setView(view);
        }
        AlertDialog alertDialog = alertDialogBuilder == null ? null : alertDialogBuilder.create();
        if (alertDialog != null) {
            // Taps outside the dialog do not dismiss it; the cancel button is the explicit way
            // out.
            alertDialog.setCanceledOnTouchOutside(false);
        }
        // The send listener receives the email field, this fragment and the dialog.
        ViewUtils.setOnClickListener(btnSend, new SendMailClickListener(edtEmail, this, alertDialog));
        ViewUtils.setOnClickListener(btnCancel, new CancelMailClickListener(alertDialog));
        ViewUtils.setOnClickListener(imvClean, new CleanMailClickListener(edtEmail, btnSend));
        // The watcher re-checks the address on every text change. Together with the clear icon
        // disabling the button, this keeps send enabled only for a valid, non-empty field.
        ViewUtils.addTextChangedListener(edtEmail, new MailEmailWatcher(btnSend));
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    public final void showSendReceiptError() {
        // When the fragment is detached there is no activity, and no toast is shown.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            ViewUtils.showToast(fragmentActivity, R.string.send_receipt_error, false);
        }
    }

    public final void showSendReceiptOk(String str) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // The send_receipt_ok string is formatted with the value emitted by mailSent.
            ViewUtils.showToastMessage(fragmentActivity, getString(R.string.send_receipt_ok, str), false);
        }
    }
}
