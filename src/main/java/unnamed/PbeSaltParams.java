/*
 * Holds a salt octet string and an iteration count as a two-element ASN.1 SEQUENCE. It is parsed
 * from a sequence or built from raw bytes, and encoded back as a DER sequence in the same order.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.asn1.*;

public class PbeSaltParams
    extends ASN1Object
{
    public ASN1OctetString salt;
    public ASN1Integer iterationCount;

    public PbeSaltParams(ASN1Sequence seq)
    {
        // Elements are cast directly, so element 0 must already be an ASN1OctetString and element
        // 1 an ASN1Integer, or a ClassCastException is thrown; further elements are ignored.
        salt = (ASN1OctetString)seq.getObjectAt(0);
        iterationCount = (ASN1Integer)seq.getObjectAt(1);
    }

    public PbeSaltParams(byte[] salt, int iterationCount)
    {
        // Only an 8-byte salt passes here; the sequence constructor applies no length check.
        if (salt.length != 8)
        {
            throw new IllegalArgumentException("salt length must be 8");
        }

        this.salt = new DEROctetString(salt);
        this.iterationCount = new ASN1Integer(iterationCount);
    }

    public static PbeSaltParams getInstance(Object obj)
    {
        if (obj instanceof PbeSaltParams)
        {
            return (PbeSaltParams)obj;
        }
        if (obj != null)
        {
            return new PbeSaltParams(ASN1Sequence.getInstance(obj));
        }

        return null;
    }


    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Salt first, then iteration count, matching the positions the sequence constructor reads.
        ASN1EncodableVector v = new ASN1EncodableVector(2);

        v.add(salt);
        v.add(iterationCount);

        return new DERSequence(v);
    }

    public BigInteger getIterationCount()
    {
        return iterationCount.getValue();
    }

    public byte[] getSalt()
    {
        return salt.getOctets();
    }
}
