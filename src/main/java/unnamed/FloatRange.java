/*
 * Mutable float interval that excludes lower and includes upper: with (1, 2], isWithin(2) is true
 * and isWithin(1) is false.
 */
package unnamed;

public final class FloatRange {
    public float lower;

    public float upper;

    public FloatRange(float lower, float upper) {

        this.lower = lower;
        this.upper = upper;
    }

    public boolean isWithin(float var) {
        return this.lower < var && var <= this.upper;
    }
}
