package util.ek.cipher;

/**
 * A simple block cipher.
 */
public final class BlockCipher {

	private final static char DELTA = 0x9E37;

	/**
	 *  Decrypts a block of two characters in place, in 16 rounds.
	 *
	 *  @param ciphertext the block to decrypt, two characters
	 *  @param key1 first part of the 64 bit (4 char) key
	 *  @param key2 second part of the key
	 *  @param key3 third part of the key
	 *  @param key4 fourth part of the key
	 */
	public static void decrypt(char[] ciphertext, char key1, char key2, char key3, char key4) {
		int i;
		// Sum after 16 rounds of encryption
		char sum = (char) (DELTA * 16);

		for (i = 0; i < 16; i++) {
			ciphertext[1] -= ((ciphertext[0] + sum) ^
					(((ciphertext[0] << 4) + key3) ^ (ciphertext[0] >>> 5) + key4));
			ciphertext[0] -= ((ciphertext[1] + sum) ^
					(((ciphertext[1] << 4) + key1) ^ (ciphertext[1] >>> 5) + key2));
			sum -= DELTA;
		}
	}
}
