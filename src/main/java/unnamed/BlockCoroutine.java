/*
 * A ChannelFlow whose collection runs a stored suspending block against the producer scope, so the
 * block emits by sending into that scope's channel. collectTo hands the work to invokeBlock, and
 * create builds a copy with the same block when the flow's context, capacity or overflow policy is
 * changed through fusion, such as by buffer or flowOn.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;

public class BlockCoroutine<T> extends kotlinx.coroutines.flow.internal.ChannelFlow<T> {
    public final Function2<ProducerScope<? super T>, Continuation<? super Unit>, Object> block;

    public BlockCoroutine(Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        super(coroutineContext, capacity, bufferOverflow);
        // The cast only loosens the wildcard bounds; the same function object is stored.
        this.block = (Function2<ProducerScope<? super T>, Continuation<? super Unit>, Object>) (Function2) block;
    }

    // Runs the block in the scope; a suspension marker is passed through, otherwise Unit is returned
    public static Object invokeBlock(BlockCoroutine flow, ProducerScope scope, Continuation continuation) {
        Object result = flow.block.invoke(scope, continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Once the block finishes without suspending, its own return value is dropped.
        return Unit.INSTANCE;
    }

    @Override
    protected BlockCoroutine<T> create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return new BlockCoroutine<>(block, context, capacity, onBufferOverflow);
    }

    @Override
    public String toString() {
        return "block[" + block + "] -> " + super.toString();
    }

    @Override
    public Object collectTo(ProducerScope<? super T> scope, Continuation<? super Unit> continuation) {
        return invokeBlock(this, scope, continuation);
    }
}
