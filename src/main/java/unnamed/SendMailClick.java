package unnamed;

import android.view.View;
import android.widget.EditText;

public final class SendMailClick extends LambdaBase implements UnaryFunction {
    public final EditText edtEmail;
    public final ReceiptDetailFragment fragment;
    public final b0 dialog;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return l12.a;
    }

    /**
     * Sends the receipt for the current booking to the trimmed address and closes the dialog at
     * once. The result arrives through the view model's success and error streams.
     */
    public final void invoke(View view) {
        l52.g(view, "it");
        String text = this.edtEmail.getText().toString();
        // Trims whitespace from both ends of the entered address
        int end = text.length() - 1;
        int start = 0;
        boolean startFound = false;
        while (start <= end) {
            boolean isWhitespace = false;
            if (l52.i(text.charAt(!startFound ? start : end), 32) <= 0) {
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
        // If every character is trimmed, or the field is empty, start ends at end + 1 and an empty
        // string is sent.
        String email = text.subSequence(start, end + 1).toString();
        ReceiptDetailViewModel viewModel = this.fragment.getViewModel();
        l52.e(viewModel);
        Receipt receipt = this.fragment.receipt;
        l52.e(receipt);
        String bookId = receipt.getBookId();
        l52.e(bookId);
        viewModel.sendReceipt(email, bookId, 2);
        b0 alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public SendMailClick(EditText editText, ReceiptDetailFragment receiptDetailFragment, b0 alertDialog) {
        super(1);
        this.edtEmail = editText;
        this.fragment = receiptDetailFragment;
        this.dialog = alertDialog;
    }
}
