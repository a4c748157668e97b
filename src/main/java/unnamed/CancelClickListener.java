/*
 * Cancels a held AlertDialog when invoked as a one-argument Kotlin function, such as a view click
 * handler.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelClickListener extends Lambda implements Function1 {

    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
         this.dialog.cancel();
    }


    public CancelClickListener(AlertDialog dialog) {
        // Declares arity 1 to the Kotlin Lambda base, matching the single View argument.
        super(1);
        this.dialog = dialog;
    }
}
