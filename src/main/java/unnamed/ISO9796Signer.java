package unnamed;

import java.math.BigInteger;

import org.bouncycastle.crypto.*;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISOTrailers;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * Signs with RSA over a block of 0x6b, a run of 0xbb, 0xba, the digest, then the trailer. init
 * must come before signing or verifying.
 */
public class ISO9796Signer implements Signer {
    public Digest digest;
    public AsymmetricBlockCipher cipher;

    public RSAKeyParameters key;

    public byte[] block;
    public int trailerLength;
    public int keySize;

    /**
     * Creates a signer using the trailer that belongs to the digest.
     *
     * @param cipher the cipher to sign with.
     * @param digest the digest to sign with.
     */
    public ISO9796Signer(AsymmetricBlockCipher cipher, Digest digest) {
        this(cipher, digest, false);
    }

    /**
     * Note: you can use this constructor to force the implicit trailer mode if you wish.
     *
     * @param cipher                      the cipher to sign with.
     * @param digest                      the digest to sign with.
     * @param implicit whether or not implicit signatures are wanted.
     */
    public ISO9796Signer(AsymmetricBlockCipher cipher, Digest digest, boolean implicit) {
        this.cipher = cipher;
        this.digest = digest;

        if (implicit) {
            // implicit trailer
            this.trailerLength = 188;
        } else {
            Integer trailer = ISOTrailers.getTrailer(digest);

            if (trailer != null) {
                this.trailerLength = trailer;
            } else {
                throw new IllegalArgumentException("no valid trailer for digest: " + digest.getAlgorithmName());
            }
        }
    }

    public final void clearBlock(byte[] block) {
        // zero out the block
        for (int i = 0; i != block.length; i++) {
            block[i] = 0;
        }
    }

    /**
     * Write the digest, the trailer and the padding into the block.
     */
    public final void addPadding(int trailerLen) {
        final int digSize = digest.getDigestSize();
        int offSet = 0;

        // Example, 256-byte block, 32-byte digest, two-byte trailer: offSet 222, 0xbb in bytes
        // 1..220, 0xba at 221, digest 222..253, trailer 254..255.
        if (trailerLen == 188) {
            offSet = block.length - digSize - 1;
            digest.doFinal(block, offSet);
            block[block.length - 1] = (byte) 0xbc;
        } else {
            offSet = block.length - digSize - 2;
            digest.doFinal(block, offSet);
            block[block.length - 2] = (byte) (trailerLen >>> 8);
            block[block.length - 1] = (byte) trailerLen;
        }
        block[0] = 0x6b;

        // Stops before index 0, which holds the header; offSet must be at least 2.
        for (int i = (offSet - 2); i != 0; i--) {
            block[i] = (byte) 0xbb;
        }
        block[offSet - 1] = (byte) 0xba;
    }

    /**
     * @return the signature.
     * @throws CryptoException
     */
    @Override
    public byte[] generateSignature() throws CryptoException {
        int tLength = trailerLength;

        this.addPadding(tLength);

        byte[] b = block;

        BigInteger val = new BigInteger(1, cipher.processBlock(b, 0, b.length));
        clearBlock(block);
        // Uses the smaller of val and modulus minus val; verifySignature undoes this with its 0xC
        // nibble check.
        BigInteger val2 = val.min(key.getModulus().subtract(val));
        return BigIntegers.asUnsignedByteArray(BigIntegers.getUnsignedByteLength(key.getModulus()), val2);
    }

    /**
     * Return true if the signature matches the digested message.
     *
     * @param signature the signature to test.
     * @return true if the signature is valid, false otherwise.
     */
    @Override
    public boolean verifySignature(byte[] signature) {
        BigInteger val;
        try {
            // A cipher failure counts as a failed check instead of throwing.
            this.block = cipher.processBlock(signature, 0, signature.length);
        } catch (Exception e) {
            return false;
        }
        val = new BigInteger(1, this.block);

        // the recovered value must end in the nibble 0xC, either directly or after subtracting it from the modulus
        if ((val.intValue() & 0xf) != 0xC) {
            val = key.getModulus().subtract(val);
            if ((val.intValue() & 0xf) != 0xC) {
                return false;
            }
        }

        int tLength = trailerLength;

        boolean dummySig = false;
        byte[] iSig = null;

        this.addPadding(tLength);
        iSig = BigIntegers.asUnsignedByteArray(this.block.length, val);

        dummySig = Arrays.constantTimeAreEqual(this.block, iSig);
        // For trailer 15052 (0x3acc) a high trailer byte of 64 (0x40) is also accepted.
        if (tLength == 15052) {
            if (!dummySig) {
                block[block.length - 2] = 64;
                dummySig = Arrays.constantTimeAreEqual(this.block, iSig);
            }
        }

        // Both buffers are zeroed whatever the outcome.
        this.clearBlock(block);
        this.clearBlock(iSig);

        return dummySig;
    }

    /**
     * reset the internal state
     */
    public void reset() {
        digest.reset();
    }

    /**
     * int the signer with the appropriate key parameters.
     */
    @Override
    public void init(boolean forSigning, CipherParameters param)
    {
        key = (RSAKeyParameters)param;
        cipher.init(forSigning, key);
        keySize = key.getModulus().bitLength();

        // Modulus length in whole bytes; 2047 bits give (2047 + 7) / 8 = 256.
        block = new byte[(keySize + 7) / 8];

        reset();
    }

    /**
     * update the internal digest with the byte b
     */
    @Override
    public void update(byte b) {
        digest.update(b);
    }

    /**
     * update the internal digest with the byte array in
     */
    @Override
    public void update(byte[] input, int inOff, int length) {
        digest.update(input, inOff, length);
    }
}
