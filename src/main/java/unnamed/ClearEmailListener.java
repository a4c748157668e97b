/*
 * Click handler for the mail dialog's clear icon. The generic invoke casts its argument to View
 * and returns Unit. The typed invoke empties the email field in place and disables the send button
 * until the text-change check enables it again.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearEmailListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        this.edtEmail.getText().clear();
        this.btnSend.setEnabled(false);
    }

    public ClearEmailListener(EditText edtEmail, Button btnSend) {
        super(1);
        this.edtEmail = edtEmail;
        this.btnSend = btnSend;
    }
}
