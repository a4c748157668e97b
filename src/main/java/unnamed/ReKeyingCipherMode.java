package unnamed;

/**
 * Wraps a CFB cipher and derives a new key and IV from the current ones every
 * {@link #REKEY_INTERVAL} processed bytes.
 */
public class ReKeyingCipherMode extends iz2 {
	private static final long REKEY_INTERVAL = 1024;

	public static final byte[] rekeyBytes = new byte[] {
		88, 111, 61, 107, 104, -123, 85, 47, -9, 61, -42, -4, 19, -93, 117, -79,
		116, -47, -34, -45, 112, -6, 121, 100, -97, -55, -42, -101, -119, 95, -37, 104
	};

	public final c63 cipher;

	public q93 keyParams;

	/**
	 * Counts bytes passed through c, not blocks. Both init and reset clear it.
	 */
	public long blockCounter = 0;

	public boolean forEncryption;

	public ReKeyingCipherMode(gy2 c) {
		super(c);

		cipher = new c63(c, c.b() * 8);
	}

	@Override
	public int a(byte[] in, int inOff, byte[] out, int outOff) throws qy2, IllegalStateException {
		processBytes(in, inOff, cipher.b(), out, outOff);

		return cipher.b();
	}

	@Override
	public int b() {
		return cipher.b();
	}

	@Override
	public byte c(byte b) {
		// Derives a new key before byte 1024, 2048 and so on. Bytes 0 to 1023 use the key given to
		// init.
		if (blockCounter > 0 && blockCounter % REKEY_INTERVAL == 0) {
			gy2 wrapCipher = cipher.d();
			wrapCipher.init(false, keyParams);

			// Decrypt the fixed rekey bytes with the current key to get the new key.
			byte[] newKey = new byte[32];

			// Calls at offsets 0, 8, 16 and 24 together fill the 32-byte key.
			wrapCipher.a(rekeyBytes, 0, newKey, 0);
			wrapCipher.a(rekeyBytes, 8, newKey, 8);
			wrapCipher.a(rekeyBytes, 16, newKey, 16);
			wrapCipher.a(rekeyBytes, 24, newKey, 24);

			keyParams = new q93(newKey);

			wrapCipher.init(true, keyParams);

			// Encrypt the current IV with the new key to get the next IV.
			byte[] currentIV = cipher.g();

			// The IV is transformed in place under the new key.
			wrapCipher.a(currentIV, 0, currentIV, 0);

			// Re-initialising restarts the wrapped mode with the new key and IV.
			cipher.init(forEncryption, new u93(keyParams, currentIV));
		}

		blockCounter++;

		return cipher.c(b);
	}

	@Override
	public String getAlgorithmName() {
		String baseName = cipher.getAlgorithmName();

		// Inserts "G" after the slash, so "A/CFB8" becomes "A/GCFB8". With no slash, indexOf
		// returns -1 and substring throws.
		return baseName.substring(0, baseName.indexOf('/')) + "/G" + baseName.substring(baseName.indexOf('/') + 1);
	}

	@Override
	public void init(boolean forEncryption, ky2 parameters) throws IllegalArgumentException {
		blockCounter = 0;

		cipher.init(forEncryption, parameters);

		this.forEncryption = forEncryption;

		// Peels the parameter wrappers down to the bare key. Anything else throws
		// ClassCastException at the cast.
		if (parameters instanceof u93) {
			parameters = ((u93) parameters).b();
		}
		if (parameters instanceof v93) {
			parameters = ((v93) parameters).a();
		}
		if (parameters instanceof w93) {
			parameters = ((w93) parameters).a();
		}

		keyParams = (q93) parameters;
	}

	@Override
	public void reset() {
		blockCounter = 0;

		cipher.reset();
	}
}
