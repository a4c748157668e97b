/*
 * Multiplies 128-bit field values, each held as two longs, by a fixed value with a 256-entry table
 * indexed by one byte. init must run before multiplyH. It makes entry i the product of the byte
 * value i and the init value.
 */
package unnamed;

import java.lang.reflect.Array;

import org.bouncycastle.crypto.modes.kgcm.KGCMMultiplier;
import org.bouncycastle.crypto.modes.kgcm.KGCMUtil_128;

public class PrecomputedMultiplier implements KGCMMultiplier {
    public long[][] table;

    // Builds the 256-entry table from x; skipped when x is unchanged.
    @Override
    public void init(long[] x) {
        long[][] current = this.table;
        if (current == null) {
            long[][] newTable = (long[][]) Array.newInstance(Long.TYPE, 256, 2);
            this.table = newTable;
        } else if (KGCMUtil_128.equal(x, current[1])) {
            return;
        }
        KGCMUtil_128.copy(x, this.table[1]);
        // Entry i is entry i/2 times X, and entry i+1 is entry i plus entry 1. For example, entry
        // 6 is entry 3 times X and entry 7 is entry 6 plus entry 1. Entry 0 stays zero.
        for (int i = 2; i < 256; i += 2) {
            long[][] tab1 = this.table;
            KGCMUtil_128.multiplyX(tab1[i >> 1], tab1[i]);
            long[][] tab2 = this.table;
            KGCMUtil_128.add(tab2[i], tab2[1], tab2[i + 1]);
        }
    }

    @Override
    public void multiplyH(long[] z) {
        long[] zz = new long[2];
        KGCMUtil_128.copy(this.table[(int) ((z[1] >>> 56) & 255)], zz);
        // Horner's scheme over bytes, starting from byte 15, the top byte of z[1]. For each byte
        // from 14 down to 0, the accumulator is shifted by 8 bits and the table entry for that
        // byte is added.
        for (int i = 14; i >= 0; i--) {
            KGCMUtil_128.multiplyX8(zz, zz);
            KGCMUtil_128.add(this.table[(int) ((z[i >>> 3] >>> ((i & 7) << 3)) & 255)], zz, zz);
        }
        KGCMUtil_128.copy(zz, z);
    }
}
