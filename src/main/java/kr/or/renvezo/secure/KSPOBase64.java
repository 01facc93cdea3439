package kr.or.renvezo.secure;

import java.util.Base64;

public class KSPOBase64 {

	// flags 0: 표준 알파벳, '=' 패딩, 줄바꿈 없음
	public static byte[] encode(byte[] input, int flags) {
		return Base64.getEncoder().encode(input);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.getDecoder().decode(input);
	}
}
