/*
 * Click callback for the send-mail dialog's Send button. It trims the typed address, asks the
 * fragment's view model to mail the fragment's current report to it, and then dismisses the dialog
 * if there is one. It reads the fragment's view model and report at click time, so both must be
 * non-null then.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SendMailClickHandler extends Lambda implements Function1 {
    public final EditText $edtEmail;
    public final ReferralReportFragment this$0;
    public final AlertDialog $dialog;

    public SendMailClickHandler(EditText editText, ReferralReportFragment referralReportFragment, AlertDialog alertDialog) {
        super(1);
        this.$edtEmail = editText;
        this.this$0 = referralReportFragment;
        this.$dialog = alertDialog;
    }

    @Override
    public Object invoke(Object arg) {
        invoke((View) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        String text = this.$edtEmail.getText().toString();
        // length starts as the last index; i first moves right past leading characters, then
        // length moves left past trailing ones.
        int length = text.length() - 1;
        int i = 0;
        boolean startFound = false;
        // Trims characters at or below a space from both ends
        while (i <= length) {
            boolean isWhitespace = Intrinsics.compare(text.charAt(!startFound ? i : length), 32) <= 0;
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    i++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        CharSequence subSequence = text.subSequence(i, length + 1);
        ReferralReportDetailViewModel viewModel = this.this$0.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        String email = subSequence.toString();
        ReferralReport referralReport = this.this$0.referralReport;
        Intrinsics.checkNotNull(referralReport);
        // The mail is requested before the dialog closes, using the report object that the
        // fragment holds at click time.
        viewModel.sendMail(email, referralReport);
        AppCompatDialog dialogHandle = this.$dialog;
        if (dialogHandle != null) {
            dialogHandle.dismiss();
        }
    }
}
