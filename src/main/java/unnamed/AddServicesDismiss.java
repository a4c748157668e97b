/*
 * Click handler that only dismisses the dialog passed to its constructor. The receipt fragment
 * attaches it to the back button of the additional-services dialog, and its Function1 callback
 * takes the clicked view and returns Unit.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.view.View;

public final class AddServicesDismiss extends Lambda implements Function1 {
    public final androidx.appcompat.app.AlertDialog dialog;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        this.dialog.dismiss();
    }

    public AddServicesDismiss(androidx.appcompat.app.AlertDialog alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }
}
