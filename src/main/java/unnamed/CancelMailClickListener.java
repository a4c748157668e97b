/*
 * Click handler for the mail dialog's cancel button, in the form of a one-argument Kotlin
 * function: invoke takes the clicked View and closes the dialog it was built with.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelMailClickListener extends Lambda implements Function1 {
    public final AlertDialog dialog;

    public CancelMailClickListener(AlertDialog alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        final AlertDialog alertDialog = dialog;
        // A null dialog, which showSendMailDialog passes when there is no activity, turns the
        // click into a no-op.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
