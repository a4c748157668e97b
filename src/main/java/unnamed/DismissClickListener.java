package unnamed;

import android.view.View;

/**
 * Closes the dialog on click. A null dialog, as when there was no activity, makes the click do
 * nothing.
 */
public final class DismissClickListener extends LambdaBase implements OneArgFunction {
    public final AlertDialog $dialog;

    public DismissClickListener(AlertDialog alertDialog) {
        super(1);
        this.$dialog = alertDialog;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((View) obj);
        return UnitValue.INSTANCE;
    }

    public final void invoke(View view) {
        DialogHandle dialog = $dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
