package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Sends the receipt to the typed address, then closes the dialog. The outcome arrives later
 * through the fragment's mail-sent and error observers.
 */
public final class SendMailClickListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final ReceiptDetailFragment2 fragment;
    public final AlertDialog dialog;

    public SendMailClickListener(EditText edtEmail, ReceiptDetailFragment2 fragment, AlertDialog alertDialog) {
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = fragment;
        this.dialog = alertDialog;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        // drops leading and trailing whitespace and control characters
        final String trim2 = edtEmail.getText().toString().trim();

        final ReceiptDetailViewModel presenter = fragment.getPresenter();
        final Receipt receipt = fragment.receipt;
        // Throws if the receipt or its book id is null. The dialog then stays open.
        presenter.sendMailReceipt(trim2, Objects.requireNonNull(receipt.getBookId()), 6);
        final AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
