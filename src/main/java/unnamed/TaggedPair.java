package unnamed;

/**
 * Choice between two explicitly tagged values, [0] and [1]. The parsing constructor sets exactly
 * one of them.
 */
public class TaggedPair extends Asn1Encodable implements Asn1Choice {
    public ChoiceValue tag0Value;
    public ChoiceValue tag1Value;

    public static TaggedPair getInstance(Object obj) {
        // A null input is returned as null, and an existing instance is returned as is. Any other
        // type besides a tagged object throws.
        if (obj == null || (obj instanceof TaggedPair)) {
            return (TaggedPair) obj;
        }
        if (obj instanceof Asn1TaggedObject) {
            return new TaggedPair((Asn1TaggedObject) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass());
    }

    @Override
    public Asn1Primitive toASN1Primitive() {

        // Tag 0 is encoded whenever it is set. Otherwise tag 1 is encoded.
        if (this.tag0Value != null){
            return new DerTaggedObject(true, 0, this.tag0Value);
        } else {
            return  new DerTaggedObject(true, 1, this.tag1Value);
        }
    }

    public TaggedPair(Asn1TaggedObject tagged) {
        int tag = tagged.getTagNo();
        switch (tag){
            case 0:
                this.tag0Value = ChoiceValue.getInstance(tagged, true);
                break;
            case 1:
                this.tag1Value = ChoiceValue.getInstance(tagged, true);
                break;
            default:
                // Only tags 0 and 1 are accepted.
                throw new IllegalArgumentException("unknown tag: " + tagged.getTagNo());
        }
    }

    public ChoiceValue getTag1Value() {
        return tag1Value;
    }

    public ChoiceValue getTag0Value() {
        return tag0Value;
    }
}
