/*
 * Turns a suspending sequence-builder block into a lazy iterator or sequence using the Kotlin
 * sequence library. createIterator starts the block, and asIterable wraps it in a Sequence that
 * calls createIterator for each iteration.
 */
package unnamed;

import java.util.Iterator;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequenceScope;
import kotlin.sequences.SequencesKt;

public class FlowBuilders {

    public static final <T> Iterator<T> createIterator(Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return SequencesKt.iterator(block);
    }

    public static final <T> Sequence<T> asIterable(final Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // Each iterator() call starts the block again from its beginning, so the returned
                // sequence can be iterated more than once.
                return FlowBuilders.createIterator(block);
            }
        };
    }
}
