/*
 * Stateless shared RxJava error consumer that only prints each throwable's stack trace.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class ThrowableLogger implements Consumer<Throwable> {

    public final static ThrowableLogger INSTANCE = new ThrowableLogger();

    @Override
    public final void accept(Throwable t) {
        t.printStackTrace();
    }
}
