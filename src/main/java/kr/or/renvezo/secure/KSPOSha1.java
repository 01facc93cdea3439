/*
 * Computes SHA-1 style digests through a streaming 64-byte buffer and derives keys from salted,
 * repeated input. Calls must run SHA1_Init, then SHA1_Update any number of times, then SHA1_Final.
 * Update compresses each full block into the five-word state with SHA1_Round, and Final appends
 * padding and the bit length, returns 20 bytes and resets the state. E_SHA1 hashes the salt
 * followed by many copies of the input, and its string form joins two such digests into 32 bytes.
 */
package kr.or.renvezo.secure;

public class KSPOSha1 {

	private static int blockSize = 64;

	private byte[] inputBuffer;
	/**
	 * Counts the buffered bytes not yet compressed, which stays between 0 and 63 between calls.
	 */
	private int inputBufferOffset;
	private int[] mdBuffer;
	/**
	 * Holds the total bytes fed since the last init or reset; Final turns it into the bit length.
	 */
	private int plainTextLength;

	protected void SHA1_Init() {
		inputBuffer = new byte[blockSize];
		inputBufferOffset = 0;
		plainTextLength = 0;
		mdBuffer = new int[5];
		mdBuffer[0] = 0x67452301;
		mdBuffer[1] = 0xEFCDAB89;
		mdBuffer[2] = 0x98BADCFE;
		mdBuffer[3] = 0x10325476;
		mdBuffer[4] = 0xC3D2E1F0;
	}

	protected void SHA1_Update() {
		String data = "";
		byte input[] = data.getBytes();
		SHA1_Update(input, 0, input.length);
	}

	protected void SHA1_Update(byte input[], int inputOffset, int length) {
		int todo = length;
		int done = 0;

		// An exact fill also compresses, so the offset never stays at 64. For example, with offset
		// 60 and length 70, 4 bytes are copied and compressed, then 64 more, and 2 bytes are left
		// buffered.
		while (todo >= (blockSize - inputBufferOffset)) {
			int len = blockSize - inputBufferOffset;
			System.arraycopy(input, done + inputOffset, inputBuffer, inputBufferOffset, len);

			SHA1_Round(mdBuffer, bytesToInts(inputBuffer, 0, blockSize));
			todo -= len;
			inputBufferOffset = 0; // empty input buffer
			done += len;
		}
		System.arraycopy(input, done + inputOffset, inputBuffer, inputBufferOffset, todo);
		inputBufferOffset += todo;
		plainTextLength += length;
	}

	protected byte[] SHA1_Final() {
		// Padding runs from the 0x80 byte up to offset 56 of a block, which leaves eight bytes for
		// the length. With 3 bytes hashed this is 53, and with exactly 56 bytes it is 0, so a
		// whole extra 64 is used.
		int paddingRequired = 56 - (plainTextLength & 0x3F);
		if (paddingRequired <= 0) {
			paddingRequired += blockSize;
		}

		inputBuffer[inputBufferOffset] = (byte) 0x80;
		int startOffset = 1;
		// When padding overruns the block, for example 60 buffered and 60 required, the rest of
		// the block is zeroed and compressed. Offset -4 then makes the next loop, starting at i =
		// 4, write indices 0 to 55.
		if ((inputBufferOffset + paddingRequired) > blockSize) {
			startOffset = blockSize - inputBufferOffset;
			for (int i = 1; i < startOffset; i++)
				inputBuffer[inputBufferOffset + i] = 0;
			SHA1_Round(mdBuffer, bytesToInts(inputBuffer, 0, blockSize));
			inputBufferOffset = -startOffset; // for next for loop
		}
		for (int i = startOffset; i < paddingRequired; i++)
			inputBuffer[inputBufferOffset + i] = 0;
		inputBufferOffset += paddingRequired; // ready for length
		// The bit count goes big-endian into bytes 56 to 63 of the last block.
		long lb = plainTextLength * 8;
		for (int i = 0; i < 8; i++) {
			inputBuffer[inputBufferOffset + i] = (byte) ((lb >>> (8 * (7 - i))) & 0xFF);
		}
		SHA1_Round(mdBuffer, bytesToInts(inputBuffer, 0, blockSize));
		byte[] retval = intsToBytes(mdBuffer);
		SHA1_Reset();
		return retval;
	}

