/*
 * Click handler for the clear icon in the mail dialog: it empties the email field and disables the
 * send button, so the button state matches the now-empty field.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CleanMailClickListener extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        // Generic Function1 entry point: it casts the argument to View, runs the typed invoke and
        // returns Unit.
        invoke((View) o);
        return Unit.INSTANCE;
    }

     public final void invoke(View view) {
        edtEmail.getText().clear();
        btnSend.setEnabled(false);
    }

    public CleanMailClickListener(EditText edtEmail, Button btnSend) {
        super(1);
        this.edtEmail = edtEmail;
        this.btnSend = btnSend;
    }

}
