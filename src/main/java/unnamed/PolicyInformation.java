package unnamed;

/**
 * ASN.1 SEQUENCE holding a policy identifier and an optional sequence of qualifiers.
 */
public class PolicyInformation extends Asn1Encodable {
    public OidNode policyIdentifier;
    public Asn1Sequence policyQualifiers;

    public PolicyInformation(Asn1Sequence seq) {
        // Only one or two elements are accepted: the identifier, then optionally the qualifiers.
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        policyIdentifier = OidNode.getInstance(seq.getObjectAt(0));

        if (seq.size() > 1) {
            policyQualifiers = Asn1Sequence.getInstance(seq.getObjectAt(1));
        }
    }

    public static PolicyInformation getInstance(Object obj) {
        // Null passes through as null, and an existing instance is returned as is rather than
        // rebuilt.
        if (obj instanceof PolicyInformation || obj == null) {
            return (PolicyInformation) obj;
        }
        return new PolicyInformation(Asn1Sequence.getInstance(obj));
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        Asn1EncodableVector v = new Asn1EncodableVector(2);
        v.add(policyIdentifier);
        // Absent qualifiers are left out, so a one-element input encodes back to one element.
        if (policyQualifiers != null) {
            v.add(policyQualifiers);
        }
        return new DerSequence(v);
    }

    public OidNode getPolicyIdentifier() {
        return policyIdentifier;
    }

    public Asn1Sequence getPolicyQualifiers() {
        return policyQualifiers;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Policy information: ");
        buf.append(policyIdentifier);
        if (policyQualifiers != null) {
            StringBuffer extra = new StringBuffer();

            // Qualifiers are joined with ", " inside brackets, e.g. "[a, b]".
            for (int i = 0; i < policyQualifiers.size(); i++) {
                if (extra.length() != 0) {
                    extra.append(", ");
                }
                extra.append(PolicyQualifierInfo.getInstance(policyQualifiers.getObjectAt(i)));
            }

            buf.append("[");
            buf.append(extra);
            buf.append("]");
        }
        return buf.toString();
    }
}
