/*
 * Kotlin one-argument click callback that dismisses the dialog it was built with. A null dialog,
 * as when no activity was available, makes a click do nothing; the Object overload casts to View
 * and returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DismissClickListener extends Lambda<Object> implements Function1<Object, Object> {
    public final AlertDialog $dialog;

    public DismissClickListener(AlertDialog alertDialog) {
        super(1);
        this.$dialog = alertDialog;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((View) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        AlertDialog dialog = $dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
