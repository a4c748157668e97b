/*
 * Shows the receipt of a food or mart delivery order and lets the user mail it. onViewCreated
 * resolves the two titles and wires the view model's mail-sent and error streams to snackbars. It
 * then calls setupBottomSheet before bindOrderDetails, which fills the totals, time, passenger,
 * payment state and address rows from the injected receipt. A bottom sheet holds the order-info
 * child fragment; its state listener and onBackPressed share bottomSheetBehavior with the mail
 * menu item, which is hidden while the sheet is expanded. The applicable-fees and send-mail
 * dialogs are built on demand, using the listener classes for their buttons.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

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

/**
 * Bound to ReceiptDetailViewModel through BaseFragment and reached with getPresenter. receiptModel
 * must be injected before the view is created; otherwise onViewCreated stops after storing the
 * titles and nothing is bound.
 */
public final class FoodOrderDetailFragment extends BaseFragment<ReceiptDetailViewModel> {

    @Inject
    public Receipt receiptModel;
    /**
     * Set in onCreateOptionsMenu and null until then, so the sheet listener checks it before
     * toggling visibility.
     */
    public MenuItem mailMenuItem;
    /**
     * Set by setupBottomSheet and read by onBackPressed, showOrderInfo and the sheet's state
     * listener, each of which tolerates null.
     */
    public QUpBottomSheetBehavior<?> bottomSheetBehavior;

    public final int layoutId;
    /**
     * Titles for food and mart orders. They stay empty until onViewCreated fills them from the
     * view model's names or from string resources, and they are reapplied whenever the sheet
     * collapses.
     */
    public String foodTitle;
    public String martTitle;

