/*
 * Encodes two byte arrays as a DER SEQUENCE of the integer 0 followed by each array as an OCTET
 * STRING.
 */
package unnamed;

import org.bouncycastle.asn1.*;
import org.bouncycastle.util.Arrays;

public class ByteArraySequence
    extends ASN1Object
{
    public final byte[] first, second;

    /**
     * Both arrays are cloned, so later changes by the caller do not alter the encoding.
     */
    public ByteArraySequence(byte[] first, byte[] second)
    {
        this.first = Arrays.clone(first);
        this.second = Arrays.clone(second);
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(0L));
        v.add(new DEROctetString(first));
        v.add(new DEROctetString(second));

        return new DERSequence(v);
    }
}
