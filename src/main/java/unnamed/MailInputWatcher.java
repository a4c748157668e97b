/*
 * Text callback for the send-mail address field: for each text it receives, it enables the send
 * button exactly when EmailValidator accepts that text, and disables it otherwise.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.widget.Button;

public final class MailInputWatcher extends Lambda implements Function1 {
    public final Button sendButton;

    @Override
    public Object invoke(Object string) {
        invoke((String) string);
        return Unit.INSTANCE;
    }

    public final void invoke(String string) {
        Intrinsics.checkNotNullParameter(string, "it");
        this.sendButton.setEnabled(EmailValidator.INSTANCE.isValid(string));
    }

    public MailInputWatcher(Button button) {
        super(1);
        this.sendButton = button;
    }
}
