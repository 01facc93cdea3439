/*
 * Tests KSPOSecure round trips for password-keyed instances and for the static master-key and
 * database-string helpers. It also covers the initialization state and the rejection of text that
 * is not cipher output.
 */
package kr.or.renvezo.secure;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class KSPOSecureTest {

	@Test
	void passwordRoundTrip() {
		KSPOSecure secure = new KSPOSecure("비밀번호");
		byte[] block = "0123456789abcdef".getBytes();
		byte[] blockCipher = secure.EncryptOTP(null, block, block.length);
		// A 16-byte input decodes to 32 bytes, so an input that fills whole blocks still gains one
		// extra block.
		assertEquals(32, Base64.getDecoder().decode(blockCipher).length);
		assertArrayEquals(block, secure.DecryptOTP(null, blockCipher, blockCipher.length));

		byte[] text = "hello".getBytes();
		byte[] cipher = secure.EncryptOTP(null, text, text.length);
		assertArrayEquals(text, secure.DecryptOTP(null, cipher, cipher.length));

		KSPOSecure other = new KSPOSecure("another");
		assertFalse(Arrays.equals(cipher, other.EncryptOTP(null, text, text.length)));
		assertFalse(Arrays.equals(text, other.DecryptOTP(null, cipher, cipher.length)));
	}

	@Test
	void masterKeyRoundTrip() {
		byte[] input = "800101-1234567".getBytes();
		byte[] cipher = KSPOSecure.Encrypt(input, input.length);
		// The master-key path must match, byte for byte, the password path keyed by
		// KSPO_DB_PASSWORD.
		assertArrayEquals(new KSPOSecure(KSPOSecure.KSPO_DB_PASSWORD).EncryptOTP(null, input, input.length), cipher);
		assertArrayEquals(input, KSPOSecure.Decrypt(cipher, cipher.length));
	}

	@Test
	void databaseStringsRoundTrip() {
		for (String text : new String[] { "홍길동 010-1234-5678 서울특별시 종로구 세종대로 209", "" }) {
			String cipher = KSPOSecure.EncryptDB(text);
			// The pattern needs at least one character, so even the empty string must encrypt to
			// non-empty standard Base64.
			assertTrue(cipher.matches("[A-Za-z0-9+/]+={0,2}"), cipher);
			assertEquals(text, KSPOSecure.DecryptDB(cipher));
		}
	}

	@Test
	void failedOrResetInitializeLeavesNoKey() {
		KSPOSecure secure = new KSPOSecure();
		assertEquals(KSPOSecure.KSPO_FAIL, secure.Initialize(null));
		assertFalse(secure.IsInitialize());
		assertEquals(KSPOSecure.KSPO_SUCC, secure.Initialize("password"));
		assertTrue(secure.IsInitialize());
		secure.Reset();
		assertFalse(secure.IsInitialize());
	}

	@Test
	void decryptDBOfNonCipherTextIsNull() {
		assertNull(KSPOSecure.DecryptDB("not a cipher text"));
		// This text decodes to 3 bytes, fewer than one 16-byte block.
		assertNull(KSPOSecure.DecryptDB("QUJD")); // Base64, but not a whole block
	}
}
