package unnamed;

import android.view.View;

/**
 * Closes the additional services dialog from its back button; the dialog must not be null.
 */
public final class AddServicesDismiss extends LambdaBase implements UnaryFunction {
    public final b0 dialog;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return l12.a;
    }

    public final void invoke(View view) {
        l52.g(view, "it");
        this.dialog.dismiss();
    }

    public AddServicesDismiss(b0 alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }
}
