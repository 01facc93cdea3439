/*
 * Checks KSPOSha1.E_SHA1 against the JDK SHA-1 of the salt followed by the input repeated a set
 * number of times. It also checks that the 32-byte derived key is built from two such hashes.
 */
package kr.or.renvezo.secure;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KSPOSha1Test {

	private static final byte[] SALT = "salt".getBytes();

	/**
	 * Gives one digest over the salt and then the input repeated times times, not a hash of a
	 * hash.
	 */
	private static byte[] sha1(byte[] input, int times) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(SALT);
		for (int i = 0; i < times; i++)
			md.update(input);
		return md.digest();
	}

	@Test
	void hashEqualsSha1OfSaltAndInput() throws Exception {
		// salt + input: 4, 55, 56, 63, 64, 65, 120, 128 bytes
		for (int length : new int[] { 0, 51, 52, 59, 60, 61, 116, 124 }) {
			byte[] input = new byte[length];
			for (int i = 0; i < length; i++)
				input[i] = (byte) (i * 7);
			assertArrayEquals(sha1(input, 1), new KSPOSha1().E_SHA1(input, length, SALT, 1), "length " + length);
		}
		byte[] input = "iterated".getBytes();
		assertArrayEquals(sha1(input, 3), new KSPOSha1().E_SHA1(input, input.length, SALT, 3));
	}

	@Test
	void keyDerivation() throws Exception {
		byte[] key = new KSPOSha1().E_SHA1("password", SALT, 1000);
		assertEquals(32, key.length);
		assertArrayEquals(key, new KSPOSha1().E_SHA1("password", SALT, 1000));
		assertFalse(Arrays.equals(key, new KSPOSha1().E_SHA1("passw0rd", SALT, 1000)));
		// the hash of the last 499 rounds, then the tail of the hash of the first 501
		byte[] input = "password".getBytes();
		assertArrayEquals(sha1(input, 499), Arrays.copyOfRange(key, 0, 20));
		assertArrayEquals(Arrays.copyOfRange(sha1(input, 501), 8, 20), Arrays.copyOfRange(key, 20, 32));
	}
}
