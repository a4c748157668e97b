package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An ASN.1 object identifier from which CertPolicyOids derives its sub-identifiers; addChild is Bouncy Castle's
 * ASN1ObjectIdentifier.branch, e.g. "1.2.156.10197.1" with "301.1" gives "1.2.156.10197.1.301.1".
 */
public class OidNode extends ASN1ObjectIdentifier {
    public OidNode(String identifier) {
        super(identifier);
    }

    public OidNode addChild(String branchId) {
        return new OidNode(branch(branchId).getId());
    }
}
