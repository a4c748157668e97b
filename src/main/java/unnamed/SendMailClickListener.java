package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Send handler for the mail dialog. From the fare report it requests the report for the fragment's
 * current filter; from a delivery receipt it sends that receipt to the typed address. Either way it
 * then closes the dialog, and success or failure comes back through the fragment's observers.
 */
public final class SendMailClickListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final ReportFareDetailFragment fragment;
    public final ReceiptDetailFragment2 receiptFragment;
    public final AlertDialog dialog;

    /**
     * Bridge for Function1; any argument that is not a View throws ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull final View it) {
        // Surrounding spaces are dropped before sending.
        final String mail = edtEmail.getText().toString().trim();
        if (receiptFragment != null) {
            final Receipt receipt = receiptFragment.receipt;
            // Throws if the receipt or its book id is null. The dialog then stays open.
            receiptFragment.getPresenter().sendMailReceipt(mail, Objects.requireNonNull(receipt.getBookId()), 6);
            if (null != dialog) {
                dialog.dismiss();
            }
            return;
        }
        ReportFareDetailViewModel viewModel = fragment.getViewModel();
        String startDate = fragment.filter.getStartDate();
        String endDate = fragment.filter.getEndDate();
        int type = fragment.filter.getType();
        String currency = fragment.filter.getCurrency();
        assert null != viewModel && null != startDate && null != endDate && null != currency;
        viewModel.sendMailReport(mail, startDate, endDate, type, currency);
        // Dismissed right after the request is issued, without waiting for its result.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public SendMailClickListener(EditText edtEmail, ReportFareDetailFragment fragment, AlertDialog dialog) {
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = fragment;
        this.receiptFragment = null;
        this.dialog = dialog;
    }

    public SendMailClickListener(EditText edtEmail, ReceiptDetailFragment2 fragment, AlertDialog alertDialog) {
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = null;
        this.receiptFragment = fragment;
        this.dialog = alertDialog;
    }
}
