package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public class o43 implements ey2 {
    public g93 g;

    @Override
    public void a(yy2 parameters) {
        this.g = (g93) parameters;
    }

    @Override
    public dy2 b() {
        i93 params = this.g.c();
        SecureRandom random = this.g.a();
        BigInteger limit = params.c();
        BigInteger modulus = params.b();
        BigInteger base = params.a();
        BigInteger x;
        // Draw random 256-bit values until one is positive, below the limit and tg3.h gives at least 64
        while (true) {
            x = nr3.e(256, random);
            if (x.signum() >= 1 && x.compareTo(limit) < 0 && tg3.h(x) >= 64) {
                break;
            }
        }
        // Returns base^x mod modulus paired with x, each with params. For example, base 2, x 5 and
        // modulus 11 give 32 mod 11 = 10.
        return new dy2(new k93(base.modPow(x, modulus), params), new j93(x, params));
    }
}
