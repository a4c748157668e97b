package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.intrinsics.CancellableKt;

public final class CancellableCoroutine extends AbstractCoroutine<Unit> {

    /**
     * Assigned only after the super call returns, so onStart must not run before then.
     */
    public final Continuation<Unit> job;

    public CancellableCoroutine(
            CoroutineContext parentContext,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block
    ) {
        super(parentContext, true, false);
        // The block is only created here; onStart() starts it.
        this.job = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
    }

    @Override
    public void onStart() {
        CancellableKt.startCoroutineCancellable(job, this);
    }
}
