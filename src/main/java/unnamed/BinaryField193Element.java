/*
 * Represents an element of a 193-bit binary field as a long array of limbs and hands all
 * arithmetic to Gf193Arithmetic. Each operation allocates a result array through
 * BinaryFieldArrays.create, fills it and wraps it in a new element. Operand arguments are cast to
 * BinaryField193Element, so mixing in another element type throws ClassCastException.
 */
package unnamed;

import java.math.BigInteger;

public class BinaryField193Element
    extends FieldElementBase.AbstractFieldElement
{
    /**
     * The long[] constructor keeps the array it is given rather than copying it, so the caller
     * must not change that array afterwards.
     */
    public long[] limbs;

    public BinaryField193Element()
    {
        this.limbs = BinaryFieldArrays.create();
    }

    /**
     * Accepts only non-null, non-negative values of at most 193 bits. For example, 2^193 has
     * bitLength 194 and is rejected.
     */
    public BinaryField193Element(BigInteger x)
    {
        if (x == null || x.signum() < 0 || x.bitLength() > 193)
        {
            throw new IllegalArgumentException("x value invalid for SecT193FieldElement");
        }

        this.limbs = Gf193Arithmetic.fromBigInteger(x);
    }

    public BinaryField193Element(long[] limbs)
    {
        this.limbs = limbs;
    }

    @Override
    public FieldElementBase add(FieldElementBase b)
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.add(limbs, ((BinaryField193Element)b).limbs, z);
        return new BinaryField193Element(z);
    }

    @Override
    public FieldElementBase square()
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.square(limbs, z);
        return new BinaryField193Element(z);
    }

    /**
     * Division multiplies by the inverse of b, so it costs one inversion plus one multiplication.
     */
    @Override
    public FieldElementBase divide(FieldElementBase b)
    {
        return multiply(b.invert());
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (!(other instanceof BinaryField193Element))
        {
            return false;
        }
        BinaryField193Element o = (BinaryField193Element)other;
        return BinaryFieldArrays.equal(limbs, o.limbs);
    }

    @Override
    public int getFieldSize()
    {
        return 193;
    }

    @Override
    public FieldElementBase invert()
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.invert(limbs, z);
        return new BinaryField193Element(z);
    }

    @Override
    public boolean isZero()
    {
        return BinaryFieldArrays.isZero(limbs);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(limbs, 0, 4) ^ 0x1D731F;
    }

    @Override
    public boolean isOne()
    {
        return BinaryFieldArrays.isOne(limbs);
    }

    @Override
    public FieldElementBase multiply(FieldElementBase b)
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.multiply(limbs, ((BinaryField193Element)b).limbs, z);
        return new BinaryField193Element(z);
    }

    /**
     * Delegates to sumOfProducts, so the result is this*b + x*y.
     */
    @Override
    public FieldElementBase multiplyPlusProduct(FieldElementBase b, FieldElementBase x, FieldElementBase y)
    {
        return sumOfProducts(b, x, y);
    }

    /**
     * Computes this*b + x*y by accumulating both unreduced products into one extended buffer from
     * createExt, then reducing once at the end.
     */
    @Override
    public FieldElementBase sumOfProducts(FieldElementBase b, FieldElementBase x, FieldElementBase y)
    {
        long[] a = this.limbs;
        long[] bb = ((BinaryField193Element)b).limbs;
        long[] xx = ((BinaryField193Element)x).limbs;
        long[] yy = ((BinaryField193Element)y).limbs;

        long[] tt = BinaryFieldArrays.createExt();
        Gf193Arithmetic.multiplyAddToExt(a, bb, tt);
        Gf193Arithmetic.multiplyAddToExt(xx, yy, tt);

        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.reduce(tt, z);
        return new BinaryField193Element(z);
    }

    /**
     * In a binary field every element is its own negative, so negate returns this same instance.
     */
    @Override
    public FieldElementBase negate()
    {
        return this;
    }

    @Override
    public FieldElementBase squareTwice()
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.squareTwice(limbs, z);
        return new BinaryField193Element(z);
    }

    @Override
    public FieldElementBase squareFourTimes()
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.squareFourTimes(limbs, z);
        return new BinaryField193Element(z);
    }

    /**
     * Computes this squared plus x*y. The square and the product are both accumulated in the
     * extended buffer and reduced once.
     */
    @Override
    public FieldElementBase squarePlusProduct(FieldElementBase x, FieldElementBase y)
    {
        long[] aa = this.limbs;
        long[] bb = ((BinaryField193Element)x).limbs;
        long[] xx = ((BinaryField193Element)y).limbs;

        long[] tt = BinaryFieldArrays.createExt();
        Gf193Arithmetic.squareAddToExt(aa, tt);
        Gf193Arithmetic.multiplyAddToExt(bb, xx, tt);

        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.reduce(tt, z);
        return new BinaryField193Element(z);
    }

    /**
     * A k below 1, such as 0 or -3, returns this element unchanged without calling into
     * Gf193Arithmetic.
     */
    @Override
    public FieldElementBase squareN(int k)
    {
        if (k < 1)
        {
            return this;
        }

        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.squareN(limbs, k, z);
        return new BinaryField193Element(z);
    }

    /**
     * Subtraction equals addition in a binary field.
     */
    @Override
    public FieldElementBase subtract(FieldElementBase b)
    {
        return add(b);
    }

    /**
     * Reports the lowest bit of limb 0, which BinaryCurvePoint compares in isNegative.
     */
    @Override
    public boolean testBitZero()
    {
        return (limbs[0] & 1L) != 0L;
    }

    @Override
    public BigInteger toBigInteger()
    {
        return BinaryFieldArrays.toBigInteger(limbs);
    }

    @Override
    public FieldElementBase sqrt()
    {
        long[] z = BinaryFieldArrays.create();
        Gf193Arithmetic.sqrt(limbs, z);
        return new BinaryField193Element(z);
    }

    @Override
    public boolean isBinary()
    {
        return true;
    }

    @Override
    public int trace()
    {
        return Gf193Arithmetic.trace(limbs);
    }
}
