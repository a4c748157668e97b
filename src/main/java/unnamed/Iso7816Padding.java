package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

/**
 * A padder that marks the end of the data with 0x80 followed by zero bytes.
 */
public class Iso7816Padding
    implements BlockCipherPadding
{
    /**
     * Initialise the padder.
     *
     * @param random - not used
     */
    @Override
    public void init(SecureRandom random)
        throws IllegalArgumentException
    {
        // nothing to do.
    }

    @Override
    public String getPaddingName()
    {
        return "ISO7816-4";
    }

   /**
    * Add the pad bytes to the passed in block, returning the number of bytes added.
    */
    @Override
    public int addPadding(
        byte[]  in,
        int     inOff)
    {
        // Writes 0x80 at inOff and zeroes the rest of the block. The return value counts the
        // marker byte, so with 8 bytes and inOff 5 it returns 3. inOff must be below in.length.
        int added = in.length - inOff;

        in[inOff] = (byte)0x80;

        while (++inOff < in.length)
        {
            in[inOff] = 0;
        }

        return added;
    }

    /**
    * return the number of pad bytes present in the block.
    */
    @Override
    public int padCount(
        byte[]  in)
        throws InvalidCipherTextException
    {

        int pos;

        // Scans back over trailing zeros but stops at index 0.
        for (pos = in.length - 1; pos > 0 && in[pos] == 0; pos--)
        {
        }

        // An all-zero block ends at index 0, where the byte is not 0x80, so it throws.
        if (in[pos] != (byte)0x80)
        {
            throw new InvalidCipherTextException("pad block corrupted");
        }

        return in.length - pos;
    }
}
