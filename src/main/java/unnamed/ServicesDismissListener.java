/*
 * Cancel handler for the add-services dialog. It only closes the dialog: it does not call
 * setServices or change the receipt's service fee.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServicesDismissListener extends Lambda implements Function1 {
    private final AlertDialog alterDialog;

    ServicesDismissListener(AlertDialog alterDialog) {
        super(1);
        this.alterDialog = alterDialog;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View)o);
        return Unit.INSTANCE;
    }

    private void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        alterDialog.cancel();
    }
}
