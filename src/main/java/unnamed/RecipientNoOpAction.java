/*
 * Action given to every recipient address row. Invoking it runs perform, whose body is empty, and
 * returns Unit, so the row's action does nothing.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RecipientNoOpAction extends Lambda implements Function0 {
    public static final RecipientNoOpAction INSTANCE = new RecipientNoOpAction();

    public RecipientNoOpAction() { super(0); }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
    }
}
