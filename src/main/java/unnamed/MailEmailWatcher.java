/*
 * Text-change callback for the email field: each new string is checked by EmailValidator, and the
 * send button is enabled only while the check passes.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MailEmailWatcher extends Lambda implements Function1 {
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

     public final void invoke(String s) {
        btnSend.setEnabled(EmailValidator.INSTANCE.isValid(s));
    }

    public MailEmailWatcher(Button btnSend) {
       super(1);
       this.btnSend = btnSend;
    }

}
