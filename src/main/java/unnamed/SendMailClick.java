/*
 * Click handler for the send button of the send-mail dialog: it trims the typed address, asks the
 * fragment's view model to mail the receipt for the fragment's book id, then closes the dialog.
 * The view model, the receipt and its book id must be non-null at click time, or the assertions
 * throw before anything is sent.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public final class SendMailClick extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final ReceiptDetailFragment fragment;
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        String text = this.edtEmail.getText().toString();
        // Trims whitespace from both ends of the entered address
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        while (start <= end) {
            boolean isWhitespace = false;
            // A character counts as whitespace when its code is 32 or lower. Until the first kept
            // character is found the front is tested, and after that the back.
            if (Intrinsics.compare(text.charAt(!startFound ? start : end), 32) <= 0) {
                isWhitespace = true;
            }
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        String email = text.subSequence(start, end + 1).toString();
        ReceiptDetailViewModel viewModel = this.fragment.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        Receipt receipt = this.fragment.receipt;
        Intrinsics.checkNotNull(receipt);
        String bookId = receipt.getBookId();
        Intrinsics.checkNotNull(bookId);
        viewModel.sendMailReceipt(email, bookId, 2);
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public SendMailClick(EditText editText, ReceiptDetailFragment receiptDetailFragment, AlertDialog alertDialog) {
        super(1);
        this.edtEmail = editText;
        this.fragment = receiptDetailFragment;
        this.dialog = alertDialog;
    }
}
