/*
 * Comparator over Book stops keyed on getDropOffOrder, which showRoute passes to sortedWith to put
 * stops into drop-off sequence.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders stops by drop-off order; stops without one come last.
public final class DropOffOrderComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T stop1, T stop2) {
        Integer dropOffOrder1 = ((Book) stop1).getDropOffOrder();
        // A null order becomes Integer.MAX_VALUE. A stop with order 2 sorts before one with none,
        // and two stops without an order compare equal.
        int order1 = dropOffOrder1 != null ? dropOffOrder1 : Integer.MAX_VALUE;
        Integer dropOffOrder2 = ((Book) stop2).getDropOffOrder();
        int order2 = dropOffOrder2 != null ? dropOffOrder2 : Integer.MAX_VALUE;
        return ComparisonsKt.compareValues(order1, order2);
    }
}
