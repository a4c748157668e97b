package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Send handler for the mail dialog. It requests the report for the fragment's current filter, then
 * closes the dialog. Success or failure comes back through the fragment's observers.
 */
public final class SendMailClickListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final ReportFareDetailFragment fragment;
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
        this.dialog = dialog;
    }
}