    @Inject
    public FoodOrderDetailFragment() {
        // The layout is fixed at construction; getLayoutId hands it to BaseFragment.
        layoutId = R.layout.history_food_detail_frag;
        foodTitle = "";
        martTitle = "";
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the sheet is expanded: the sheet collapses and true is
        // returned. In any other state, or with no sheet, false lets the host handle back.
        Integer state = bottomSheetBehavior == null ? null : bottomSheetBehavior.getState();
        if (state == null || state != BottomSheetBehavior.STATE_EXPANDED) {
            return false;
        }
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public final void showOrderInfo() {
        // Each call puts a new PackageInfoFragment for the current receipt into the frOrderInfo
        // container and then expands the sheet. The state listener reacts to the expansion by
        // hiding the mail item and showing the order-summary title.
        PackageInfoFragment packageInfoFragment = new PackageInfoFragment();
        packageInfoFragment.setReceipt(receiptModel);
        FragmentHelper.INSTANCE.replaceFragment(getChildFragmentManager(), packageInfoFragment, R.id.frOrderInfo);
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public final void setupBottomSheet() {
        View root = getView();
        // The cast requires frOrderInfo's layout behavior to be a QUpBottomSheetBehavior. Swipe is
        // turned off on it, and this class changes the sheet's state from showOrderInfo and
        // onBackPressed.
        QUpBottomSheetBehavior<?> behavior = (QUpBottomSheetBehavior<?>) BottomSheetBehavior.from(
                root == null ? null : root.findViewById(ViewIds.frOrderInfo));
        bottomSheetBehavior = behavior;
        if (behavior != null) {
            behavior.setSwipeEnabled(false);
        }
        QUpBottomSheetBehavior<?> currentBehavior = bottomSheetBehavior;
        if (currentBehavior != null) {
            ViewUtils.addStateChangedListener(currentBehavior, newState -> {
                // the behavior's own state decides, not the reported one
                BottomSheetBehavior<?> sheet = bottomSheetBehavior;
                Integer state = sheet == null ? null : sheet.getState();
                // Expanded hides the mail item and shows the order-summary title. Collapsed shows
                // the mail item and restores the food title when carTypeService is "food", else
                // the mart title. Other states, such as dragging or settling, leave the toolbar as
                // it is.
                if (state == null || state != BottomSheetBehavior.STATE_EXPANDED) {
                    if (state != null && state == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (mailMenuItem != null) {
                            mailMenuItem.setVisible(true);
                        }
                        Receipt receipt = receiptModel;
                        if (Objects.equals(receipt != null ? receipt.getCarTypeService() : null, "food")) {
                            setTitle(foodTitle);
                        } else {
                            setTitle(martTitle);
                        }
                    }
                } else {
                    if (mailMenuItem != null) {
                        mailMenuItem.setVisible(false);
                    }
                    setTitle(getString(R.string.order_summary));
                }
                return Unit.INSTANCE;
            });
        }
    }

    public final void showPaymentStatus(Receipt booking) {
        View root = getView();
        // A pending payment takes precedence over the transaction status. It shows the status
        // label with pending-payment text and names the method from the first request's payment
        // type.
        if (booking.isPending()) {
            View tvCanceled = root == null ? null : root.findViewById(ViewIds.tv_canceled);
            ViewUtils.show(tvCanceled);
            ((TextView) (root == null ? null : root.findViewById(ViewIds.tv_canceled)))
                    .setText(R.string.pending_payment);
            ((TextView) (root == null ? null : root.findViewById(ViewIds.tvPaymentMethodValue)))
                    .setText(Book.Companion.paymentTextRes(booking.getFirstRqPaymentType()));
            return;
        }
        String transactionStatus = booking.getTransactionStatus();
        // The status is lower-cased with Locale.US so matching does not depend on the device
        // locale; for example "CASH" matches "cash" and "Canceled" matches the cancel group.
        String paymentType = transactionStatus == null ? null : transactionStatus.toLowerCase(Locale.US);
        if (paymentType != null) {
            switch (paymentType) {
                // Cancel-like statuses show the status label, with text chosen from the status and
                // canceller, and take the payment method from the first request's type.
                case "noshow":
                case "canceled":
                case "incident": {
                    View tvCanceled = root == null ? null : root.findViewById(ViewIds.tv_canceled);
                    ViewUtils.show(tvCanceled);
                    ((TextView) (root == null ? null : root.findViewById(ViewIds.tv_canceled)))
                            .setText(Receipt.Companion.getTransactionLabel(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) (root == null ? null : root.findViewById(ViewIds.tvPaymentMethodValue)))
                            .setText(Book.Companion.paymentTextRes(booking.getFirstRqPaymentType()));
                    return;
                }
                // For these payment statuses the method row shows the transaction label itself,
                // and the cancel label stays as laid out.
                case "vippsewallet":
                case "qrcode":
                case "paxwallet":
                case "tngewallet":
                case "cashbysender":
                case "prepaid":
                case "cash":
                case "cashbyrecipient":
                case "applepay":
                case "directbilling":
                case "fleetcard":
                    ((TextView) (root == null ? null : root.findViewById(ViewIds.tvPaymentMethodValue)))
                            .setText(Receipt.Companion.getTransactionLabel(booking.getTransactionStatus(), booking.getCanceller()));
                    return;
                // A null or unlisted status, such as "completed", falls through to the
                // personal-card text below.
                default:
                    break;
            }
        }
        ((TextView) (root == null ? null : root.findViewById(ViewIds.tvPaymentMethodValue)))
                .setText(getString(R.string.personal_card));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The mail item is kept so the sheet listener can hide it while the order summary is
        // expanded.
        inflater.inflate(R.menu.action_mail, menu);
        mailMenuItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than mail, such as the toolbar's up action, finishes the host activity.
        // True is returned either way, so the event is never passed on.
        if (item.getItemId() == R.id.actionMail) {
            showSendMailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu is requested so that onCreateOptionsMenu adds the mail action.
        setHasOptionsMenu(true);
        // Titles fall back to string resources when the view model has no name for "food" or
        // "mart". They are set before the receipt check so they exist even without a receipt.
        String food = getPresenter().getNameByKeyName("food");
        if (food == null) {
            food = getString(R.string.book_food);
        }
        foodTitle = food;
        String mart = getPresenter().getNameByKeyName("mart");
        if (mart == null) {
            mart = getString(R.string.book_mart);
        }
        martTitle = mart;
        // Without an injected receipt, no observer, binding or click handler below is set up.
        if (receiptModel == null) {
            return;
        }
        ReceiptDetailViewModel presenter = getPresenter();
        if (presenter != null) {
            LiveData2<String> mailSent = presenter.getMailSent();
            if (mailSent != null) {
                // Each posted address produces a confirmation snackbar that names it. The
                // observers follow the view lifecycle owner, so they stop when the view is
                // destroyed.
                mailSent.observe(getViewLifecycleOwner(), email -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewUtils.showSnackBar(activity, getString(R.string.send_receipt_ok, email), false);
                    }
                });
            }
        }

        ReceiptDetailViewModel errorPresenter = getPresenter();
        if (errorPresenter != null) {
            LiveData2<Object> error = errorPresenter.getError();
            if (error != null) {
                // Any error value, whatever its content, shows the same failure snackbar.
                error.observe(getViewLifecycleOwner(), result -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewUtils.showSnackBar(activity, R.string.send_receipt_error, false);
                    }
                });
            }
        }
        ReceiptDetailViewModel loadingPresenter = getPresenter();
        if (loadingPresenter != null) {
            LiveData2<Boolean> loading = loadingPresenter.getLoading2();
            if (loading != null) {
                loading.observe(getViewLifecycleOwner(), isLoading -> {
                    String subject = getString(R.string.report_issues_subject,
                            getPresenter().getFleetName(),
                            receiptModel == null ? null : receiptModel.getBookId());
                    ReportIssueDialog issue = new ReportIssueDialog(subject, getPresenter(), this);
                    issue.show(getChildFragmentManager(), null);
                });
            }
        }
        // The sheet is set up before the detail rows are bound. The two click handlers that follow
        // open the order info and the fees dialog.
        setupBottomSheet();
        bindOrderDetails();
        View root = getView();
        View tvViewOrder = root == null ? null : root.findViewById(ViewIds.tvViewOrder);
        ViewUtils.click(tvViewOrder, it -> {
            showOrderInfo();
            return Unit.INSTANCE;
        });

