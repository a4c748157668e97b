/*
 * Text-change handler for the mail dialog: each new text of the email field goes to
 * EmailValidator, and the send button is enabled only while that check accepts it.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmailValidationListener extends Lambda implements Function1 {
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        this.btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
    }

    public EmailValidationListener(Button btnSend) {
        super(1);
        this.btnSend = btnSend;
    }
}
