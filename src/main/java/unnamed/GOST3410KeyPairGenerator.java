/*
 * Generates key pairs over the configured GOST3410Parameters. The private key is a random exponent
 * x, and the public key is A raised to x modulo P. init must come first, because generateKeyPair
 * reads the stored parameters and random source.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.*;
import org.bouncycastle.crypto.params.*;
import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.util.BigIntegers;

public class GOST3410KeyPairGenerator implements AsymmetricCipherKeyPairGenerator {
    public GOST3410KeyGenerationParameters keyGenParameters;

    @Override
    public void init(KeyGenerationParameters parameters) {
        // Any other KeyGenerationParameters subtype makes this cast throw.
        this.keyGenParameters = (GOST3410KeyGenerationParameters) parameters;
    }

    @Override
    public AsymmetricCipherKeyPair generateKeyPair() {
        GOST3410Parameters params = this.keyGenParameters.getParameters();
        SecureRandom random = this.keyGenParameters.getRandom();
        BigInteger limit = params.getQ();
        BigInteger modulus = params.getP();
        BigInteger base = params.getA();
        BigInteger x;
        // Draw random 256-bit values until one is positive, below the limit and WNafUtil.getNafWeight gives at least 64
        while (true) {
            x = BigIntegers.createRandomBigInteger(256, random);
            if (x.signum() >= 1 && x.compareTo(limit) < 0 && WNafUtil.getNafWeight(x) >= 64) {
                break;
            }
        }
        // The public value is computed as base.modPow(x, modulus), and both halves share the same
        // params object.
        return new AsymmetricCipherKeyPair(new GOST3410PublicKeyParameters(base.modPow(x, modulus), params), new GOST3410PrivateKeyParameters(x, params));
    }
}
