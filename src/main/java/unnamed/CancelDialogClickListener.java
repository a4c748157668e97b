/*
 * Click handler, in Kotlin function form, that closes the dialog it was built with. The generic
 * invoke casts its argument to a View and returns Unit. A null dialog makes clicks do nothing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogClickListener extends Lambda implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }

    }

    public CancelDialogClickListener(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
