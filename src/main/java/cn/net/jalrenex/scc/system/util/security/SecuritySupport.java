/*
 * Static entry points that hand work to other helpers: MD5 digests, hex encoding of key strings,
 * RSA encryption and decryption through new RsaMaker instances, and random DES key creation.
 */
package cn.net.jalrenex.scc.system.util.security;

import cn.net.jalrenex.scc.system.util.md5.EryptogramUtil;
import cn.net.jalrenex.scc.system.util.security.rsa.RsaMaker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecuritySupport {
	private static Log log = LogFactory.getLog(SecuritySupport.class);

	public static String getMd5(String content) throws Exception {
		return EryptogramUtil.MD5(content);
	}

	/**
	 * getBytes here and new String in getKeyFromHexString both use the platform default charset,
	 * so a key round-trips only under the same charset.
	 */
	public static String getKeyToHexString(String key) {
		return SecurityUtil.bytesToHexString(key.getBytes());
	}

	public static String getKeyFromHexString(String keyHexString) {
		byte[] keyByte = SecurityUtil.hexStringToBytes(keyHexString);
		return new String(keyByte);
	}

	public static String decryptWithPrivateKey(String privateKey, String msg)
			throws Exception {
		// A null key fails fast before any cipher is built; each call builds and keys a new
		// decryptor, so no state is shared between calls.
		if (privateKey == null) {
			throw new Exception("Security unsupport");
		}
		Decrypt de = RsaMaker.getRsaDecrypt();
		de.initKey(privateKey);
		String plain = de.decrypt(msg);
		return plain;
	}

	public static String encrytWithPublicKey(String publicKey, String msg)
			throws Exception {
		if (publicKey == null) {
			throw new Exception("Security unsupport");
		}
		Encrypt en = RsaMaker.getRsaEncrypt();
		en.initKey(publicKey);
		String confidentialMsg = en.encrypt(msg);
		return confidentialMsg;
	}

	public static String createRandomeDesKey() {
		return SecurityUtil.CreateRandom(8, 2);
	}
}
