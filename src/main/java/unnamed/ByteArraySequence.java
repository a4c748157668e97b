package unnamed;

public class ByteArraySequence
    extends Asn1Encodable
{
    public final byte[] first, second;

    public ByteArraySequence(byte[] first, byte[] second)
    {
        // Copies both arrays, so later changes by the caller do not alter the encoding.
        this.first = Arrays.clone(first);
        this.second = Arrays.clone(second);
    }

    @Override
    public Asn1Primitive toPrimitive()
    {
        // Encodes SEQUENCE { INTEGER 0, OCTET STRING first, OCTET STRING second }, with the
        // leading integer always 0.
        Asn1EncodableVector v = new Asn1EncodableVector();
        v.add(new Asn1Integer(0L));
        v.add(new DerOctetString(first));
        v.add(new DerOctetString(second));

        return new DerSequence(v);
    }
}
