package unnamed;

import android.view.View;

public final class MailDialogDismiss extends LambdaBase implements UnaryFunction {
    public final b0 dialog;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return l12.a;
    }

    /**
     * Closes the send-receipt dialog; a null dialog, left when there was no activity, makes the
     * click a no-op.
     */
    public final void invoke(View view) {
        l52.g(view, "it");
        b0 alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public MailDialogDismiss(b0 alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }
}
