/*
 * Text-change callback that enables the captured Send button only while the current text passes
 * EmailValidator and disables it otherwise; the generic invoke casts its argument to String and
 * returns Unit.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmailChangeHandler extends Lambda implements Function1 {
    public final Button $btnSend;

    public EmailChangeHandler(Button button) {
        super(1);
        this.$btnSend = button;
    }

    @Override
    public Object invoke(Object arg) {
        invoke((String) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        this.$btnSend.setEnabled(EmailValidator.INSTANCE.isValid(str));
    }
}
