/*
 * Implements a Koblitz curve over a binary field of size 409, with coefficients a = 0 and b = 1
 * and cofactor 4, on top of the shared F2m curve base. Points are built as CurvePoint instances
 * through createRawPoint or createRawPointWithZs, and the shared infinity point is created once
 * per curve instance. createLookupTable packs the x and y coordinates of a run of points into one
 * flat long array, and its table serves lookups either by scanning every entry under a mask or by
 * reading one entry directly. Scalar multiplication defaults to ProjectiveMultiplier.
 */
package unnamed;

import java.math.BigInteger;

public class Binary409Curve extends EllipticCurve.AbstractF2mCurve {
    public CurvePoint infinity;

    /**
     * Hands out the shared static array itself, so every point built by the lookup tables refers
     * to the same array.
     */
    public static FieldElementBase[] getPrecomputedPoints() {
        return Binary409Curve.precomputedPoints;
    }

    @Override
    public boolean supportsCoordinateSystem(int coordinateSystem) {
        // Only coordinate system 6 is accepted, which matches the value the constructor stores in
        // coordinateSystem.
        switch(coordinateSystem) {
            case 6: return true;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: return false;
            default: return false;
        }
    }

    @Override
    public boolean isKoblitz() {
        return true;
    }

    @Override
    public EllipticCurve cloneCurve() {
        return new Binary409Curve();
    }

    public Binary409Curve() {
        super(409, 87, 0, 0);
        // The infinity point has null x and y, and getInfinity returns this single instance every
        // time.
        this.infinity = new CurvePoint(this, null, null);
        this.coefficientA = this.fromBigInteger(BigInteger.valueOf(0));
        this.coefficientB = this.fromBigInteger(BigInteger.valueOf(1));
        this.order = new BigInteger(1, HexCodec.decode("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE5F83B2D4EA20400EC4557D5ED3E3E7CA5B4B5C83B8E01E5FCF"));
        this.cofactor = BigInteger.valueOf(4);
        this.coordinateSystem = 6;
    }

    @Override
    public CurveLookupTable createLookupTable(final CurvePointBase[] points, final int off, final int len) {
        // Each point takes 14 longs: 7 for x followed by 7 for y. For example, len = 3 gives a
        // 42-long table, and point i starts at i * 14.
        long[] table = new long[len * 7 * 2];
        int pos = 0;
        for(int i = 0; i < len; ++i) {
            CurvePointBase p = points[off + i];
            FieldOps2.copy(((FieldElement) p.getRawXCoord()).values, 0, table, pos);
            pos += 7;
            FieldOps2.copy(((FieldElement) p.getRawYCoord()).values, 0, table, pos);
            pos += 7;
        }
        return new LookupTable(){

            @Override
            public int getSize() {
                return len;
            }

            @Override
            public CurvePointBase lookup(int index) {
                long[] x = FieldOps2.create();
                long[] y = FieldOps2.create();
                int i2 = 0;
                // Constant-time: every entry is read, only the matching one survives the mask.
                for(int j = 0; j < len; ++j) {
                    int i3 = j ^ index;
                    // When j equals index, i3 is 0 and (0 - 1) >> 31 gives -1, which keeps every
                    // bit. Any other j makes i3 positive, so the shift gives 0. For example, with
                    // index 2, j = 2 gives mask -1 and j = 3 gives i3 = 1, hence mask 0. Only the
                    // chosen entry is XORed into the zeroed x and y.
                    long mask = (i3 - 1) >> 31;
                    for(int k = 0; k < 7; ++k) {
                        long one = table[i2 + k];
                        long m = table[i2 + 7 + k];
                        x[k] ^= (one & mask);
                        y[k] ^= (m & mask);
                    }
                    i2 += 14;
                }
                return this.createPoint(x, y);
            }

            @Override
            public CurvePointBase lookupDirect(int index) {
                long[] x = FieldOps2.create();
                long[] y = FieldOps2.create();
                // Only the requested entry is read, so timing depends on index. For example, index
                // 3 starts at 42, with y at 49.
                int i1 = index * 7 * 2;
                for(int i = 0; i < 7; ++i) {
                    int j = i;
                    long z = table[i1 + i];
                    x[j] = z;
                    int n = i;
                    long r = table[i1 + 7 + i];
                    y[n] = r;
                }
                return this.createPoint(x, y);
            }

            public final CurvePointBase createPoint(long[] x, long[] y) {
                // The static precomputedPoints array is passed as the z coordinates of every point
                // this table returns.
                return Binary409Curve.this.createRawPointWithZs(new FieldElement(x), new FieldElement(y), Binary409Curve.getPrecomputedPoints());
            }
        };
    }

    @Override
    public CurveMultiplier createDefaultMultiplier() {
        return new ProjectiveMultiplier();
    }


    @Override
    public CurvePointBase createRawPoint(final FieldElementBase x, final FieldElementBase y) {
        return new CurvePoint(this, x, y);
    }

    @Override
    public CurvePointBase createRawPointWithZs(final FieldElementBase x, final FieldElementBase y, final FieldElementBase[] z) {
        return new CurvePoint(this, x, y, z);
    }

    @Override
    public int getFieldSize() {
        return 409;
    }

    @Override
    public CurvePointBase getInfinity() {
        return this.infinity;
    }

    @Override
    public FieldElementBase fromBigInteger(BigInteger x) {
        return new FieldElement(x);
    }

    public static final FieldElementBase[] precomputedPoints = new FieldElementBase[]{new FieldElement(CurveParams.POLYNOMIAL)};
}
