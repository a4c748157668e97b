/*
 * Iterates an int progression from first toward last in increments of step, returning last itself
 * as the final element. Iteration ends only when next lands exactly on last.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends kotlin.collections.IntIterator {
    public final int finalElement;
    public boolean hasNext;
    public int next;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // The iterator is empty when step points away from last; for example, first 5, last 1,
        // step 1 yields nothing.
        boolean z = true;
        if (step > 0) {
            if (first > last) {
                z = false;
            }
        } else {
            if (first < last) {
                z = false;
            }
        }
        this.hasNext = z;
        this.next = z ? first : this.finalElement;
    }

    @Override
    public int nextInt() {
        int i = this.next;
        // Reaching finalElement returns it once and clears hasNext, and a further call throws; 1
        // to 5 by step 2 yields 1, 3, 5.
        if (i == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + i;
        }
        return i;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}