	/**
	 * Updates mdBuffer in place over 80 steps in four groups of 20, each group with its own mixing
	 * function, and then adds the saved state back word by word.
	 */
	private static void SHA1_Round(int mdBuffer[], int block[]) {
		int i, t;

		// 80 extra ints, the first 16 taken from the input block
		int seq[] = expandBlock(block);

		// 5 words for storing the intermediate outputs
		int tmp[] = new int[5];
		// save old mdBuffer, it is added to the new one after the rounds

		System.arraycopy(mdBuffer, 0, tmp, 0, 5);

		// perform the loops
		for (t = 0; t < 20; t++) {
			f1(mdBuffer, seq, 0, 1, 2, 3, 4, t);
		}
		for (t = 20; t < 40; t++) {
			f2(mdBuffer, seq, 0, 1, 2, 3, 4, t);
		}
		for (t = 40; t < 60; t++) {
			f3(mdBuffer, seq, 0, 1, 2, 3, 4, t);
		}
		for (t = 60; t < 80; t++) {
			f4(mdBuffer, seq, 0, 1, 2, 3, 4, t);
		}
		// and now add the temp. output
		for (i = 0; i < 5; i++) {
			mdBuffer[i] += tmp[i];
		}
	}

	private static int[] expandBlock(int block[]) {
		int seq[] = new int[80];
		System.arraycopy(block, 0, seq, 0, 16);
		// Words 16 to 79 each come from a rotated XOR of four earlier words, so the schedule
		// depends only on the 16 input words.
		for (int t = 16; t < 80; t++) {
			// rotate_left(seq[t-3] ^ seq[t-8] ^ seq[t-14] ^ seq[t-16], 1)
			int i = seq[t - 3] ^ seq[t - 8] ^ seq[t - 14] ^ seq[t - 16];
			i = i << 1 | i >>> 31; /* rotate left by 1 */
			seq[t] = i;
		}
		return seq;

	}

	/**
	 * Converts an int array to a big-endian byte array, four bytes per int.
	 */
	private static final byte[] intsToBytes(int[] ints) {
		byte[] bytes = new byte[4 * ints.length];
		for (int j = 0; j < bytes.length; j++) {
			// For j of 4 and above, (3 - j) % 4 is negative, but Java masks int shift counts to
			// five bits. So j = 4 gives -8 and shifts by 24, and j = 7 gives 0, which makes each
			// group of four bytes big-endian.
			bytes[j] = (byte) ((ints[j / 4] >>> (8 * ((3 - j) % 4))) & 0xff);
		}
		return bytes;
	}

	/**
	 * Converts length bytes starting at offset to big-endian ints, four bytes
	 * per int.
	 */
	private static final int[] bytesToInts(byte[] bytes, int offset, int length) {
		int retval[] = new int[(length + 3) / 4];
		for (int j = 0; j < length; j++) {
			// Uses the same shift masking as intsToBytes.
			retval[j / 4] += (bytes[j + offset] & 0xff) << (8 * ((3 - j) % 4));
		}
		return retval;
	}

	private final void SHA1_Reset() {
		inputBufferOffset = 0;
		mdBuffer[0] = 0x67452301;
		mdBuffer[1] = 0xEFCDAB89;
		mdBuffer[2] = 0x98BADCFE;
		mdBuffer[3] = 0x10325476;
		mdBuffer[4] = 0xC3D2E1F0;
		plainTextLength = 0;
	}

	/**
	 * The new first word is the first word rotated left by 5, plus a bitwise choice of the third
	 * or fourth word chosen by the second, the fifth word, the schedule word and a constant. The
	 * other words shift down, with the second rotated left by 30.
	 */
	private static void f1(int[] buf, final int[] x, final int a, final int b, final int c, final int d, final int e, final int t) {
		int temp = (buf[a] << 5 | buf[a] >>> 27) + (buf[b] & buf[c] | ~buf[b] & buf[d]) + buf[e] + x[t] + 0x5a827999;
		buf[e] = buf[d];
		buf[d] = buf[c];
		buf[c] = buf[b] << 30 | buf[b] >>> 2;
		buf[b] = buf[a];
		buf[a] = temp;
	}

