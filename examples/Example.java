/*
 * Runs each command-line argument through the static EncryptDB and DecryptDB string round trip,
 * then prints its bytes and round-trips them through EncryptOTP and DecryptOTP on one instance
 * keyed by a fixed password.
 */
import kr.or.renvezo.secure.KSPOSecure;
import kr.or.renvezo.secure.KSPOSha1;

// 사용 예: 인자의 문자열을 마스터키로, 그리고 비밀번호로 암호화, 복호화한다
public class Example {
	public static void main(String[] args) {
		KSPOSecure secure = new KSPOSecure("example-password");
		for (String text : args) {
			String cipher = KSPOSecure.EncryptDB(text);
			System.out.println("EncryptDB : " + cipher);
			System.out.println("DecryptDB : " + KSPOSecure.DecryptDB(cipher));

			// getBytes uses the platform default charset, so non-ASCII arguments give bytes that
			// depend on it.
			byte[] input = text.getBytes();
			new KSPOSha1().debug("bytes     : ", input);
			byte[] output = secure.EncryptOTP(null, input, input.length);
			System.out.println("EncryptOTP: " + new String(output));
			System.out.println("DecryptOTP: " + new String(secure.DecryptOTP(null, output, output.length)));
		}
	}
}
