package unnamed;

import java.security.SecureRandom;

public class PrimeCandidateGenerator extends BaseRandomGenerator {
    public DomainParameters params;

    public PrimeCandidateGenerator(SecureRandom rand, DomainParameters domainParameters) {
        // One bit shorter than the modulus: a 256-bit modulus gives 255.
        super(rand, domainParameters.getModulus().bitLength() - 1);
        this.params = domainParameters;
    }

    public DomainParameters getParams() {
        return this.params;
    }
}
