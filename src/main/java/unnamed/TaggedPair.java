/*
 * Models an ASN.1 CHOICE of two GeneralName alternatives under explicit context tags 0 and 1.
 * getInstance passes null or an existing instance through, wraps a tagged object by decoding its
 * tag, and rejects anything else. Encoding writes whichever alternative is set, checking tag 0
 * first.
 */
package unnamed;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.x509.GeneralName;

public class TaggedPair extends ASN1Object implements ASN1Choice {
    public GeneralName tag0Value;
    public GeneralName tag1Value;

    public static TaggedPair getInstance(Object obj) {
        if (obj == null || (obj instanceof TaggedPair)) {
            return (TaggedPair) obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            return new TaggedPair((ASN1TaggedObject) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {

        if (this.tag0Value != null){
            return new DERTaggedObject(true, 0, this.tag0Value);
        } else {
            return  new DERTaggedObject(true, 1, this.tag1Value);
        }
    }

    public TaggedPair(ASN1TaggedObject tagged) {
        int tag = tagged.getTagNo();
        // Only tags 0 and 1 are accepted, each read as an explicit GeneralName; the other field
        // stays null.
        switch (tag){
            case 0:
                this.tag0Value = GeneralName.getInstance(tagged, true);
                break;
            case 1:
                this.tag1Value = GeneralName.getInstance(tagged, true);
                break;
            default:
                throw new IllegalArgumentException("unknown tag: " + tagged.getTagNo());
        }
    }

    public GeneralName getTag1Value() {
        return tag1Value;
    }

    public GeneralName getTag0Value() {
        return tag0Value;
    }
}
