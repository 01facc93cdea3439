/*
 * Encrypts and decrypts byte arrays and strings with a key derived from a passphrase. Initialize
 * hashes the passphrase with a fixed salt through KSPOSha1.E_SHA1 and loads the 32-byte result
 * into a KSPOAriaCore with round keys set up. EncryptOTP pads to whole 16-byte blocks, runs
 * CBCEncrypt and then KSPOBase64.encode, and DecryptOTP undoes these steps in reverse order. The
 * static helpers share one lazily created instance, initialize it with KSPO_DB_PASSWORD on first
 * use, and turn every failure into null.
 */
package kr.or.renvezo.secure;

public class KSPOSecure {
	// 결과값 정의
	public static final int KSPO_FAIL = -1;
	public static final int KSPO_SUCC = 0;
	/**
	 * Shared by the static helpers; getInstance creates it without a key.
	 */
	private static KSPOSecure instance = null;

	// 마스터키
	public static final String KSPO_DB_PASSWORD = "CHANGE_ME_MASTER_KEY";

	// 생성자
	public KSPOSecure() {
		key = null;
		m_clsKSPOAriaCore = null;
	}

	/**
	 * Field initializers for salt, iterate and the block size run before this body, so Initialize
	 * can use them even though they are declared at the bottom.
	 */
	public KSPOSecure(String strPass) {
		Initialize(strPass);
	}

	public static synchronized KSPOSecure getInstance() {
		if (instance == null) {
			instance = new KSPOSecure();
		}
		return instance;
	}

	// 초기화
	public synchronized int Initialize(String strPass) {
		try {
			KSPOSha1 clsKSPOSha1 = new KSPOSha1();
			key = clsKSPOSha1.E_SHA1(strPass, salt, iterate);
			m_clsKSPOAriaCore = new KSPOAriaCore(256);
			m_clsKSPOAriaCore.setKey(key);
			m_clsKSPOAriaCore.setupRoundKeys();
			return KSPO_SUCC;
		} catch (Exception e) {

			key = null;
			m_clsKSPOAriaCore = null;
			return KSPO_FAIL;
		}
	}

	public synchronized boolean IsInitialize() {
		if (key == null || m_clsKSPOAriaCore == null) {
			return false;
		} else {
			return true;
		}
	}

	public synchronized void Reset() {
		key = null;
		m_clsKSPOAriaCore = null;
	}

	private byte[] PKCS5Padding(byte[] data, int type) {
		byte result[] = null;
		if (type == 0) // encrypt padding
		{
			// This always adds 1 to 16 bytes. For example, 5 bytes give len 16 and eleven bytes of
			// value 11, and 16 bytes give len 32 and sixteen bytes of value 16.
			int len = ((data.length / ARIA_BLOCK_SIZE) + 1) * ARIA_BLOCK_SIZE;
			int padLen = len - data.length;
			result = new byte[len];
			System.arraycopy(data, 0, result, 0, data.length);
			for (int i = data.length; i < len; i++) {
				result[i] = (byte) padLen;
			}
		} else {
			// The last byte gives the number of bytes to drop, and its value is used as it stands.
			int padLen = data[data.length - 1];
			int len = data.length - padLen;
			result = new byte[len];
			System.arraycopy(data, 0, result, 0, len);
		}
		return result;
	}

	// 암호화
	public synchronized byte[] EncryptOTP(String strPass, byte[] input, int size) {
		byte[] output = null;
		try {
			// A fresh zero-filled block serves as IV here and in DecryptOTP, so both sides start
			// CBC from the same value.
			byte iv[] = new byte[ARIA_BLOCK_SIZE];
			byte data[] = PKCS5Padding(input, 0);
			// Padding happens before this lazy Initialize. If initialization fails, the engine
			// stays null, the call below throws, and the method returns null.
			if (key == null) {
				Initialize(strPass);
			}
			output = new byte[data.length];
			m_clsKSPOAriaCore.CBCEncrypt(data, data.length, output, iv);
			output = KSPOBase64.encode(output, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	// 복호화
	public synchronized byte[] DecryptOTP(String strPass, byte[] input, int size) {
		byte[] output = null;
		try {
			byte iv[] = new byte[ARIA_BLOCK_SIZE];
			// Decoding comes first so the cipher sees raw blocks, and padding is stripped only
			// after decryption.
			input = KSPOBase64.decode(input, 0);
			byte data[] = new byte[input.length];
			if (key == null) {
				Initialize(strPass);
			}
			m_clsKSPOAriaCore.CBCDecrypt(input, input.length, data, iv);
			output = PKCS5Padding(data, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return output;
	}

	// external encrypt
	public static byte[] Encrypt(byte[] input, int size)
    {
        try
        {
            KSPOSecure secure = KSPOSecure.getInstance();
            if (secure.IsInitialize() == false)
                secure.Initialize(KSPO_DB_PASSWORD);

            // A null passphrase is passed because the instance should already be initialized. If
            // that failed, EncryptOTP's own Initialize(null) fails as well and null is returned.
            return secure.EncryptOTP(null, input, size);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] Decrypt(byte[] input, int size)
    {
        try
        {
            KSPOSecure secure = KSPOSecure.getInstance();
            if (secure.IsInitialize() == false)
                secure.Initialize(KSPO_DB_PASSWORD);

            return secure.DecryptOTP(null, input, size);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String EncryptDB(String data)
    {
        try
        {
            byte[] input = data.getBytes();

            KSPOSecure secure = KSPOSecure.getInstance();
            if (secure.IsInitialize() == false)
                secure.Initialize(KSPO_DB_PASSWORD);

            // getBytes and new String both use the platform default charset. A null result from
            // EncryptOTP makes new String throw, and the catch turns that into null.
            return new String(secure.EncryptOTP(null, input, input.length));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String DecryptDB(String data)
    {
        try
        {
            byte[] input = data.getBytes();

            KSPOSecure secure = KSPOSecure.getInstance();
            if (secure.IsInitialize() == false)
                secure.Initialize(KSPO_DB_PASSWORD);

            return new String(secure.DecryptOTP(null, input, input.length));
        }
        catch (Exception e)
        {
            return null;
        }
    }

	/**
	 * This is the number of hash rounds for key derivation; E_SHA1 also takes its midpoint from
	 * it.
	 */
	private int iterate = 1000;

	// 키
	private byte key[];

	// 솔트
	private byte salt[] = "KSPO_SECUER_MODULE_V1".getBytes();

	// 아리아 엔진
	private KSPOAriaCore m_clsKSPOAriaCore;

	private int ARIA_BLOCK_SIZE = 16;
}
