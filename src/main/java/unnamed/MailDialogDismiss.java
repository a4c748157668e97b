/*
 * Click handler for the cancel button of the send-mail dialog; it closes the dialog without
 * sending anything.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

public final class MailDialogDismiss extends Lambda implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        AlertDialog alertDialog = this.dialog;
        // The fragment passes a null dialog when it had no activity to build one from, and the
        // click then does nothing.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public MailDialogDismiss(AlertDialog alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }
}
