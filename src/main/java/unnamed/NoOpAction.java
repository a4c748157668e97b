/*
 * Zero-argument Kotlin function that does nothing and returns Unit; its shared INSTANCE is the tap
 * action for pickup address rows.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpAction extends Lambda implements Function0 {
        public static final NoOpAction INSTANCE = new NoOpAction();
        public final void doNothing() {
        }

    @Override
    public Object invoke() {
        doNothing();
          return Unit.INSTANCE;
    }

    public NoOpAction() {
     super(0);
    }

}
