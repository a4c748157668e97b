/*
 * Holds a cipher initialization vector; getIv returns a copy rather than the stored array.
 */
package unnamed;

import java.security.spec.AlgorithmParameterSpec;

public class IvParamSpec implements AlgorithmParameterSpec {
    public byte[] iv;

    public byte[] getIv() {
        return org.bouncycastle.util.Arrays.clone(iv);
    }
}
