package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class MailCleanClick extends LambdaBase implements UnaryFunction {
    public final EditText edtEmail;
    public final Button sendButton;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return l12.a;
    }

    /**
     * Clears the address and disables send explicitly, so the button ends up disabled whatever the
     * text watcher decides for the empty text.
     */
    public final void invoke(View view) {
        l52.g(view, "it");
        this.edtEmail.getText().clear();
        this.sendButton.setEnabled(false);
    }

    public MailCleanClick(EditText editText, Button button) {
        super(1);
        this.edtEmail = editText;
        this.sendButton = button;
    }
}
