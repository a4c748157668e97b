/*
 * Click handler for the clear icon of the send-mail dialog: it empties the address field it holds
 * and disables the send button it holds. The button stays off until MailInputWatcher next sets its
 * enabled state from the text.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class MailCleanClick extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final Button sendButton;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        this.edtEmail.getText().clear();
        this.sendButton.setEnabled(false);
    }

    public MailCleanClick(EditText editText, Button button) {
        super(1);
        this.edtEmail = editText;
        this.sendButton = button;
    }
}
