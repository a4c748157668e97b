package unnamed;

import java.math.BigInteger;

/**
 * Field value wrapping one BigInteger, with a degree of always 1. Equality and hash follow the
 * wrapped value, so a null value makes equals and hashCode throw NullPointerException.
 */
public class BigIntegerTerm
    implements FieldValue
{
    public final BigInteger value;

    public BigIntegerTerm(BigInteger value)
    {
        this.value = value;
    }

    @Override
    public int getDegree()
    {
        return 1;
    }

    @Override
    public BigInteger getValue()
    {
        return this.value;
    }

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
