/*
 * Screen for adjusting a booking's fees before its receipt is saved. onViewCreated loads the
 * cached receipt for bookId, sets each fee row's value and visibility from the receipt's edit
 * flags, and wires handlers that open the fee edit dialog or the add-services dialog. Those
 * dialogs write into the shared receipt and services fields, then call back through onFeeChanged
 * and onTotalsChanged, which enable the save button (it starts disabled) and recompute the
 * subtotal. Saving first checks the total against the payment limit, then stores any picked
 * services and the receipt through the view model. bookId must be set before the view is created.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.PaymentFragment.FeeType;
import com.mivitra.coastcabdriver.R;

import java.util.ArrayList;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PaymentSubTotalFragment extends BaseFragment<BooksViewModel> {
    /**
     * Empty constructor for injection; state arrives later through setBookId, setServices and
     * onViewCreated.
     */
    @Inject
    public PaymentSubTotalFragment() {
    }

    /**
     * Receipt being edited. It is set in onViewCreated from the cached copy, and every fee handler
     * and dialog listener reads and writes this same object.
     */
    public Receipt receipt;
    /**
     * Services picked in the add-services dialog. This is null until that dialog is confirmed, and
     * while it is null the book's own list is used instead.
     */
    @Nullable
    public ArrayList<BookService> services;
    /**
     * Booking whose cached receipt is loaded. It must be set before onViewCreated, because
     * getBookId throws while it is null.
     */
    public String bookId;

    /**
     * The result comes straight from the view model's resetReceiptSaved.
     */
    public boolean isValid() {
        return Objects.requireNonNull(getViewModel()).resetReceiptSaved();
    }

    /**
     * The receipt total, computed with the currency's book preferences, is compared to the payment
     * limit only when the limit is enabled. For example, with limit 100 a total of 120 shows a
     * toast naming the formatted limit and returns false, while a total of exactly 100 passes.
     */
    public final boolean isWithinLimit() {
        double total = getReceipt().getTotal(Objects.requireNonNull(getViewModel()).
                getBookPreferences(getReceipt().getCurrencyISO()));
        if (Objects.requireNonNull(getViewModel()).isPaymentLimitEnabled()) {
            double limit = Objects.requireNonNull(getViewModel()).getPaymentLimit(getReceipt().getCurrencyISO());
            if (total > limit) {
                // When the fragment is detached the toast is skipped, but the result is still
                // false.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ViewUtils.showToast(activity, getString(R.string.payment_over_limit, CurrencyFormatter.INSTANCE.format(
                            getReceipt().getCurrencyISO(), limit)));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Opens an editable dialog for the basic fare or other fees, prefilled with oldFee. Its
     * confirm button writes the value into the receipt and updates valueView.
     */
    @SuppressLint("InflateParams")
    public final void showFeeEditDialog(final double oldFee, final FeeType feeType, final TextView valueView) {
        final View view = getLayoutInflater().inflate(R.layout.payment_edit_dialog, null);
        final TextView title = view.findViewById(R.id.tvTitle);
        // A zero or negative fee starts the field empty. Otherwise a whole amount loses its
        // trailing ".0": 12.0 shows as "12", while 12.5 stays "12.5".
        String oldFeeStr = oldFee > 0 ? String.valueOf(oldFee) : "";
        if (oldFeeStr.endsWith(".0"))
            oldFeeStr = oldFeeStr.replace(".0", "");
        AlertDialog.Builder dialogBuilder = null;
        // The driver input limit applies only to OTHER fees; for BASIC the limit value is read but
        // the toggle ignores it.
        boolean limitActive = feeType == FeeType.OTHER && getReceipt().getOtherFeeLimitDriverInputActive();
        double limitValue = getReceipt().getOtherFeeDriverCanInput();
        final EditText edtOtherFee = view.findViewById(R.id.edtOtherFee);
        View btnEdit = view.findViewById(R.id.btnEdit);
        View btnCancel = view.findViewById(R.id.btnCancel);
        final View imvClean = view.findViewById(R.id.imvClean);
        ViewUtils.setClickListener(imvClean, new ClearFeeListener(edtOtherFee));
        title.setText(feeType == FeeType.BASIC ? getString(R.string.basic_fare) : getString(R.string.other_fees));
        ViewUtils.setTextChangedListener(edtOtherFee, new EditButtonToggle(btnEdit, limitActive, limitValue));
        edtOtherFee.setText(oldFeeStr);
        // Places the cursor after the prefilled text.
        edtOtherFee.setSelection(oldFeeStr.length());
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            dialogBuilder = ViewUtils.createAlertBuilder(activity);
        }
        // Without an attached activity no dialog is built, and the method returns with the
        // inflated view unused.
        if (dialogBuilder == null) {
            return;
        }
        dialogBuilder.setView(view);
        // The confirm and cancel handlers need the shown dialog instance to cancel it, so they are
        // attached after show.
        final AlertDialog alertDialog = dialogBuilder.show();
        ViewUtils.setClickListener(btnEdit, new ConfirmFeeListener(edtOtherFee, feeType, this, valueView, alertDialog));
        ViewUtils.setClickListener(btnCancel, new DismissFeeDialogListener(alertDialog, this));
        showKeyboard(edtOtherFee);
    }

    /**
     * Static bridge that the basic and other fee row handlers use to open the edit dialog.
     */
    public static final void openFeeDialog(final PaymentSubTotalFragment fragment, final double fare, final FeeType feeType, final TextView textView) {
        fragment.showFeeEditDialog(fare, feeType, textView);
    }

    /**
     * Requires the fragment's view to exist, because findViewOrNull returns null otherwise.
     */
    public final void enableSaveButton() {
        ((AppCompatButton) this.findViewOrNull(ViewIds.btn_save)).setEnabled(true);
    }

    /**
     * Any fee edit marks the screen as changed by enabling save.
     */
    public static final void onFeeChanged(final PaymentSubTotalFragment fragment) {
        fragment.enableSaveButton();
    }

    /**
     * Recomputes and redisplays the subtotal after a fee, services or heavy traffic change.
     */
    public static final void onTotalsChanged(final PaymentSubTotalFragment fragment) {
        fragment.updateSubTotal();
    }

    /**
     * Route from the save button's handler to saveAdjustments.
     */
    public static final void onSaveClicked(final PaymentSubTotalFragment fragment) {
        fragment.saveAdjustments();
    }

    public static final void onAddServicesClicked(final PaymentSubTotalFragment fragment) {
        (fragment).showAddServicesDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.payment_sub_total_frag;
    }

    // Looks a view up in the fragment's root, or returns null while the fragment has no view
    @Nullable
    private View findViewOrNull(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @Override
    public void onViewCreated(@NotNull final View view, @Nullable final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The receipt is rebuilt from the view model's cached copy for this booking. If parsing
        // yields null, the method returns before any row is bound or any listener is attached.
        final Receipt receipt = AppUtils.INSTANCE.parseReceipt(Objects.requireNonNull(getViewModel()).getCachedReceipt(getBookId()));
        if (receipt == null) {
            return;
        }
        this.setReceipt(receipt);
        View headerView = this.findViewOrNull(ViewIds.header);
        Intrinsics.checkNotNullExpressionValue(headerView, "header");
        // The header is set through the shared helper before the title text.
        FragmentCallActionsKt.setHeader(this, (Header) headerView);
        final String string = this.getString(R.string.adjust_fees);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.adjust_fees)");
        this.setTitle(string);
        // Rows and their handlers are bound before the save handler is attached.
        bindFeeViews();
        // Local handler that sends a save tap to saveAdjustments through onSaveClicked.
        class SaveClickListener extends Lambda implements Function1 {
            SaveClickListener() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View)o);
                return Unit.INSTANCE;
            }

            private void invoke(final View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onSaveClicked(PaymentSubTotalFragment.this);
            }
        };

        // Save starts disabled, and the first edit that reaches onFeeChanged enables it.
        ViewUtils.setClickListener(this.findViewOrNull(ViewIds.btn_save), new SaveClickListener());
        ((AppCompatButton) this.findViewOrNull(ViewIds.btn_save)).setEnabled(false);
    }


    /**
     * Throws Kotlin's uninitialized-property exception when setBookId has not been called.
     */
    public final String getBookId() {
        String bookId = this.bookId;
        if (bookId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bookId");
        }

        return bookId;
    }

    /**
     * Same guard for the receipt, which is set only once onViewCreated has parsed it.
     */
    public final Receipt getReceipt() {
        Receipt receipt = this.receipt;
        if (receipt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("receipt");
        }

        return receipt;
    }

    /**
     * Sets each row's value and visibility from the receipt's edit flags, then attaches the row
     * handlers. Rows are only hidden here, except the note field, which may be shown again.
     */
    public final void bindFeeViews() {
        final String currencyISO = this.getReceipt().getCurrencyISO();
        ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvBasicFee)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, this.getReceipt().getBasicFare()));
        // When the basic fare is not editable, its value, title and divider are hidden; the value
        // view is also disabled just below.
        if (!this.getReceipt().isEditBasicFareEnable()) {
            View hiddenView = this.findViewOrNull(ViewIds.tvBasicFee);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvBasicFee");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.tvBasicFeeTitle);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvBasicFeeTitle");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.viewBasicFee);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "viewBasicFee");
            ViewUtils.hide(hiddenView);
        }

        ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvBasicFee)).setEnabled(this.getReceipt().isEditBasicFareEnable());
        //hide rush hour
        View hiddenView = this.findViewOrNull(ViewIds.tvSurcharge);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "tvSurcharge");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.tvSurchargeTitle);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "tvSurchargeTitle");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.viewSurcharge);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "viewSurcharge");
        ViewUtils.hide(hiddenView);
        // Toll, total and tax rows are hidden no matter what the receipt flags say, just like the
        // surcharge row above.
        hiddenView = this.findViewOrNull(ViewIds.gv_tvTollFee);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_tvTollFee");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.gv_label_toll_fee);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_label_toll_fee");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.gv_v_toll_fee);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_v_toll_fee");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.gv_tvTotal);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_tvTotal");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.gv_label_total);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_label_total");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.gv_v_total);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_v_total");
        ViewUtils.hide(hiddenView);
        hiddenView = this.findViewOrNull(ViewIds.gv_label_tax);
        Intrinsics.checkNotNullExpressionValue(hiddenView, "gv_label_tax");
        ViewUtils.hide(hiddenView);

        // The switch is set from the receipt before its change listener is attached later in this
        // method, so this initial setChecked neither enables save nor recomputes totals.
        if (this.getReceipt().isEditHeavyTrafficEnable()) {
            ((SwitchCompat)this.findViewOrNull(ViewIds.scHeavyTraffic)).setChecked(this.getReceipt().isHeavyTraffic());
        } else {
            hiddenView = this.findViewOrNull(ViewIds.tvHeavyTrafficTitle);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvHeavyTrafficTitle");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.scHeavyTraffic);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "scHeavyTraffic");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.viewHeavyTraffic);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "viewHeavyTraffic");
            ViewUtils.hide(hiddenView);
        }

        final BooksViewModel model = (BooksViewModel)this.getViewModel();
        Intrinsics.checkNotNull(model);
        final Book book = model.findBook(Objects.requireNonNull(this.getReceipt().getBookId()));
        // Services already picked in the dialog take priority over the book's stored list; a book
        // that is not found leaves the list null.
        final ArrayList<BookService> listItems = services != null ? services : (book == null ? null : book.getServices());
        // The services row is hidden when there is nothing to list or service editing is off.
        // Otherwise it shows the receipt's service fee.
        if ((listItems == null || listItems.isEmpty()) || !this.getReceipt().editAdditionalService()) {
            hiddenView = this.findViewOrNull(ViewIds.tvAddServicesTitle);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvAddServicesTitle");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.tvAddServices);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvAddServices");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.imgAddService);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "imgAddService");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.viewAddService);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "viewAddService");
            ViewUtils.hide(hiddenView);
        } else {
            ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvAddServices)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, this.getReceipt().getServiceFeeValue()));
        }

        // Other fees are shown only when they are both active and editable; otherwise their rows
        // and the note field are hidden.
        if (this.getReceipt().getOtherFeeActive() && this.getReceipt().isEditOtherFeesEnable()) {
            ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvOtherFee)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, this.getReceipt().getOtherFeesValue()));
        } else {
            hiddenView = this.findViewOrNull(ViewIds.tvOtherFeeTitle);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvOtherFeeTitle");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.tvOtherFee);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "tvOtherFee");
            ViewUtils.hide(hiddenView);
            hiddenView = this.findViewOrNull(ViewIds.edtOtherFee);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "edtOtherFee");
            ViewUtils.hide(hiddenView);
        }

        // This check runs after the other-fee block, so this flag alone decides whether the note
        // field ends up visible, even if that block hid it.
        if (this.getReceipt().isEditOtherFeesNote()) {
            ((com.mivitra.lib.ui.EditText)this.findViewOrNull(ViewIds.edtOtherFee)).setText(this.getReceipt().getOtherFeeDetail());
            hiddenView = this.findViewOrNull(ViewIds.edtOtherFee);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "edtOtherFee");
            ViewUtils.show(hiddenView);
        } else {
            hiddenView = this.findViewOrNull(ViewIds.edtOtherFee);
            Intrinsics.checkNotNullExpressionValue(hiddenView, "edtOtherFee");
            ViewUtils.hide(hiddenView);
        }
        // Each note change enables save and stores the text as the receipt's other fee detail. The
        // watcher is attached after the note is prefilled, so the prefill does not count as an
        // edit.
        final class FeeDetailWatcher extends Lambda implements Function1 {
            FeeDetailWatcher() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((String)o);
                return Unit.INSTANCE;
            }

            private void invoke(final String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onFeeChanged(PaymentSubTotalFragment.this);
                PaymentSubTotalFragment.this.getReceipt().setOtherFeeDetail(it);
            }
        }
        ViewUtils.setTextChangedListener((TextView)this.findViewOrNull(ViewIds.edtOtherFee), new FeeDetailWatcher());
        ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvOtherFee)).setEnabled(this.getReceipt().isEditOtherFeesEnable());

        // A basic fee tap opens the edit dialog with the fare read at tap time, so it reflects
        // earlier confirmed edits.
        final View view = this.findViewOrNull(ViewIds.tvBasicFee);
        Intrinsics.checkNotNullExpressionValue(view, "tvBasicFee");
        final class BasicFeeClickListener extends Lambda implements Function1 {
            BasicFeeClickListener() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View)o);
                return Unit.INSTANCE;
            }

            private void invoke(final View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                PaymentSubTotalFragment.openFeeDialog(PaymentSubTotalFragment.this, PaymentSubTotalFragment.this.getReceipt().getFare(), FeeType.BASIC, (TextView)PaymentSubTotalFragment.this.findViewOrNull(ViewIds.tvBasicFee));
            }
        };

        ViewUtils.setClickListener(view, new BasicFeeClickListener());
        // An other fee tap does the same with the current other fees and the OTHER type, which is
        // the only type that enables the driver input limit.
        final View view2 = this.findViewOrNull(ViewIds.tvOtherFee);
        Intrinsics.checkNotNullExpressionValue(view2, "tvOtherFee");
        final class OtherFeeClickListener extends Lambda implements Function1 {
            OtherFeeClickListener() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View)o);
                return Unit.INSTANCE;
            }

            private void invoke(final View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                PaymentSubTotalFragment.openFeeDialog(PaymentSubTotalFragment.this, PaymentSubTotalFragment.this.getReceipt().getOtherFees(), FeeType.OTHER, (TextView)PaymentSubTotalFragment.this.findViewOrNull(ViewIds.tvOtherFee));
            }
        };

        ViewUtils.setClickListener(view2, new OtherFeeClickListener());
        // The add icon opens the services picker.
        final View view3 = this.findViewOrNull(ViewIds.imgAddService);
        Intrinsics.checkNotNullExpressionValue(view3, "imgAddService");
        final class AddServiceClickListener extends Lambda implements Function1 {
            AddServiceClickListener() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View)o);
                return Unit.INSTANCE;
            }

            private void invoke(final View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                PaymentSubTotalFragment.onAddServicesClicked(PaymentSubTotalFragment.this);
            }
        };

        ViewUtils.setClickListener(view3, new AddServiceClickListener());
        ((SwitchCompat)this.findViewOrNull(ViewIds.scHeavyTraffic)).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
            // Toggling heavy traffic writes the flag to the receipt, enables save and recomputes
            // the subtotal.
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                getReceipt().setHeavyTraffic(isChecked);
                onFeeChanged(PaymentSubTotalFragment.this);
                onTotalsChanged(PaymentSubTotalFragment.this);
            }
        }));
        // The subtotal value and title are hidden, but updateSubTotal still fills in the value and
        // stores it on the receipt.
        View subTotalView = this.findViewOrNull(ViewIds.tvSubTotal);
        Intrinsics.checkNotNullExpressionValue(subTotalView, "tvSubTotal");
        ViewUtils.hide(subTotalView);
        subTotalView = this.findViewOrNull(ViewIds.tvSubTotalTitle);
        Intrinsics.checkNotNullExpressionValue(subTotalView, "tvSubTotalTitle");
        ViewUtils.hide(subTotalView);
        this.updateSubTotal();
    }

    /**
     * Computes the subtotal from the receipt and applies the minimum, then writes the result to
     * the screen and the receipt and records the surcharge as rush hour.
     */
    public final void updateSubTotal() {
        final String currencyISO = this.getReceipt().getCurrencyISO();
        final double surchargeValue = this.getReceipt().getSurchargeValue();
        final Receipt receipt = this.getReceipt();
        final View view = this.findViewOrNull(ViewIds.scHeavyTraffic);
        // When heavy traffic is editable, the switch state is copied onto the receipt before
        // getSubTotalValue is read.
        if (receipt.isEditHeavyTrafficEnable()) {
            receipt.setHeavyTraffic(((SwitchCompat)view).isChecked());
        }
        double subTotalValue = this.getReceipt().getSubTotalValue();
        // A subtotal at or below the minimum is raised to it: 8 or 10 with minimum 10 gives 10 and
        // setMinimum(1). A subtotal above it, such as 12, stays 12 with setMinimum(0).
        if (subTotalValue <= this.getReceipt().getMinimum()) {
            subTotalValue = this.getReceipt().getMinimum();
            this.getReceipt().setMinimum(1);
        } else {
            this.getReceipt().setMinimum(0);
        }

        ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvSurcharge)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, surchargeValue));
        ((com.mivitra.lib.ui.TextView)this.findViewOrNull(ViewIds.tvSubTotal)).setText(CurrencyFormatter.INSTANCE.format(currencyISO, subTotalValue));
        this.getReceipt().setSubTotal(subTotalValue);
        this.getReceipt().setRushHour(surchargeValue);
    }

    public final void saveAdjustments() {
        // When isWithinLimit fails, nothing is saved; that check has already shown the toast.
        if (!this.isWithinLimit()) {
            return;
        }

        // The services call is made only when the dialog has produced a list.
        if (this.services != null) {
            final BooksViewModel model = (BooksViewModel)this.getViewModel();
            Intrinsics.checkNotNull(model);
            model.setBookingService(this.getReceipt().getBookId(), this.services);
        }

        final BooksViewModel model2 = (BooksViewModel)this.getViewModel();
        Intrinsics.checkNotNull(model2);
        model2.saveReceipt(this.getReceipt());
    }

    /**
     * Kotlin-style non-null setter; a null argument throws.
     */
    public final void setBookId(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "<set-?>");
        this.bookId = bookId;
    }

    public final void setReceipt(Receipt receipt) {
        Intrinsics.checkNotNullParameter(receipt, "<set-?>");
        this.receipt = receipt;
    }

    /**
     * Accepts null, which makes the screen fall back to the book's services.
     */
    public final void setServices(@Nullable final ArrayList<BookService> services) {
        this.services = services;
    }

    /**
     * Shows a picker of the booking's services. It returns without a dialog when the book is not
     * found or the list is null or empty.
     */
    @SuppressLint("InflateParams")
    public final void showAddServicesDialog() {
        final BooksViewModel model = (BooksViewModel)this.getViewModel();
        Intrinsics.checkNotNull(model);
        final Book book = model.findBook(Objects.requireNonNull(this.getReceipt().getBookId()));
        if (book == null) {
            return;
        }
        // The previously confirmed list is reused when there is one, so earlier picks appear
        // again.
        ArrayList<BookService> services = this.services != null ? this.services : book.getServices();
        if (services == null) {
            return;
        }
        if (services.isEmpty()) {
            return;
        }
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        AlertDialog.Builder dialogBuilder = ViewUtils.createAlertBuilder(requireActivity);

        View view = getLayoutInflater().inflate(R.layout.add_services_dialog, null, false);

        RecyclerView mRecyclerView = view.findViewById(R.id.rvAddService);
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        dialogBuilder.setView(view);
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            // The adapter and the confirm listener get the same list instance, and the listener
            // filters it by each service's active flag.
            mRecyclerView.setAdapter(new ServicesAdapter(services, this.getReceipt().getCurrencyISO(), false));
        }

        // The dialog is created rather than shown here, so the button handlers can hold the
        // instance before it appears.
        AlertDialog alterDialog = dialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(alterDialog, "dialogBuilder.create()");
        Intrinsics.checkNotNullExpressionValue(btnOk, "btnOk");
        ViewUtils.setClickListener(btnOk, new ServicesConfirmListener(services, this, alterDialog));
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        ViewUtils.setClickListener(btnCancel, new ServicesDismissListener(alterDialog));
        alterDialog.show();
    }
}
