/*
 * Click callback for a dialog's Cancel button: it dismisses the captured dialog, and the generic
 * invoke returns Unit to meet the Kotlin Function1 contract.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CancelClickHandler extends Lambda implements Function1 {
    public final AlertDialog $dialog;

    public CancelClickHandler(AlertDialog alertDialog) {
        super(1);
        this.$dialog = alertDialog;
    }

    @Override
    public Object invoke(Object arg) {
        invoke((View) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        AppCompatDialog dialogHandle = this.$dialog;
        // The dialog is null when no activity was attached while it was built, and the click then
        // does nothing.
        if (dialogHandle != null) {
            dialogHandle.dismiss();
        }
    }
}
