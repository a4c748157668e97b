/*
 * Wraps a Runnable that ReferenceDisposable hands to onDisposed on disposal, which runs it;
 * toString reports the disposed flag and value.
 */
package unnamed;

public final class RunnableDisposable extends ReferenceDisposable<Runnable> {

    public static final long serialVersionUID = -8219729196779211169L;

    public RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }

    @Override
    public void onDisposed(Runnable value) {
        value.run();
    }
}
