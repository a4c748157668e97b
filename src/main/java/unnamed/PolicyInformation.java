/*
 * Models an ASN.1 SEQUENCE holding a policy object identifier and an optional sequence of policy
 * qualifiers. Sequences are parsed through the constructor or getInstance, encoded back to DER by
 * toASN1Primitive, and described for display by toString, which prints each qualifier as a
 * PolicyQualifierInfo.
 */
package unnamed;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

public class PolicyInformation extends ASN1Object {
    public ASN1ObjectIdentifier policyIdentifier;
    public ASN1Sequence policyQualifiers;

    public PolicyInformation(ASN1Sequence seq) {
        // Only one or two elements are accepted: element 0 must be an object identifier and
        // element 1, if present, a sequence; when element 1 is absent, policyQualifiers stays
        // null.
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        policyIdentifier = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));

        if (seq.size() > 1) {
            policyQualifiers = ASN1Sequence.getInstance(seq.getObjectAt(1));
        }
    }

    public static PolicyInformation getInstance(Object obj) {
        // Null and existing instances are returned as they are; anything else is read as a
        // sequence, so a sequence of size 3 raises IllegalArgumentException.
        if (obj instanceof PolicyInformation || obj == null) {
            return (PolicyInformation) obj;
        }
        return new PolicyInformation(ASN1Sequence.getInstance(obj));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(policyIdentifier);
        // Absent qualifiers are left out rather than encoded as an empty sequence, so a
        // one-element input re-encodes to one element.
        if (policyQualifiers != null) {
            v.add(policyQualifiers);
        }
        return new DERSequence(v);
    }

    public ASN1ObjectIdentifier getPolicyIdentifier() {
        return policyIdentifier;
    }

    public ASN1Sequence getPolicyQualifiers() {
        return policyQualifiers;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Policy information: ");
        buf.append(policyIdentifier);
        if (policyQualifiers != null) {
            StringBuffer extra = new StringBuffer();

            // Qualifiers are joined with commas and wrapped in brackets, so two qualifiers give
            // identifier[q1, q2].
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
