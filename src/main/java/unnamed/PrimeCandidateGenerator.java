/*
 * Key generation parameters for GOST 34.10 keys, with strength one less than the bit length of p.
 * It keeps the domain parameters for getParams. For example, a 512-bit p gives strength 511.
 */
package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.GOST3410Parameters;

public class PrimeCandidateGenerator extends KeyGenerationParameters {
    public GOST3410Parameters params;

    public PrimeCandidateGenerator(SecureRandom rand, GOST3410Parameters domainParameters) {
        super(rand, domainParameters.getP().bitLength() - 1);
        this.params = domainParameters;
    }

    public GOST3410Parameters getParams() {
        return this.params;
    }
}
