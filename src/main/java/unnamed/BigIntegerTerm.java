/*
 * Wraps one BigInteger as a Bouncy Castle FiniteField of dimension 1 whose characteristic is that
 * number, with equality and hashing taken from the number alone.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.field.FiniteField;

public class BigIntegerTerm
    implements FiniteField
{
    public final BigInteger value;

    public BigIntegerTerm(BigInteger value)
    {
        this.value = value;
    }

    @Override
    public int getDimension()
    {
        return 1;
    }

    @Override
    public BigInteger getCharacteristic()
    {
        return this.value;
    }

    /**
     * Two terms are equal when their values are equal. This term's value must be non-null here and
     * in hashCode, or a NullPointerException is thrown.
     */
    @Override
    public boolean equals(Object otherObj)
    {
        if (this == otherObj)
        {
            return true;
        }

        if (!(otherObj instanceof BigIntegerTerm))
        {
            return false;
        }

        BigIntegerTerm other = (BigIntegerTerm)otherObj;

        return value.equals(other.value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }
}
