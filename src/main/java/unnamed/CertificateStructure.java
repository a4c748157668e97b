package unnamed;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;

public class CertificateStructure
    extends ASN1Object
{
    public TBSCertificate               tbsCertificate;
    public AlgorithmIdentifier               signatureAlgorithm;
    public ASN1BitString             sig;
    public ASN1Sequence             seq;

    /**
     * Returns the same instance unchanged and null for null; anything else goes through ASN1Sequence.getInstance.
     */
    public static CertificateStructure getInstance(
        Object  obj)
    {
        if (obj instanceof CertificateStructure)
        {
            return (CertificateStructure)obj;
        }

        if (obj != null)
        {
            return new CertificateStructure(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * explicit is passed straight to ASN1Sequence.getInstance.
     */
    public static CertificateStructure getInstance(
        ASN1TaggedObject   obj,
        boolean           explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public CertificateStructure(
        ASN1Sequence   seq)
    {
        // The input sequence is kept as is and toASN1Primitive() returns it. Reassigning the public fields does
        // not change the encoding.
        this.seq = seq;

        // Exactly three elements: element 0 goes to TBSCertificate, 1 to AlgorithmIdentifier and 2 to ASN1BitString. Any other
        // size throws.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        this.tbsCertificate = TBSCertificate.getInstance(seq.getObjectAt(0));
        this.signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        this.sig = ASN1BitString.getInstance(seq.getObjectAt(2));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return seq;
    }

    /**
     * Every getter except getSignature and getSignatureAlgorithm delegates to tbsCertificate.
     */
    public X500Name getIssuer()
    {
        return tbsCertificate.getIssuer();
    }

    public Time getStartTime()
    {
        return tbsCertificate.getStartDate();
    }

    public ASN1Integer getSerialNumber()
    {
        return tbsCertificate.getSerialNumber();
    }

    public ASN1BitString getSignature()
    {
        return sig;
    }

    public AlgorithmIdentifier getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public X500Name getSubject()
    {
        return tbsCertificate.getSubject();
    }

    public Time getEndTime()
    {
        return tbsCertificate.getEndDate();
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
    {
        return tbsCertificate.getSubjectPublicKeyInfo();
    }

    public TBSCertificate getTbsCertificate()
    {
        return tbsCertificate;
    }

    public int getVersionNumber()
    {
        return tbsCertificate.getVersionNumber();
    }
}
