/*
 * Click handler for the mail dialog's send button. It trims the typed address, asks the fragment's
 * view model to mail the receipt for the fragment's booking id, and then dismisses the dialog. The
 * generic invoke casts its argument to View and returns Unit.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SendMailListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final FoodOrderDetailFragment fragment;
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        CharSequence input = edtEmail.getText().toString();
        // trim whitespace and control characters from both ends
        int start = 0;
        int end = input.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            boolean isSpace = input.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                } else {
                    ++start;
                }
            } else {
                if (!isSpace) {
                    break;
                }
                --end;
            }
        }
        String text = input.subSequence(start, end + 1).toString();
        ReceiptDetailViewModel presenter = fragment.getPresenter();
        Receipt receipt = fragment.receiptModel;
        // A null booking id throws here, so no mail request is sent and the dialog stays open.
        String bookId = Objects.requireNonNull(receipt.getBookId());
        presenter.sendMailReceipt(text, bookId, 6);
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public SendMailListener(EditText edtEmail, FoodOrderDetailFragment fragment, AlertDialog dialog) {
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
