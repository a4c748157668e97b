package unnamed;

import android.widget.Button;

public final class MailInputWatcher extends LambdaBase implements UnaryFunction {
    public final Button sendButton;

    @Override
    public Object invoke(Object string) {
        invoke((String) string);
        return l12.a;
    }

    /**
     * Send stays enabled only while the raw, untrimmed text passes EmailValidator.
     */
    public final void invoke(String string) {
        l52.g(string, "it");
        this.sendButton.setEnabled(EmailValidator.INSTANCE.isValid(string));
    }

    public MailInputWatcher(Button button) {
        super(1);
        this.sendButton = button;
    }
}
