/*
 * Checks KSPOAriaCore against known single-block ARIA results, then checks that CBC chains blocks
 * and decrypts back.
 */
package kr.or.renvezo.secure;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class KSPOAriaCoreTest {

	private static final HexFormat HEX = HexFormat.of();

	@Test
	void rfc5794VectorsAndCbcChaining() {
		byte[] key = HEX.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
		byte[] plain = HEX.parseHex("00112233445566778899aabbccddeeff");
		// a 128-bit core takes the first 16 bytes of the key
		KSPOAriaCore aria128 = new KSPOAriaCore(128);
		aria128.setKey(key);
		aria128.setupRoundKeys();
		byte[] cipher = new byte[16];
		// With a zero IV the XOR leaves the block unchanged, so one CBC block equals a bare ARIA
		// encryption of plain.
		aria128.CBCEncrypt(plain, 16, cipher, new byte[16]);
		assertEquals("d718fbd6ab644c739da95f3be6451778", HEX.formatHex(cipher));

		KSPOAriaCore aria = new KSPOAriaCore(256);
		aria.setKey(key);
		aria.setupRoundKeys();
		aria.CBCEncrypt(plain, 16, cipher, new byte[16]);
		assertEquals("f92bd7c79fb72e2f2b8f80c1972d24fc", HEX.formatHex(cipher));

		byte[] twoBlocks = new byte[32];
		System.arraycopy(plain, 0, twoBlocks, 0, 16);
		System.arraycopy(plain, 0, twoBlocks, 16, 16);
		byte[] twoCipher = new byte[32];
		aria.CBCEncrypt(twoBlocks, 32, twoCipher, new byte[16]);
		assertArrayEquals(cipher, Arrays.copyOfRange(twoCipher, 0, 16));
		// Both halves hold the same plaintext, yet the second block differs because it is XORed
		// with the first ciphertext instead of the IV.
		assertFalse(Arrays.equals(cipher, Arrays.copyOfRange(twoCipher, 16, 32)));
		byte[] back = new byte[32];
		// Decrypting with the same zero IV must restore both blocks.
		aria.CBCDecrypt(twoCipher, 32, back, new byte[16]);
		assertArrayEquals(twoBlocks, back);
	}
}
