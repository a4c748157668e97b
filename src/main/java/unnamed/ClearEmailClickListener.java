/*
 * Click handler that empties the e-mail field and disables the send button, so sending stays off
 * until the user types new text. The generic invoke casts its argument to a View, delegates, and
 * returns Unit.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearEmailClickListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        this.edtEmail.getText().clear();
        this.btnSend.setEnabled(false);
    }

    public ClearEmailClickListener(EditText eeEmail, Button btnSend) {
        super(1);
        this.edtEmail = eeEmail;
        this.btnSend = btnSend;
    }
}
