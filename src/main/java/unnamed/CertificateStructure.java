package unnamed;

public class CertificateStructure
    extends po2
{
    public bx2               tbsCertificate;
    public nv2               signatureAlgorithm;
    public sp2             sig;
    public wo2             seq;

    /**
     * Returns the same instance unchanged and null for null; anything else goes through wo2.q.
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
            return new CertificateStructure(wo2.q(obj));
        }

        return null;
    }

    /**
     * explicit is passed straight to wo2.r.
     */
    public static CertificateStructure getInstance(
        cp2   obj,
        boolean           explicit)
    {
        return getInstance(wo2.r(obj, explicit));
    }

    public CertificateStructure(
        wo2   seq)
    {
        // The input sequence is kept as is and b() returns it. Reassigning the public fields does
        // not change the encoding.
        this.seq = seq;

        // Exactly three elements: element 0 goes to bx2.j, 1 to nv2.i and 2 to sp2.w. Any other
        // size throws.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        this.tbsCertificate = bx2.j(seq.s(0));
        this.signatureAlgorithm = nv2.i(seq.s(1));
        this.sig = sp2.w(seq.s(2));
    }

    @Override
    public vo2 b()
    {
        return seq;
    }

    /**
     * Every getter except getSignature and getSignatureAlgorithm delegates to tbsCertificate.
     */
    public gx2 getIssuer()
    {
        return tbsCertificate.h();
    }

    public dv2 getStartTime()
    {
        return tbsCertificate.k();
    }

    public no2 getSerialNumber()
    {
        return tbsCertificate.m();
    }

    public sp2 getSignature()
    {
        return sig;
    }

    public nv2 getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public gx2 getSubject()
    {
        return tbsCertificate.o();
    }

    public dv2 getEndTime()
    {
        return tbsCertificate.p();
    }

    public zw2 getSubjectPublicKeyInfo()
    {
        return tbsCertificate.q();
    }

    public bx2 getTbsCertificate()
    {
        return tbsCertificate;
    }

    public int getVersionNumber()
    {
        return tbsCertificate.s();
    }
}
