package unnamed;

import org.bouncycastle.crypto.*;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.*;

/**
 * Wraps a CFB cipher and derives a new key and IV from the current ones every
 * {@link #REKEY_INTERVAL} processed bytes.
 */
public class ReKeyingCipherMode extends StreamBlockCipher {
	private static final long REKEY_INTERVAL = 1024;

	public static final byte[] rekeyBytes = new byte[] {
		88, 111, 61, 107, 104, -123, 85, 47, -9, 61, -42, -4, 19, -93, 117, -79,
		116, -47, -34, -45, 112, -6, 121, 100, -97, -55, -42, -101, -119, 95, -37, 104
	};

	public final CFBBlockCipher cipher;

	public KeyParameter keyParams;

	/**
	 * Counts bytes passed through calculateByte, not blocks. Both init and reset clear it.
	 */
	public long blockCounter = 0;

	public boolean forEncryption;

	public ReKeyingCipherMode(BlockCipher c) {
		super(c);

		cipher = new CFBBlockCipher(c, c.getBlockSize() * 8);
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
		processBytes(in, inOff, cipher.getBlockSize(), out, outOff);

		return cipher.getBlockSize();
	}

	@Override
	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	@Override
	public byte calculateByte(byte b) {
		// Derives a new key before byte 1024, 2048 and so on. Bytes 0 to 1023 use the key given to
		// init.
		if (blockCounter > 0 && blockCounter % REKEY_INTERVAL == 0) {
			BlockCipher wrapCipher = cipher.getUnderlyingCipher();
			wrapCipher.init(false, keyParams);

			// Decrypt the fixed rekey bytes with the current key to get the new key.
			byte[] newKey = new byte[32];

			// Calls at offsets 0, 8, 16 and 24 together fill the 32-byte key.
			wrapCipher.processBlock(rekeyBytes, 0, newKey, 0);
			wrapCipher.processBlock(rekeyBytes, 8, newKey, 8);
			wrapCipher.processBlock(rekeyBytes, 16, newKey, 16);
			wrapCipher.processBlock(rekeyBytes, 24, newKey, 24);

			keyParams = new KeyParameter(newKey);

			wrapCipher.init(true, keyParams);

			// Encrypt the current IV with the new key to get the next IV.
			byte[] currentIV = cipher.getCurrentIV();

			// The IV is transformed in place under the new key.
			wrapCipher.processBlock(currentIV, 0, currentIV, 0);

			// Re-initialising restarts the wrapped mode with the new key and IV.
			cipher.init(forEncryption, new ParametersWithIV(keyParams, currentIV));
		}

		blockCounter++;

		return cipher.returnByte(b);
	}

	@Override
	public String getAlgorithmName() {
		String baseName = cipher.getAlgorithmName();

		// Inserts "G" after the slash, so "A/CFB8" becomes "A/GCFB8". With no slash, indexOf
		// returns -1 and substring throws.
		return baseName.substring(0, baseName.indexOf('/')) + "/G" + baseName.substring(baseName.indexOf('/') + 1);
	}

	@Override
	public void init(boolean forEncryption, CipherParameters parameters) throws IllegalArgumentException {
		blockCounter = 0;

		cipher.init(forEncryption, parameters);

		this.forEncryption = forEncryption;

		// Peels the parameter wrappers down to the bare key. Anything else throws
		// ClassCastException at the cast.
		if (parameters instanceof ParametersWithIV) {
			parameters = ((ParametersWithIV) parameters).getParameters();
		}
		if (parameters instanceof ParametersWithRandom) {
			parameters = ((ParametersWithRandom) parameters).getParameters();
		}
		if (parameters instanceof ParametersWithSBox) {
			parameters = ((ParametersWithSBox) parameters).getParameters();
		}

		keyParams = (KeyParameter) parameters;
	}

	@Override
	public void reset() {
		blockCounter = 0;

		cipher.reset();
	}
}
