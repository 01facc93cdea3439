/*
 * Runs ARIA in CBC mode over whole 16-byte blocks with Bouncy Castle engines. Calls must come in
 * order: the constructor fixes the key length in bits, setKey copies that many key bytes, and
 * setupRoundKeys builds both engines. Only after that can CBCEncrypt or CBCDecrypt run.
 */
package kr.or.renvezo.secure;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class KSPOAriaCore {

	private static int blockSize = 16;

	// 키 길이 (비트)
	private int keySize;
	private byte[] masterKey;

	// 암호화, 복호화 엔진
	private ARIAEngine encryptEngine;
	private ARIAEngine decryptEngine;

	public KSPOAriaCore(int keySize) {
		this.keySize = keySize;
	}

	public void setKey(byte[] masterKey) {
		// Takes the first keySize/8 bytes, so at 128 bits only 16 bytes of a 32-byte key are used;
		// a shorter key makes arraycopy throw.
		this.masterKey = new byte[keySize / 8];
		System.arraycopy(masterKey, 0, this.masterKey, 0, this.masterKey.length);
	}

	// 라운드키 생성
	public void setupRoundKeys() {
		encryptEngine = new ARIAEngine();
		encryptEngine.init(true, new KeyParameter(masterKey));
		decryptEngine = new ARIAEngine();
		decryptEngine.init(false, new KeyParameter(masterKey));
	}

	// CBC 암호화: len 은 블록 크기의 배수
	public void CBCEncrypt(byte[] in, int len, byte[] out, byte[] iv) {
		// The IV is cloned so the caller's array is left unchanged; chain then carries each
		// ciphertext block into the next XOR.
		byte chain[] = iv.clone();
		for (int i = 0; i < len; i += blockSize) {
			for (int j = 0; j < blockSize; j++)
				chain[j] ^= in[i + j];
			encryptEngine.processBlock(chain, 0, out, i);
			System.arraycopy(out, i, chain, 0, blockSize);
		}
	}

	// CBC 복호화
	public void CBCDecrypt(byte[] in, int len, byte[] out, byte[] iv) {
		byte chain[] = iv.clone();
		for (int i = 0; i < len; i += blockSize) {
			decryptEngine.processBlock(in, i, out, i);
			for (int j = 0; j < blockSize; j++)
				out[i + j] ^= chain[j];
			System.arraycopy(in, i, chain, 0, blockSize);
		}
	}
}
