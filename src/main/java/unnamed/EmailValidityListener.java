/*
 * Text-change handler that enables the send button only while EmailValidator accepts the current
 * text, so the button follows each edit. The generic invoke casts its argument to a String,
 * delegates, and returns Unit.
 */
package unnamed;

import android.widget.Button;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmailValidityListener extends Lambda implements Function1 {
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull final String it) {
        final boolean isValid = EmailValidator.INSTANCE.isValid(it);
        this.btnSend.setEnabled(isValid);
    }

    public EmailValidityListener(Button btnSend) {
        super(1);
        this.btnSend = btnSend;
    }
}
