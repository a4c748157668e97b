/*
 * Key generation parameters with a fixed strength of 255 bits and caller-supplied randomness.
 */
package unnamed;

import java.security.SecureRandom;

public class FixedLengthGenerator extends org.bouncycastle.crypto.KeyGenerationParameters {
    public FixedLengthGenerator(SecureRandom secureRandom) {
        super(secureRandom, 255);
    }
}
