package unnamed;

import java.util.Iterator;

public class FlowBuilders {

    /**
     * Each call starts a fresh iterator that runs block.
     */
    public static final <T> Iterator<T> createIterator(Function2<? super j72<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        Intrinsics.g(block, "block");
        i72 iterator = new i72<>();
        iterator.f(e32.b(block, iterator, iterator));
        return (Iterator) iterator;
    }

    /**
     * Every iterator() call runs block again from the start.
     */
    public static final <T> h72<T> asIterable(final Function2<? super j72<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        Intrinsics.g(block, "block");
        return new h72<T>() {
            @Override
            public Iterator<T> iterator() {
                return FlowBuilders.createIterator(block);
            }
        };
    }
}
