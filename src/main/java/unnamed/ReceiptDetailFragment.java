/*
 * Shows one completed trip receipt: a trip summary, a bottom sheet with the fare breakdown, the
 * passenger avatar and a toolbar mail action. onViewCreated finishes the activity when no receipt
 * was injected. Otherwise it binds the summary, wires the sheet and its toggle, binds the
 * breakdown, and observes the view model's mail-sent, error and report-issue LiveData. The
 * behavior field must be set before onBackPressed or the sheet callbacks run, and the mail menu
 * item is hidden while the subtotal view is open and shown again on return. The send-mail and
 * additional-services dialogs are built on demand, with small Function1 classes as click handlers.
 */
package unnamed;

import kotlin.jvm.internal.StringCompanionObject;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.lifecycle.Observer;
import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public final class ReceiptDetailFragment extends BaseFragment<ReceiptDetailViewModel> {
    /**
     * Controller of the fare-breakdown bottom sheet, assigned in onViewCreated; each reader in
     * this class throws an uninitialized-property error if it is still null.
     */
    public BottomSheetBehavior<?> behavior;

    /**
     * Receipt to display. When it is null, onViewCreated finishes the host activity and binds
     * nothing. SendMailClick reads it through this fragment, and ServicesClick holds its own
     * captured copy.
     */
    @Inject
    public Receipt receipt;
    /**
     * Toolbar mail action, set in onCreateOptionsMenu. It stays null until the options menu
     * exists, and onBackPressed and the subtotal toggle assert it is non-null before showing or
     * hiding it.
     */
    public MenuItem mailItem;
    public final int layoutRes = R.layout.receipt_detail_frag;

    @Inject
    public ReceiptDetailFragment() {
    }

    @Override
    public int getLayoutId() {
        return this.layoutRes;
    }

    /**
     * Collapses the fare sheet if it is expanded, then restores the details title and shows the
     * mail action. It returns true only when the sheet was expanded. The title and menu reset run
     * even when the sheet was already collapsed, and a null mail item makes the assertion throw.
     */
    @Override
    public boolean onBackPressed() {
        boolean expanded;
        BottomSheetBehavior<?> bottomSheetBehavior = this.behavior;
        if (bottomSheetBehavior == null) {
            Intrinsics.throwUninitializedPropertyAccessException("behavior");
            throw null;
        }
        // 3 = expanded, 4 = collapsed
        if (bottomSheetBehavior.getState() == 3) {
            expanded = true;
        } else {
            expanded = false;
        }
        if (expanded) {
            BottomSheetBehavior<?> bottomSheetBehavior2 = this.behavior;
            if (bottomSheetBehavior2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("behavior");
                throw null;
            }
            // If the state listener registered in onViewCreated reports this collapse, it calls
            // this method again; on that pass the sheet is no longer expanded, so only the title
            // and mail item are reset.
            bottomSheetBehavior2.setState(4);
        }
        String string = getString(R.string.details);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.details)");
        setTitle(string);
        MenuItem menuItem = this.mailItem;
        Intrinsics.checkNotNull(menuItem);
        menuItem.setVisible(true);
        return expanded;
    }

    /**
     * Binds the whole screen once the view exists. The behavior field is assigned before the
     * toggle and state listener are attached, because both read it. The summary and breakdown are
     * filled before the optional total override and the observers.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setHasOptionsMenu(true);
        // Without a receipt nothing can be bound, so the activity is closed and behavior stays
        // unassigned.
        if (this.receipt == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            bindReceiptViews();
            // BottomSheetBehavior.from throws unless this container is a direct child of a
            // CoordinatorLayout and carries a bottom-sheet behavior.
            BottomSheetBehavior from = BottomSheetBehavior.from(view.findViewById(ViewIds.cdlTotalFee));
            Intrinsics.checkNotNullExpressionValue(from, "from(cdlTotalFee)");
            this.behavior = from;

            // Toggles the fare breakdown sheet and switches the toolbar to the subtotal view
            final class SubTotalClick extends kotlin.jvm.internal.Lambda implements UnaryFunction {
                @Override
                public Object invoke(Object view) {
                    invoke((View) view);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    BottomSheetBehavior<?> sheetBehavior = ReceiptDetailFragment.this.behavior;
                    if (sheetBehavior == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("behavior");
                        throw null;
                    }
                    BottomSheetBehavior<?> currentBehavior = ReceiptDetailFragment.this.behavior;
                    if (currentBehavior == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("behavior");
                        throw null;
                    }
                    // An expanded sheet is collapsed; any other state, including settling or
                    // dragging, requests expansion. The subtotal title, close icon and hidden mail
                    // item are applied on both directions, and a collapse is left for the state
                    // listener to undo through onBackPressed.
                    sheetBehavior.setState(currentBehavior.getState() == 3 ? 4 : 3);
                    String string = ReceiptDetailFragment.this.getString(R.string.subtotal);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.subtotal)");
                    ReceiptDetailFragment.this.setTitle(string);
                    ReceiptDetailFragment.this.showCloseIcon(true);
                    MenuItem menuItem = ReceiptDetailFragment.this.mailItem;
                    Intrinsics.checkNotNull(menuItem);
                    menuItem.setVisible(false);
                }

                SubTotalClick() {
                    super(1);
                }
            }
            // A new toggle instance is attached on each view creation, bound to the current
            // fragment through the inner class.
            ViewUtils.onClick(view.findViewById(ViewIds.imvSubTotal), new SubTotalClick());
            BottomSheetBehavior<?> bottomSheetBehavior = this.behavior;
            if (bottomSheetBehavior == null) {
                Intrinsics.throwUninitializedPropertyAccessException("behavior");
                throw null;
            }

            // Restores the details title once the sheet is collapsed
            final class SheetStateCallback extends kotlin.jvm.internal.Lambda implements UnaryFunction {
                @Override
                public Object invoke(Object state) {
                    invoke(((Number) state).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(int state) {
                    // Only the collapsed state triggers the reset. onBackPressed then finds the
                    // sheet not expanded, so it only restores the details title and shows the mail
                    // item.
                    if (state == 4) {
                        // Any throwable from onBackPressed, for example with the mail item
                        // not yet created, is dropped so the sheet's state change still completes.
                        try {
                            ReceiptDetailFragment.this.onBackPressed();
                        } catch (Throwable ignored) {
                        }
                    }
                }

                SheetStateCallback() {
                    super(1);
                }
            }
            // Every collapse this listener reports, whether it comes from the toggle, a drag or
            // onBackPressed, goes through the same title reset.
            ViewUtils.onStateChanged(bottomSheetBehavior, new SheetStateCallback());
            bindFareBreakdown();
            String currencyISO = null;
            // When the view model's decimal scale equals 1, the fare container is hidden and the
            // total view shows the gross earning instead. This runs after bindReceiptViews, so it
            // overwrites the total that method set.
            if (getViewModel().getDecimalScale() == 1) {
                Receipt receipt2 = this.receipt;
                if (receipt2 != null) {
                    currencyISO = receipt2.getCurrencyISO();
                }
                ViewUtils.gone(view.findViewById(ViewIds.cst_fare));
                android.widget.TextView textView = (TextView) view.findViewById(ViewIds.tvTotal);
                Intrinsics.checkNotNull(textView);
                Receipt receipt3 = this.receipt;
                double d = 0.0d;
                // A missing receipt or gross earning falls back to 0.0, which is formatted like
                // any other amount.
                if (!(receipt3 == null || receipt3.getGrossEarning() == null)) {
                    Double grossEarning = receipt3.getGrossEarning();
                    Intrinsics.checkNotNull(grossEarning);
                    d = grossEarning.doubleValue();
                }
                textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, d));
            }
            ReceiptDetailViewModel viewModel = getViewModel();
            // Each LiveData is observed with the view lifecycle owner, so these observers are
            // removed when the view is destroyed and added again on the next onViewCreated; a null
            // view model skips the subscription.
            LiveData2<String> sendReceiptSuccess = viewModel == null ? null : viewModel.getMailSent();
            if (sendReceiptSuccess != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                sendReceiptSuccess.observe(viewLifecycleOwner, new Observer<String>() {
                    @Override
                    public final void onChanged(String email) {
                        // The emitted value is the address the receipt went to, and it is embedded
                        // in the success message.
                        ReceiptDetailFragment.this.showSendReceiptSuccess(email);
                    }
                });
            }
            ReceiptDetailViewModel viewModel2 = getViewModel();
            LiveData2<Object> sendReceiptError = viewModel2 == null ? null : viewModel2.getError();
            if (sendReceiptError != null) {
                LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner2, "viewLifecycleOwner");
                sendReceiptError.observe(viewLifecycleOwner2, new Observer<Object>() {
                    @Override
                    public final void onChanged(Object o) {
                        // The error payload is ignored; any emission shows the same send-error
                        // message.
                        ReceiptDetailFragment.this.showSendReceiptError();
                    }
                });
            }
            ReceiptDetailViewModel viewModel3 = getViewModel();
            LiveData2<Boolean> reportIssue = viewModel3 != null ? viewModel3.getLoading2() : null;
            if (reportIssue != null) {
                LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner3, "viewLifecycleOwner");
                reportIssue.observe(viewLifecycleOwner3, new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean show) {
                        ReceiptDetailFragment fragment = ReceiptDetailFragment.this;
                        Object[] args = new Object[2];
                        ReceiptDetailViewModel presenter = fragment.getViewModel();
                        Intrinsics.checkNotNull(presenter);
                        args[0] = presenter.getFleetName();
                        Receipt currentReceipt = ReceiptDetailFragment.this.receipt;
                        args[1] = currentReceipt == null ? null : currentReceipt.getBookId();
                        // The subject takes two arguments: the fleet name and the book id, which
                        // is null when the receipt field has been cleared.
                        String string = fragment.getString(R.string.report_issues_subject, args);
                        Intrinsics.checkNotNullExpressionValue(string,
                                "getString(\n                    R.string.report_issues_subject,\n                    presenter!!.fleetName,\n                    receiptModel?.bookId\n                )");
                        ReceiptDetailViewModel currentViewModel = ReceiptDetailFragment.this.getViewModel();
                        Intrinsics.checkNotNull(currentViewModel);
                        // The dialog is shown through the child fragment manager with no tag and
                        // gets this fragment and its view model.
                        new ReportIssueDialog(string, currentViewModel, ReceiptDetailFragment.this)
                                .show(ReceiptDetailFragment.this.getChildFragmentManager(), null);
                    }
                });
            }
        }
    }

    /**
     * Fills the trip summary from the receipt and must run after the view exists, since every
     * lookup goes through getView(). It asserts that the receipt, its completed time and the view
     * model are non-null. Optional fee rows either get a formatted amount in the receipt's
     * currency or have their value, title and divider hidden.
     */
    public final void bindReceiptViews() {
        Receipt receipt2 = this.receipt;
        Intrinsics.checkNotNull(receipt2);
        String currencyISO = receipt2.getCurrencyISO();
        List<ExtraDestination> extraDestination = receipt2.getExtraDestination();
        // An isMinimum value of 1 shows the minimum label; any other value hides it.
        int minimum = receipt2.isMinimum();
        if (minimum == 1) {
            ViewUtils.visible(getView().findViewById(ViewIds.tvMinimum));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvMinimum));
        }
        String destination = receipt2.getDestination();
        // A null or empty destination leaves the destination view as the layout has it, neither
        // shown nor filled.
        boolean noDestination = destination == null || destination.length() == 0;
        if (!noDestination) {
            ViewUtils.visible((TextView) getView().findViewById(ViewIds.tvDestination));
            android.widget.TextView textView = (TextView) getView().findViewById(ViewIds.tvDestination);
            Intrinsics.checkNotNull(textView);
            textView.setText(receipt2.getDestination());
        }
        // Only the first extra destination's address is shown; further entries are not displayed.
        if (extraDestination != null && !extraDestination.isEmpty()) {
            ViewUtils.visible((TextView) getView().findViewById(ViewIds.tvExtraDestination));
            android.widget.TextView textView2 = (TextView) getView().findViewById(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNull(textView2);
            textView2.setText(extraDestination.get(0).getAddress());
        }
        // The airport, meet-driver, toll, tech, tax and tip rows share one pattern: an active flag
        // sets the amount, otherwise the value, title and divider are hidden. Rows are never made
        // visible here, so an active row shows only if the layout leaves it visible.
        if (receipt2.getAirportActive()) {
            android.widget.TextView textView3 = (TextView) getView().findViewById(ViewIds.tvAirportValue);
            Intrinsics.checkNotNull(textView3);
            textView3.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getAirportSurcharge()));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvAirportValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleAirport));
            ViewUtils.gone(getView().findViewById(ViewIds.viewAirport));
        }
        if (receipt2.getMeetDriverActive()) {
            android.widget.TextView textView4 = (TextView) getView().findViewById(ViewIds.tvMeetDriverValue);
            Intrinsics.checkNotNull(textView4);
            textView4.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getMeetDriverFee()));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvMeetDriverValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleMeetDriver));
            ViewUtils.gone(getView().findViewById(ViewIds.viewMeetDriver));
        }
        if (receipt2.getTollFeeActive()) {
            android.widget.TextView textView5 = (TextView) getView().findViewById(ViewIds.tvTollFeeValue);
            Intrinsics.checkNotNull(textView5);
            textView5.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getTollFee()));
            // For a car-type service containing the marker text, matched case-sensitively, the
            // toll row is relabelled as a shopping bill but still shows the toll amount.
            if (SettingsKt.contains(receipt2.getCarTypeService(), "superHelper", false, 2, null)) {
                ((TextView) getView().findViewById(ViewIds.tvTitleTollFee)).setText(getString(R.string.shopping_bill));
            }
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvTollFeeValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleTollFee));
            ViewUtils.gone(getView().findViewById(ViewIds.viewTollFee));
        }
        if (receipt2.getTechFeeActive()) {
            android.widget.TextView textView6 = (TextView) getView().findViewById(ViewIds.tvTechFeeValue);
            Intrinsics.checkNotNull(textView6);
            textView6.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getTechFee()));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvTechFeeValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleTechFee));
            ViewUtils.gone(getView().findViewById(ViewIds.viewTechFee));
        }
        // The booking-fee row shows the partner commission. It is kept when the booking fee is
        // active, or when the booking source equals either named source, compared ignoring case.
        if (receipt2.isBookingFeeActive() || SettingsKt.equals("Partner", receipt2.getBookFrom(), true) || SettingsKt.equals("mDispatcher", receipt2.getBookFrom(), true)) {
            android.widget.TextView textView7 = (TextView) getView().findViewById(ViewIds.tvBookingFeeValue);
            Intrinsics.checkNotNull(textView7);
            textView7.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getPartnerCommission()));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvBookingFeeValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleBookingFee));
            ViewUtils.gone(getView().findViewById(ViewIds.viewBookingFee));
        }
        if (receipt2.getTaxActive()) {
            android.widget.TextView textView8 = (TextView) getView().findViewById(ViewIds.tvTaxValue);
            Intrinsics.checkNotNull(textView8);
            textView8.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getTax()));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvTaxValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleTax));
            ViewUtils.gone(getView().findViewById(ViewIds.viewTax));
        }
        if (receipt2.getTipActive()) {
            android.widget.TextView textView9 = (TextView) getView().findViewById(ViewIds.tvTipValue);
            Intrinsics.checkNotNull(textView9);
            textView9.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getTip()));
        } else {
            ViewUtils.gone(getView().findViewById(ViewIds.tvTipValue));
            ViewUtils.gone(getView().findViewById(ViewIds.tvTitleTip));
            ViewUtils.gone(getView().findViewById(ViewIds.viewTip));
        }
        // Because dispatchRideSharing is a nullable Boolean, only an explicit true shows the
        // ride-sharing icon. Otherwise a pricing type of 1 shows the affiliate icon, and in every
        // other case the book-mode icon keeps its layout state.
        if (Intrinsics.areEqual(receipt2.getDispatchRideSharing(), Boolean.TRUE)) {
            ImageView imageView = (ImageView) getView().findViewById(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(imageView);
            ViewUtils.visible(imageView);
            ImageView imageView2 = (ImageView) getView().findViewById(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(imageView2);
            Context context = getContext();
            imageView2.setImageDrawable(context == null ? null : ViewUtils.getDrawableCompat(context, R.drawable.vt_ride_sharing));
        } else if (receipt2.getPricingType() == 1) {
            ImageView imageView3 = (ImageView) getView().findViewById(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(imageView3);
            ViewUtils.visible(imageView3);
            ImageView imageView4 = (ImageView) getView().findViewById(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(imageView4);
            Context context2 = getContext();
            imageView4.setImageDrawable(context2 == null ? null : ViewUtils.getDrawableCompat(context2, R.drawable.ic_affiliate));
        }
        // For referral promos the promo rows are hidden and the discount is folded into the shown
        // subtotal: a subtotal of 20.00 with a 5.00 promo displays 15.00.
        if (Intrinsics.areEqual("referral", receipt2.getPromoCustomerType())) {
            hidePromoViews();
            double subTotal = receipt2.getSubTotal() - receipt2.getPromoAmount();
            android.widget.TextView textView10 = (TextView) getView().findViewById(ViewIds.tvSubTotalValue);
            Intrinsics.checkNotNull(textView10);
            textView10.setText(CurrencyFormatter.INSTANCE.format(currencyISO, subTotal));
        } else {
            // Other customer types show the full subtotal, and the promo is shown separately as
            // its formatted amount with a minus sign placed in front as text.
            android.widget.TextView textView11 = (TextView) getView().findViewById(ViewIds.tvSubTotalValue);
            Intrinsics.checkNotNull(textView11);
            textView11.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getSubTotal()));
            android.widget.TextView textView12 = (TextView) getView().findViewById(ViewIds.tvPromoValue);
            Intrinsics.checkNotNull(textView12);
            StringCompanionObject stringsHelper = StringCompanionObject.INSTANCE;
            String format = String.format("-%s", Arrays.copyOf(new Object[]{CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getPromoAmount())}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            textView12.setText(format);
        }
        android.widget.TextView textView13 = (TextView) getView().findViewById(ViewIds.tvBookTime);
        Intrinsics.checkNotNull(textView13);
        DateUtils timeFormatter2 = DateUtils.INSTANCE;
        String completedTime = receipt2.getCompletedTime();
        Intrinsics.checkNotNull(completedTime);
        String timeZoneDestination = receipt2.getTimeZoneDestination();
        ReceiptDetailViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // The completed time is formatted in the destination time zone with the view model's time
        // format, so the same receipt can read differently under another time-format setting.
        textView13.setText(timeFormatter2.formatDateTime(completedTime, timeZoneDestination, viewModel.getTimeFormat()));
        android.widget.TextView textView14 = (TextView) getView().findViewById(ViewIds.tvStatus);
        Intrinsics.checkNotNull(textView14);
        // The status label is chosen from both the transaction status and who cancelled.
        textView14.setText(Receipt.Companion.getTransactionLabel(receipt2.getTransactionStatus(), receipt2.getCanceller()));
        android.widget.TextView textView15 = (TextView) getView().findViewById(ViewIds.tvBookID);
        Intrinsics.checkNotNull(textView15);
        StringCompanionObject stringsHelper2 = StringCompanionObject.INSTANCE;
        // The book id is joined to a hash and passed through String.format with no arguments: id
        // 1234 shows as #1234, and a null id shows as #null.
        String format2 = String.format(Intrinsics.stringPlus("#", receipt2.getBookId()), Arrays.copyOf(new Object[0], 0));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        textView15.setText(format2);
        android.widget.TextView textView16 = (TextView) getView().findViewById(ViewIds.tvTotal);
        Intrinsics.checkNotNull(textView16);
        textView16.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getTotal()));
        android.widget.TextView textView17 = (TextView) getView().findViewById(ViewIds.tvPickup);
        Intrinsics.checkNotNull(textView17);
        textView17.setText(receipt2.getPickup());
        String psgName = receipt2.getPsgName();
        // A null or empty passenger name shows the no-name string instead; the VIP icon is added
        // only when a name is present.
        if (((psgName == null || psgName.length() == 0) ? 1 : 0) == 0) {
            android.widget.TextView textView18 = (TextView) getView().findViewById(ViewIds.tvName);
            Intrinsics.checkNotNull(textView18);
            textView18.setText(receipt2.getPsgName());
            if (receipt2.isVipPassenger()) {
                TextView textView19 = (TextView) getView().findViewById(ViewIds.tvName);
                Context context3 = getContext();
                // The VIP icon goes at the end of the name text; without a context the end
                // drawable is set to null.
                textView19.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context3 == null ? null : ViewUtils.getDrawableCompat(context3, R.drawable.ic_my_trips_vip), null);
            }
        } else {
            android.widget.TextView textView20 = (TextView) getView().findViewById(ViewIds.tvName);
            Intrinsics.checkNotNull(textView20);
            textView20.setText(getString(R.string.no_name));
        }
        String passengerAvatar = receipt2.getPassengerAvatar();
        // With no avatar path, or with the default avatar path, no image is loaded. The progress
        // spinner is hidden at once, and the early return skips the Glide request.
        if ((passengerAvatar == null || passengerAvatar.length() == 0) || Intrinsics.areEqual("images/avatar/avatarDefault.png", passengerAvatar)) {
            ((ProgressBar) getView().findViewById(ViewIds.pgAvatarDriver)).setVisibility(8);
            return;
        }
        ReceiptDetailViewModel viewModel2 = getViewModel();
        Intrinsics.checkNotNull(viewModel2);
        // The avatar URL is the view model's image server URL with the relative avatar path
        // appended, and it is loaded as a bitmap.
        BitmapTypeRequest<String> imageRequest = Glide.with(getContext()).load(Intrinsics.stringPlus(viewModel2.getImageServerUrl(), passengerAvatar)).asBitmap();
        // Both callbacks hide the spinner and return false, so Glide still applies the loaded
        // bitmap or its failure handling to the target itself.
        imageRequest.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception exception, String model, Target<Bitmap> target, boolean isFirstResource) {
                Intrinsics.checkNotNullParameter(exception, "e");
                Intrinsics.checkNotNullParameter(model, "model");
                Intrinsics.checkNotNullParameter(target, "target");
                ((ProgressBar) ReceiptDetailFragment.this.getView().findViewById(ViewIds.pgAvatarDriver)).setVisibility(8);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Intrinsics.checkNotNullParameter(resource, "resource");
                Intrinsics.checkNotNullParameter(model, "model");
                Intrinsics.checkNotNullParameter(target, "target");
                ((ProgressBar) ReceiptDetailFragment.this.getView().findViewById(ViewIds.pgAvatarDriver)).setVisibility(8);
                return false;
            }
        });
        // The load runs asynchronously; the listener above clears the spinner whichever way it
        // finishes.
        imageRequest.into((ImageView) getView().findViewById(ViewIds.imvDriverAvatar));
    }

    /**
     * Fills the bottom-sheet breakdown with the same show-or-hide pattern as bindReceiptViews,
     * hiding rows with View.GONE directly, and attaches the additional-services click handler. A
     * null receipt leaves the sheet exactly as laid out, with no handler attached.
     */
    public final void bindFareBreakdown() {
        Receipt receipt2 = this.receipt;
        if (receipt2 != null) {
            String currencyISO = receipt2.getCurrencyISO();
            ((TextView) getView().findViewById(ViewIds.tvBasicFareValue)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getFare()));
            ((TextView) getView().findViewById(ViewIds.tvSubTotalValueSub)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getSubTotal()));
            // When services are inactive, the services icon is hidden as well, so ServicesClick
            // cannot be triggered for that receipt.
            if (receipt2.getServiceActive()) {
                ((TextView) getView().findViewById(ViewIds.tvAdditionalServicesValue)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getServiceFee()));
            } else {
                ((TextView) getView().findViewById(ViewIds.tvAdditionalServicesValue)).setVisibility(8);
                ((TextView) getView().findViewById(ViewIds.tvTitleAdditionalServices)).setVisibility(8);
                getView().findViewById(ViewIds.viewAdditional).setVisibility(8);
                ((ImageView) getView().findViewById(ViewIds.imvAdditionalServices)).setVisibility(8);
            }
            if (receipt2.getHeavyTrafficActive()) {
                ((TextView) getView().findViewById(ViewIds.tvHeavyTrafficValue)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getHeavyTraffic()));
            } else {
                ((TextView) getView().findViewById(ViewIds.tvHeavyTrafficValue)).setVisibility(8);
                ((TextView) getView().findViewById(ViewIds.tvTitleHeavyTraffic)).setVisibility(8);
                getView().findViewById(ViewIds.viewHeavyTraffic).setVisibility(8);
            }
            if (receipt2.getOtherFeeActive()) {
                ((TextView) getView().findViewById(ViewIds.tvOtherFeeValue)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getOtherFees()));
            } else {
                ((TextView) getView().findViewById(ViewIds.tvOtherFeeValue)).setVisibility(8);
                ((TextView) getView().findViewById(ViewIds.tvTitleOtherFee)).setVisibility(8);
                getView().findViewById(ViewIds.viewOther).setVisibility(8);
            }
            // Non-empty fee detail text shows the detail row and its divider; an empty text hides
            // both.
            if (receipt2.getOtherFeesDetails().length() > 0) {
                ViewUtils.visible(getView().findViewById(ViewIds.tvOtherFeesDetail));
                ViewUtils.visible(getView().findViewById(ViewIds.viewOtherDetail));
                ((TextView) getView().findViewById(ViewIds.tvOtherFeesDetail)).setText(receipt2.getOtherFeesDetails());
            } else {
                ViewUtils.gone(getView().findViewById(ViewIds.tvOtherFeesDetail));
                ViewUtils.gone(getView().findViewById(ViewIds.viewOtherDetail));
            }
            // The surcharge row stays when rush hour is active or the surcharge parameter is above
            // zero, and in both cases it shows the rush-hour amount. For example, a parameter of
            // 1.5 with rush hour off still shows getRushHour().
            if (receipt2.getRushHourActive() || receipt2.getSurchargeParameter() > 0.0d) {
                ((TextView) getView().findViewById(ViewIds.tvSurchargeValue)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt2.getRushHour()));
            } else {
                ((TextView) getView().findViewById(ViewIds.tvSurchargeValue)).setVisibility(8);
                ((TextView) getView().findViewById(ViewIds.tvTitleSurcharge)).setVisibility(8);
                getView().findViewById(ViewIds.viewSurcharge).setVisibility(8);
            }
            // Unlike the fee rows, the minimum label is set in both directions: 0 makes it visible
            // and 8 hides it.
            if (receipt2.isMinimum() == 1) {
                ((TextView) getView().findViewById(ViewIds.tvMinimumSub)).setVisibility(0);
            } else {
                ((TextView) getView().findViewById(ViewIds.tvMinimumSub)).setVisibility(8);
            }
            // The handler checks the service list of the receipt it captured, while the dialog it
            // opens reads this fragment's receipt field.
            ViewUtils.onClick(getView().findViewById(ViewIds.imvAdditionalServices), new ServicesClick(receipt2, this));
        }
    }

    /**
     * Hides the promo amount and its title; used for referral promos, whose discount is already
     * folded into the subtotal.
     */
    public final void hidePromoViews() {
        ViewUtils.gone(getView().findViewById(ViewIds.tvPromoValue));
        ViewUtils.gone(getView().findViewById(ViewIds.tvTitlePromo));
    }

    /**
     * Inflates the mail action and keeps its item in mailItem, which the sheet toggle and
     * onBackPressed then hide or show.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.action_mail, menu);
        // findItem returns null when the inflated menu lacks this id, and the later non-null
        // assertions would then throw.
        this.mailItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The mail action opens the send dialog, and any other item finishes the activity. The method
     * returns true for every item, marking the selection handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == R.id.actionMail) {
            showSendMailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    /**
     * Builds the send-receipt dialog from its own layout and wires its four controls to small
     * handlers: send trims and submits the address, cancel dismisses, the clear icon empties the
     * field and disables send, and each text change sets send's enabled state from validation.
     * Without an activity the builder and dialog are null; the handlers are still attached to the
     * inflated views, but nothing is shown.
     */
    @SuppressLint("InflateParams")
    public final void showSendMailDialog() {
        AlertDialog.Builder alertDialogBuilder;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            alertDialogBuilder = null;
        } else {
            alertDialogBuilder = ViewUtils.alertBuilder(activity);
        }
        View inflate = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        EditText editText = (EditText) inflate.findViewById(R.id.edtMail);
        Button button = (Button) inflate.findViewById(R.id.btnSend);
        Button cancelButton = (Button) inflate.findViewById(R.id.btnCancel);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.imvClean);
        if (!(alertDialogBuilder == null)) {
            alertDialogBuilder.setView(inflate);
        }
        AlertDialog create = alertDialogBuilder == null ? null : alertDialogBuilder.create();
        if (create != null) {
            // Outside touches do not close the dialog, so it ends through send, cancel or the
            // system back action.
            create.setCanceledOnTouchOutside(false);
        }
        Intrinsics.checkNotNullExpressionValue(button, "btnSend");
        ViewUtils.onClick(button, new SendMailClick(editText, this, create));
        Intrinsics.checkNotNullExpressionValue(cancelButton, "btnCancel");
        ViewUtils.onClick(cancelButton, new MailDialogDismiss(create));
        Intrinsics.checkNotNullExpressionValue(imageView, "imvClean");
        ViewUtils.onClick(imageView, new MailCleanClick(editText, button));
        Intrinsics.checkNotNullExpressionValue(editText, "edtEmail");
        // MailInputWatcher receives the field's text through this helper and turns the send button
        // on only for an address EmailValidator accepts.
        ViewUtils.afterTextChanged(editText, new MailInputWatcher(button));
        if (create != null) {
            create.show();
        }
    }

    /**
     * Lists the receipt's additional services in a dialog closed by its back button. It does
     * nothing without a receipt or an activity. A null currency or service list makes the
     * assertions throw, and ServicesClick avoids the list case by opening this only for a
     * non-empty list.
     */
    @SuppressLint("InflateParams")
    public final void showAddServicesDialog() {
        Receipt receipt2 = this.receipt;
        if (receipt2 != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = ViewUtils.alertBuilder(activity);
                View inflate = getLayoutInflater().inflate(R.layout.add_services_fee_dialog, null);
                ListView listView = (ListView) inflate.findViewById(R.id.lvAddiFees);
                Button backButton = (Button) inflate.findViewById(R.id.btnBack);
                Context requireContext = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                String currencyISO = receipt2.getCurrencyISO();
                Intrinsics.checkNotNull(currencyISO);
                AdditionalFeesAdapter additionalFeesAdapter = new AdditionalFeesAdapter(requireContext, currencyISO);
                ArrayList<AdditionalService> additionalServices = receipt2.getAdditionalServices();
                Intrinsics.checkNotNull(additionalServices);
                // The adapter is given the receipt's currency and every service in the list before
                // it is attached to the list view.
                additionalFeesAdapter.addAll(additionalServices);
                listView.setAdapter(additionalFeesAdapter);
                builder.setView(inflate);
                AlertDialog create = builder.create();
                Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
                // As with the mail dialog, outside taps do not close it; the back button's
                // AddServicesDismiss does.
                create.setCanceledOnTouchOutside(false);
                Intrinsics.checkNotNullExpressionValue(backButton, "btnBack");
                ViewUtils.onClick(backButton, new AddServicesDismiss(create));
                create.show();
            }
        }
    }

    /**
     * Called by the mail-sent observer with the address. Nothing is shown when the fragment has no
     * activity.
     */
    public final void showSendReceiptSuccess(String email) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String string = getString(R.string.send_receipt_ok, email);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.send_receipt_ok, email)");
            ViewUtils.showMessage(activity, string, false);
        }
    }

    /**
     * Called by the error observer for any emission; nothing is shown when the fragment has no
     * activity.
     */
    public final void showSendReceiptError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showError(activity, R.string.send_receipt_error, false);
        }
    }
}