        View imvMore = root == null ? null : root.findViewById(ViewIds.imvMore);
        ViewUtils.click(imvMore, it -> {
            showApplicableFeesDialog();
            return Unit.INSTANCE;
        });
    }

    /**
     * Rows are appended to llPersonalInfo, which is not cleared here, so this runs once per view;
     * a receipt without delivery info adds no rows.
     */
    public final void showDeliveryItems(Receipt booking) {
        DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }
        ArrayList<DeliveryInfo.Recipient> recipients = booking.getDeliveryInfo().getRecipients();
        // A missing recipients list counts as zero recipients. Every row receives this total
        // together with the view model's item count.
        int totalRecipients = recipients == null ? 0 : recipients.size();
        int itemCount = getPresenter().getItemCount();
        ArrayList<DeliveryInfo.Recipient> merchants;
        DeliveryInfo.Recipient merchant;
        // Only a shop-for-you order passes its first merchant to the pickup row. An empty
        // merchants list passes null.
        if (deliveryInfo.isShopForYou() && (merchants = deliveryInfo.getMerchants()) != null
                && !merchants.isEmpty()) {
            merchant = merchants.get(0);
        } else {
            merchant = null;
        }
        boolean isFood = receiptModel != null && receiptModel.isFood();
        View root = getView();
        // address types: 0 pickup, 1 merchant, 2 and up recipients
        DeliveryInfo.Recipient pickup = deliveryInfo.getPickup();
        // The pickup row is added only when the pickup has an address, and it is the only row that
        // receives the shop-for-you merchant.
        if ((pickup == null ? null : pickup.getAddress()) != null) {
            AddressView addressView = new AddressView(requireContext(), deliveryInfo.getPickup(), 0, itemCount,
                    totalRecipients, merchant, true, isFood, PickupNoOpAction.INSTANCE);
            ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.llPersonalInfo))).addView(addressView);
        }
        ArrayList<DeliveryInfo.Recipient> merchantList = deliveryInfo.getMerchants();
        if (merchantList != null) {
            for (DeliveryInfo.Recipient merchantItem : merchantList) {
                AddressView addressView = new AddressView(requireContext(), merchantItem, 1, itemCount,
                        totalRecipients, null, true, isFood, MerchantNoOpAction.INSTANCE);
                ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.llPersonalInfo))).addView(addressView);
            }
        }
        ArrayList<DeliveryInfo.Recipient> recipientList = deliveryInfo.getRecipients();
        if (recipientList != null) {
            int index = 0;
            // Recipient types start at 2 and follow list order, so the first recipient gets 2 and
            // the third gets 4.
            for (DeliveryInfo.Recipient recipient : recipientList) {
                AddressView addressView = new AddressView(requireContext(), recipient, index + 2, itemCount,
                        totalRecipients, null, true, isFood, RecipientNoOpAction.INSTANCE);
                ((LinearLayout) (root == null ? null : root.findViewById(ViewIds.llPersonalInfo))).addView(addressView);
                index++;
            }
        }
    }

    public final void bindOrderDetails() {
        if (receiptModel == null) {
            return;
        }

        // The title follows the same rule as a collapsed sheet: "food" gives the food title, and
        // any other or null service gives the mart title.
        if (Objects.equals(receiptModel.getCarTypeService(), "food")) {
            setTitle(foodTitle);
        } else {
            setTitle(martTitle);
        }

        final Receipt model = receiptModel;
        // Sub total shows the item value, applicable fee shows the total, and the total row shows
        // the total order, each formatted with the receipt's currency code; the order id is shown
        // with a leading '#', so id 123 becomes "#123".
        View root = getView();
        ((TextView) (root == null ? null : root.findViewById(ViewIds.tvSubTotalValue)))
                .setText(CurrencyFormatter.INSTANCE.format(model.getCurrencyISO(), model.getItemValue()));
        ((TextView) (root == null ? null : root.findViewById(ViewIds.tvApplicableFeeValue)))
                .setText(CurrencyFormatter.INSTANCE.format(model.getCurrencyISO(), model.getTotal()));
        ((TextView) (root == null ? null : root.findViewById(ViewIds.tvTotalValue)))
                .setText(CurrencyFormatter.INSTANCE.format(model.getCurrencyISO(), model.getTotalOrder()));

        ((TextView) (root == null ? null : root.findViewById(ViewIds.tv_order_id)))
                .setText(String.format("#%s", model.getBookId()));
        // Null or empty notes hide both the divider and the note. Otherwise the note drawable
        // opens a dialog with the full text, read from the receipt at the moment it is tapped.
        String bookingNotes = model.getBookingNotes();
        if (bookingNotes == null || bookingNotes.length() == 0) {
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.viewNote));
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.tvNote));
        } else {
            TextView tvNote = (TextView) (root == null ? null : root.findViewById(ViewIds.tvNote));
            tvNote.setText(model.getBookingNotes());
            DialogUtils.setDrawableClick(tvNote, R.drawable.ic_note, () -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    String notes = model.getBookingNotes();
                    ViewUtils.showDialog(activity, R.string.note, notes == null ? "" : notes);
                }
                return Unit.INSTANCE;
            });
        }
        // completion time, marked as today or tomorrow
        Calendar today = Calendar.getInstance();
        Calendar completeDay = Calendar.getInstance();
        String completedTime = model.getCompletedTime();
        completeDay.setTimeInMillis(DateFormatter.INSTANCE.parseDate(completedTime == null ? "" : completedTime).getTime());
        // Today's day, month and year are read before today is moved forward one day. Calendar is
        // lenient, so on the last day of a 31-day month DATE 32 rolls to day 1 of the next month;
        // this is why the tomorrow branch reads month and year back from the rolled calendar.
        int todayDate = today.get(Calendar.DATE);
        int todayMonth = today.get(Calendar.MONTH);
        int todayYear = today.get(Calendar.YEAR);
        today.set(Calendar.DATE, todayDate + 1);
        int nextDay = today.get(Calendar.DATE);
        String time = completedTime != null ? completedTime : "";
        TextView tvTime = (TextView) (root == null ? null : root.findViewById(ViewIds.tv_time));
        if (todayDate == completeDay.get(Calendar.DATE) && todayMonth == completeDay.get(Calendar.MONTH)
                && todayYear == completeDay.get(Calendar.YEAR)) {
            // The formatted time, in the view model's time zone, gets a today or tomorrow suffix;
            // any other day shows the time alone.
            tvTime.setText(String.format("%s (%s)",
                    DateFormatter.INSTANCE.formatDate(time, null, getPresenter().getTimeZone()),
                    getString(R.string.today)));
        } else if (nextDay == completeDay.get(Calendar.DATE) && today.get(Calendar.MONTH) == completeDay.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == completeDay.get(Calendar.YEAR)) {
            tvTime.setText(String.format("%s (%s)",
                    DateFormatter.INSTANCE.formatDate(time, null, getPresenter().getTimeZone()),
                    getString(R.string.tomorrow)));
        } else {
            tvTime.setText(DateFormatter.INSTANCE.formatDate(time, null, getPresenter().getTimeZone()));
        }

        String passengerAvatar = model.getPassengerAvatar();
        // A null or empty path, or the default avatar path, skips loading and only hides the
        // progress indicator.
        if (passengerAvatar != null && passengerAvatar.length() != 0
                && !"images/avatar/avatarDefault.png".equals(model.getPassengerAvatar())) {
            // The relative avatar path is appended to the image server URL.
            String strUrl = getPresenter().getImageServerUrl() + model.getPassengerAvatar();
            BitmapTypeRequest<String> request = Glide.with((Activity) getActivity()).load(strUrl).asBitmap();
            // Both callbacks hide the progress indicator. Returning false leaves Glide to put the
            // bitmap or error on the target in its usual way.
            request.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    View view = getView();
                    ViewUtils.hide(view == null ? null : view.findViewById(ViewIds.pgPaxAvatar));
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    View view = getView();
                    ViewUtils.hide(view == null ? null : view.findViewById(ViewIds.pgPaxAvatar));
                    return false;
                }
            });
            request.into((ImageView) (root == null ? null : root.findViewById(ViewIds.imvPaxAvatar)));
        } else {
            ViewUtils.hide(root == null ? null : root.findViewById(ViewIds.pgPaxAvatar));
        }

        String psgName = model.getPsgName();
        AppCompatTextView tvName = (com.mivitra.lib.ui.TextView) (root == null ? null : root.findViewById(ViewIds.tvName));
        if (psgName != null && psgName.length() != 0) {
            tvName.setText(model.getPsgName());
            // VIP passengers get an end-side drawable; if the fragment has no context, that
            // drawable slot is left empty.
            if (model.isVipPassenger()) {
                Context context = getContext();
                tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        context == null ? null : ViewUtils.getDrawableCompat(context, R.drawable.ic_my_trips_vip),
                        null);
            }
        } else {
            tvName.setText(getString(R.string.no_name));
        }

        DeliveryInfo deliveryInfo = model.getDeliveryInfo();
        ((TextView) (root == null ? null : root.findViewById(ViewIds.tvOrderItem)))
                .setText(getString(R.string.order_items,
                        String.valueOf(deliveryInfo != null ? Integer.valueOf(deliveryInfo.getItemsCount()) : null)));

        // Payment status and address rows are bound last, from the same receipt.
        showPaymentStatus(receiptModel);
        showDeliveryItems(model);
    }

    @SuppressLint("InflateParams")
    public final void showApplicableFeesDialog() {
        // No dialog is built without a receipt.
        if (receiptModel == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Without an activity, the builder and dialog are null. The fields are still filled and
        // the close handler is attached, but nothing is shown.
        AlertDialog.Builder builder = activity == null ? null : ViewUtils.createDialogBuilder(activity);
        View dialogLayout = getLayoutInflater().inflate(R.layout.applicable_fees_dialog, null, false);
        Button btnClose = (Button) dialogLayout.findViewById(R.id.btnClose);
        TextView tvDeliveryFee = (TextView) dialogLayout.findViewById(R.id.tvDeliveryFee);
        TextView tvTechFee = (TextView) dialogLayout.findViewById(R.id.tvTechFee);
        TextView tvTitlePromo = (TextView) dialogLayout.findViewById(R.id.tvTitlePromo);
        TextView tvTax = (TextView) dialogLayout.findViewById(R.id.tvTax);
        TextView tvPromo = (TextView) dialogLayout.findViewById(R.id.tvPromo);
        TextView tvApplicableFee = (TextView) dialogLayout.findViewById(R.id.tvApplicableFee);

        Receipt receipt = receiptModel;
        // The promo rows are hidden when the amount is zero or less, or when the promo belongs to
        // a referral customer. Otherwise the amount is shown negated: an amount of 5 appears as
        // "-" followed by the formatted 5.
        if (receipt.getPromoAmount() <= 0.0 || "referral".equals(receipt.getPromoCustomerType())) {
            ViewUtils.hide(tvTitlePromo);
            ViewUtils.hide(tvPromo);
        } else {
            tvPromo.setText(String.format("-%s",
                    CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), receipt.getPromoAmount())));
        }
        // The delivery fee is the subtotal, less the promo for founder-fund receipts; a subtotal
        // of 20 and a promo of 5 give 15.
        double deliveryFee = receipt.getSubTotal();
        if (receipt.isFounderFund()) {
            deliveryFee -= receipt.getPromoAmount();
        }
        tvDeliveryFee.setText(CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), deliveryFee));
        tvTechFee.setText(CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), receipt.getTechFee()));
        tvTax.setText(CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), receipt.getTax()));
        tvApplicableFee.setText(CurrencyFormatter.INSTANCE.format(receipt.getCurrencyISO(), receipt.getTotal()));
        if (builder != null) {
            builder.setView(dialogLayout);
        }
        AlertDialog dialog = builder == null ? null : builder.create();
        if (dialog != null) {
            // Touching outside does not close the dialog; only the close button's
            // DismissDialogListener does.
            dialog.setCanceledOnTouchOutside(false);
        }
        ViewUtils.click(btnClose, new DismissDialogListener(dialog));
        if (dialog != null) {
            dialog.show();
        }
    }

    @SuppressLint("InflateParams")
    public final void showSendMailDialog() {
        FragmentActivity activity = getActivity();
        // A missing activity is handled as in the fees dialog: the views are wired but no dialog
        // is shown.
        AlertDialog.Builder builder = activity == null ? null : ViewUtils.createDialogBuilder(activity);
        View dialogLayout = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        EditText edtEmail = (EditText) dialogLayout.findViewById(R.id.edtMail);
        Button btnSend = (Button) dialogLayout.findViewById(R.id.btnSend);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCancel);
        ImageView imvClean = (ImageView) dialogLayout.findViewById(R.id.imvClean);
        if (builder != null) {
            builder.setView(dialogLayout);
        }
        AlertDialog dialog = builder == null ? null : builder.create();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // Send mails the receipt and dismisses, and cancel only dismisses. The clear icon empties
        // the field and disables send, and every text change rechecks the address to enable or
        // disable send.
        ViewUtils.click(btnSend, new SendMailListener(edtEmail, this, dialog));
        ViewUtils.click(btnCancel, new CancelMailListener(dialog));
        ViewUtils.click(imvClean, new ClearEmailListener(edtEmail, btnSend));
        ViewUtils.afterTextChanged(edtEmail, new EmailValidationListener(btnSend));
        if (dialog != null) {
            dialog.show();
        }
    }

}