	/**
	 * Works as f1 but mixes with the XOR of the middle three words.
	 */
	private static void f2(int[] buf, final int[] x, final int a, final int b, final int c, final int d, final int e, final int t) {
		int temp = (buf[a] << 5 | buf[a] >>> 27) + (buf[b] ^ buf[c] ^ buf[d]) + buf[e] + x[t] + 0x6ed9eba1;
		buf[e] = buf[d];
		buf[d] = buf[c];
		buf[c] = buf[b] << 30 | buf[b] >>> 2;
		buf[b] = buf[a];
		buf[a] = temp;
	}

	/**
	 * Works as f1 but mixes with the bitwise majority of the middle three words.
	 */
	private static void f3(int[] buf, final int[] x, final int a, final int b, final int c, final int d, final int e, final int t) {
		int temp = (buf[a] << 5 | buf[a] >>> 27) + (buf[b] & buf[c] | buf[b] & buf[d] | buf[c] & buf[d]) + buf[e] + x[t] + 0x8f1bbcdc;
		buf[e] = buf[d];
		buf[d] = buf[c];
		buf[c] = buf[b] << 30 | buf[b] >>> 2;
		buf[b] = buf[a];
		buf[a] = temp;
	}

	private static void f4(int[] buf, final int[] x, final int a, final int b, final int c, final int d, final int e, final int t) {
		int temp = (buf[a] << 5 | buf[a] >>> 27) + (buf[b] ^ buf[c] ^ buf[d]) + buf[e] + x[t] + 0xca62c1d6;
		buf[e] = buf[d];
		buf[d] = buf[c];
		buf[c] = buf[b] << 30 | buf[b] >>> 2;
		buf[b] = buf[a];
		buf[a] = temp;
	}

	/**
	 * Bytes 0 to 19 hold the final digest and bytes 20 to 31 hold midpoint bytes 8 to 19, since
	 * the later copy overwrites 12 to 19. With 1000 iterations the midpoint covers the salt plus
	 * 501 input copies and the final digest covers the salt plus 499. With zero iterations, bytes
	 * 20 to 31 stay zero.
	 */
	public byte[] E_SHA1(String data, byte[] salt, int iteration) {
		byte[] ret = new byte[32];
		byte input[] = data.getBytes();

		SHA1_Init();
		SHA1_Update(salt, 0, salt.length);
		for (int i = 0; i < iteration; ++i) {
			SHA1_Update(input, 0, input.length);

			if (i == iteration / 2) {
				byte[] middle = SHA1_Final();

				// Hashing restarts from the salt, so the second digest covers only the later
				// copies.
				SHA1_Init();
				SHA1_Update(salt, 0, salt.length);

				System.arraycopy(middle, 0, ret, 12, middle.length);
			}
		}

		input = SHA1_Final();
		System.arraycopy(input, 0, ret, 0, input.length);
		return ret;
	}

	/**
	 * Returns one digest of the salt followed by the first SizeInput bytes of input, repeated
	 * iteration times.
	 */
	public byte[] E_SHA1(byte[] input, int SizeInput, byte[] salt, int iteration) {
		SHA1_Init();
		SHA1_Update(salt, 0, salt.length);
		for (int i = 0; i < iteration; ++i) {
			SHA1_Update(input, 0, SizeInput);
		}
		return SHA1_Final();
	}

	public void debug(String strMsg, byte[] value) {
		int size = value.length;
		System.out.print(strMsg);
		for (int i = 0; i < size; ++i) {
			// The zero prefix covers 0 to 15, and negative bytes already give two digits after
			// masking with 0xff.
			if (value[i] <= 15 && value[i] >= 0)
				System.out.print("0" + Integer.toHexString(value[i] & 0xff) + " ");
			else
				System.out.print(Integer.toHexString(value[i] & 0xff) + " ");
		}
		System.out.println();
	}
}
