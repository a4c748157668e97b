/*
 * Cancel handler for the fee edit dialog. It closes the dialog and recomputes the subtotal from
 * the receipt. The receipt is not changed on this path, because only the confirm handler writes a
 * fee.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DismissFeeDialogListener extends Lambda implements Function1 {
    private final AlertDialog dialog;
    private final PaymentSubTotalFragment fragment;

    DismissFeeDialogListener(AlertDialog dialog, PaymentSubTotalFragment fragment) {
        super(1);
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View)o);
        return Unit.INSTANCE;
    }

    private void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        dialog.cancel();
        fragment.updateSubTotal();
    }
}
