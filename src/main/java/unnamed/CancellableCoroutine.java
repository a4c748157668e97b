package unnamed;

public final class CancellableCoroutine extends gc2 {

    /**
     * Assigned only after the super call returns, so I0 must not run before then.
     */
    public final Continuation<Unit> job;

    public CancellableCoroutine(
            CoroutineContext parentContext,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block
    ) {
        super(parentContext, false);
        // The block is only created here; I0() starts it.
        this.job = e32.b(block, this, this);
    }

    @Override
    public void I0() {
        zg2.a(job, this);
    }
}
