/*
 * Comparator over Book stops keyed on getPickUpOrder, which showRoute passes to sortedWith to put
 * stops into pick-up sequence.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders stops by pick-up order; stops without one come last.
public final class PickupOrderComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T stop1, T stop2) {
        Integer pickUpOrder1 = ((Book) stop1).getPickUpOrder();
        // A null order becomes Integer.MAX_VALUE. A stop with order 1 sorts before one with none,
        // and two stops without an order compare equal.
        int order1 = pickUpOrder1 != null ? pickUpOrder1 : Integer.MAX_VALUE;
        Integer pickUpOrder2 = ((Book) stop2).getPickUpOrder();
        int order2 = pickUpOrder2 != null ? pickUpOrder2 : Integer.MAX_VALUE;
        return ComparisonsKt.compareValues(order1, order2);
    }
}
