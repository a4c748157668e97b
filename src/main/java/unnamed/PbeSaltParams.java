package unnamed;

import java.math.BigInteger;

public class PbeSaltParams
    extends po2
{
    public ro2 salt;
    public no2 iterationCount;

    /**
     * Element 0 is read as salt and element 1 as iteration count; b() writes them back in that
     * order.
     */
    public PbeSaltParams(wo2 seq)
    {
        salt = (ro2)seq.s(0);
        iterationCount = (no2)seq.s(1);
    }

    public PbeSaltParams(byte[] salt, int iterationCount)
    {
        // Only an 8-byte salt is accepted; any other length throws.
        if (salt.length != 8)
        {
            throw new IllegalArgumentException("salt length must be 8");
        }

        this.salt = new bq2(salt);
        this.iterationCount = new no2(iterationCount);
    }

    /**
     * Returns the same instance unchanged and null for null input.
     */
    public static PbeSaltParams getInstance(Object obj)
    {
        if (obj instanceof PbeSaltParams)
        {
            return (PbeSaltParams)obj;
        }
        if (obj != null)
        {
            return new PbeSaltParams(wo2.q(obj));
        }

        return null;
    }


    @Override
    public vo2 b()
    {
        ho2 v = new ho2(2);

        v.a(salt);
        v.a(iterationCount);

        return new fq2(v);
    }

    public BigInteger getIterationCount()
    {
        return iterationCount.t();
    }

    public byte[] getSalt()
    {
        return salt.s();
    }
}
