/*
 * Click callback that empties the email field and disables the Send button captured with it.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CleanEmailClickHandler extends Lambda implements Function1 {
    public final EditText $edtEmail;
    public final Button $btnSend;

    public CleanEmailClickHandler(EditText editText, Button button) {
        super(1);
        this.$edtEmail = editText;
        this.$btnSend = button;
    }

    @Override
    public Object invoke(Object arg) {
        invoke((View) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        this.$edtEmail.getText().clear();
        // Send is disabled directly here rather than being left to a validation pass on the
        // cleared text.
        this.$btnSend.setEnabled(false);
    }
}
