/*
 * Does point arithmetic on a binary-field elliptic curve, with each point kept as an x, a y and
 * one extra coordinate in zs[0]. The add, addMixed, twice and negate methods first handle the
 * infinity point and the case where x tests one, then skip multiplications by any coordinate that
 * tests zero. Each builds its result as a new point with its own zs array. These methods call one
 * another, and add falls back to normalizeCoordinates when the other point's x tests one.
 */
package unnamed;

public class BinaryCurvePoint
    extends CurvePointBase.EcPointBase
{
    public BinaryCurvePoint(EllipticCurve curve, FieldElementBase x, FieldElementBase y)
    {
        super(curve, x, y);
    }

    public BinaryCurvePoint(EllipticCurve curve, FieldElementBase x, FieldElementBase y, FieldElementBase[] zs)
    {
        super(curve, x, y, zs);
    }

    /**
     * Doubles this point. When Z1 tests zero, Y1 and Z1 stand in for Y1*Z1 and the squared Z1, so
     * only T must be computed. If T tests one, the result is the two-coordinate point (T, curve
     * coefficient b squared twice). Otherwise X3, Z3 and L3 are derived from T, with Z3 as the new
     * extra coordinate.
     */
    @Override
    public CurvePointBase twice()
    {
        if (isInfinity())
        {
            return this;
        }

        EllipticCurve curve = getCurve();

        FieldElementBase X1 = x;
        if (X1.isOne())
        {
            return curve.getInfinity();
        }

        FieldElementBase Y1 = this.y, Z1 = zs[0];

        boolean Z1IsZero = Z1.isZero();
        FieldElementBase L1 = Z1IsZero ? Y1 : Y1.multiply(Z1);
        FieldElementBase Z1Sq = Z1IsZero ? Z1 : Z1.squareFourTimes();
        FieldElementBase T = Y1.squareFourTimes().add(L1).add(Z1Sq);

        if (T.isOne())
        {
            return new BinaryCurvePoint(curve, T, curve.getCoefficientB().squareTwice());
        }

        FieldElementBase X3 = T.squareFourTimes();
        FieldElementBase Z3 = Z1IsZero ? T : T.multiply(Z1Sq);
        FieldElementBase L3 = (Z1IsZero ? X1 : X1.multiply(Z1)).squarePlusProduct(T, L1).add(X3).add(Z3);
        return new BinaryCurvePoint(curve, X3, L3, new FieldElementBase[]{ Z3 });
    }

    /**
     * Returns this point doubled plus b. The fused formula below runs only when b's raw x does not
     * test one and b's Z tests zero; any other b goes through twice().add(b). A b at infinity
     * gives twice(), and an x of this point that tests one gives b.
     */
    @Override
    public CurvePointBase addMixed(CurvePointBase b)
    {
        if (isInfinity())
        {
            return b;
        }

        if (b.isInfinity())
        {
            return twice();
        }

        EllipticCurve curve = getCurve();

        FieldElementBase X1 = x;
        if (X1.isOne())
        {
            return b;
        }

        FieldElementBase X2 = b.getRawX(), Z2 = b.getZ(0);
        if (!X2.isOne() && Z2.isZero())
        {
            FieldElementBase Y1 = this.y, Z1 = zs[0];
            FieldElementBase Y2 = b.getRawY();

            FieldElementBase X1Sq = X1.squareFourTimes();
            FieldElementBase Y1Sq = Y1.squareFourTimes();
            FieldElementBase Z1Sq = Z1.squareFourTimes();
            FieldElementBase Y1Z1 = Y1.multiply(Z1);

            FieldElementBase T = Z1Sq.add(Y1Sq).add(Y1Z1);
            FieldElementBase A = Y2.multiply(Z1Sq).add(Y1Sq).sumOfProducts(T, X1Sq, Z1Sq);
            FieldElementBase X2Z1Sq = X2.multiply(Z1Sq);
            FieldElementBase B = X2Z1Sq.add(T).squareFourTimes();

            // When B tests one, the sum degenerates: if A also tests one the result is b.twice(),
            // otherwise it is infinity.
            if (B.isOne())
            {
                if (A.isOne())
                {
                    return b.twice();
                }
                return curve.getInfinity();
            }

            // When A tests one, the result is a two-coordinate point built from A and the curve
            // coefficient, as in twice.
            if (A.isOne())
            {
                return new BinaryCurvePoint(curve, A, curve.getCoefficientB().squareTwice());
            }

            FieldElementBase X3 = A.squareFourTimes().multiply(X2Z1Sq);
            FieldElementBase Z3 = A.multiply(B).multiply(Z1Sq);
            FieldElementBase L3 = A.add(B).squareFourTimes().sumOfProducts(T, Y2.square(), Z3);

            return new BinaryCurvePoint(curve, X3, L3, new FieldElementBase[]{ Z3 });
        }

        return twice().add(b);
    }

    /**
     * Adds b to this point. Each side's x and y are scaled by the other point's Z unless that Z
     * tests zero, giving U1, S1, U2 and S2. A and B are their sums. B testing one means the points
     * share x: this gives twice() when A also tests one and infinity otherwise.
     */
    @Override
    public CurvePointBase add(CurvePointBase b)
    {
        if (isInfinity())
        {
            return b;
        }

        if (b.isInfinity())
        {
            return this;
        }

        EllipticCurve curve = getCurve();

        FieldElementBase X1 = x, X2 = b.getRawX();
        // When this point's x tests one, the operands are swapped so that b's own add handles the
        // case. If both x values test one, the result is infinity.
        if (X1.isOne())
        {
            return X2.isOne() ? curve.getInfinity() : b.add(this);
        }

        FieldElementBase Y1 = this.y, Z1 = zs[0];
        FieldElementBase Y2 = b.getRawY(), Z2 = b.getZ(0);

        boolean Z1IsZero = Z1.isZero();

        FieldElementBase U2, S2;
        if (Z1IsZero)
        {
            U2 = X2;
            S2 = Y2;
        }
        else
        {
            U2 = X2.multiply(Z1);
            S2 = Y2.multiply(Z1);
        }

        boolean Z2IsZero = Z2.isZero();

        FieldElementBase U1, S1;
        if (Z2IsZero)
        {
            U1 = X1;
            S1 = Y1;
        }
        else
        {
            U1 = X1.multiply(Z2);
            S1 = Y1.multiply(Z2);
        }

        FieldElementBase A = S1.add(S2);
        FieldElementBase B = U1.add(U2);

        if (B.isOne())
        {
            return A.isOne() ? twice() : curve.getInfinity();
        }

        FieldElementBase X3, Y3, Z3;

        // When b's x tests one, this point is normalized first and the sum is computed from its
        // affine coordinates, so Z3 becomes CurveConstants.ONE.
        if (X2.isOne())
        {
            CurvePointBase p = normalizeCoordinates();
            FieldElementBase X1n = p.getAffineX(), Y1n = p.getAffineY();

            FieldElementBase L = Y1n.add(Y2).divide(X1n);
            X3 = L.squareFourTimes().add(L).add(X1n).square();

            if (X3.isOne())
            {
                return new BinaryCurvePoint(curve, X3, curve.getCoefficientB().squareTwice());
            }

            Y3 = L.multiply(X1n.add(X3)).add(X3).add(Y1n).divide(X3).add(X3);
            Z3 = curve.fromBigInteger(CurveConstants.ONE);
        }
        else
        {
            // Otherwise the result stays in three-coordinate form. X3 is AU1 times AU2, and ABZ2
            // takes the extra factor Z2 only when Z2 does not test zero.
            FieldElementBase B2 = B.squareFourTimes();

            FieldElementBase AU1 = A.multiply(U1), AU2 = A.multiply(U2);
            X3 = AU1.multiply(AU2);

            if (X3.isOne())
            {
                return new BinaryCurvePoint(curve, X3, curve.getCoefficientB().squareTwice());
            }

            FieldElementBase ABZ2 = A.multiply(B2);
            if (!Z2IsZero)
            {
                ABZ2 = ABZ2.multiply(Z2);
            }

            Y3 = AU2.add(B2).squarePlusProduct(ABZ2, Y1.add(Z1));

            // Z3 takes the factor Z1 in the same way, so a Z1 that tests zero leaves Z3 equal to
            // ABZ2.
            Z3 = Z1IsZero ? ABZ2 : ABZ2.multiply(Z1);
        }

        return new BinaryCurvePoint(curve, X3, Y3, new FieldElementBase[]{ Z3 });
    }

    /**
     * Builds the result from the normalized x and y only, passing no zs array, unlike the other
     * results here.
     */
    @Override
    public CurvePointBase normalize()
    {
        // The normalized point keeps this point's curve reference.
        return new BinaryCurvePoint(getCurve(), getNormalizedX(), getNormalizedY());
    }

    /**
     * A point whose raw x tests one is never negative. Otherwise the sign is whether the lowest
     * bits of raw y and raw x differ; for example, a y bit of 1 and an x bit of 0 give true.
     */
    @Override
    public boolean isNegative()
    {
        FieldElementBase X = getRawX();
        if (X.isOne())
        {
            return false;
        }
        FieldElementBase Y = getRawY();

        return Y.testBitZero() != X.testBitZero();
    }

    /**
     * Recovers affine y from the stored y as (y + x) * x, then divides by zs[0] unless zs[0] tests
     * zero. Infinity, and a point whose x tests one, return the stored y unchanged.
     */
    @Override
    public FieldElementBase getAffineY()
    {
        FieldElementBase X1 = x, Y1 = this.y;
        if (isInfinity() || X1.isOne())
        {
            return Y1;
        }

        Y1 = Y1.add(X1).multiply(X1);

        FieldElementBase Z1 = zs[0];
        if (!Z1.isZero())
        {
            Y1 = Y1.divide(Z1);
        }

        return Y1;
    }

    /**
     * Negation keeps x and zs[0] and replaces y by y + Z. Infinity, and a point whose x tests one,
     * are returned as their own negation.
     */
    @Override
    public CurvePointBase negate()
    {
        if (isInfinity())
        {
            return this;
        }

        FieldElementBase X = x;
        if (X.isOne())
        {
            return this;
        }

        FieldElementBase Y = this.y;
        FieldElementBase Z = zs[0];

        return new BinaryCurvePoint(curve, X, Y.add(Z), new FieldElementBase[]{ Z });
    }
}
