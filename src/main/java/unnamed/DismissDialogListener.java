/*
 * Click handler that closes the applicable-fees dialog. The generic invoke casts its argument to
 * View and returns Unit, and the typed invoke dismisses the dialog, doing nothing when the dialog
 * was built as null.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogListener extends Lambda implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public DismissDialogListener(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
