/*
 * Static helpers for the key exchange: MD5 hashing, hex conversion of key text, RSA encryption and
 * decryption with a key given as text, and generation of a random DES key. Each RSA call builds a
 * fresh cipher from RsaMaker and initializes it with the given key, so no cipher state is shared
 * between calls.
 */
package ssc.net.cn.scc.desktop.communication;

import cn.net.jalrenex.scc.system.util.md5.EryptogramUtil;
import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.Encrypt;
import cn.net.jalrenex.scc.system.util.security.SecurityUtil;
import cn.net.jalrenex.scc.system.util.security.rsa.RsaMaker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>安全支持</b>
 */
public class SecuritySupport {

	private static Log log = LogFactory.getLog(SecuritySupport.class);

	public static String getMd5(String content) throws Exception {
		return EryptogramUtil.MD5(content);
	}

	/**
	 * 秘钥转换为16进制字符串
	 * 
	 * @param key
	 * @return
	 */
	public static String getKeyToHexString(String key) {
		// Uses the platform default charset, as getKeyFromHexString does. The two round-trip only
		// when both sides use the same default charset.
		return SecurityUtil.bytesToHexString(key.getBytes());
	}

	/**
	 * 从16进制字符串获得秘钥
	 * 
	 * @param keyHexString
	 * @return
	 */
	public static String getKeyFromHexString(String keyHexString) {
		byte[] keyByte = SecurityUtil.hexStringToBytes(keyHexString);
		return new String(keyByte);
	}

	/**
	 * 用私钥解密文字
	 * 
	 * @param privateKey
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public static String decryptWithPrivateKey(String privateKey, String msg)
			throws Exception {
		// A null private key throws "Security unsupport" before any cipher is built.
		if (privateKey == null) {
			throw new Exception("Security unsupport");
		}
		Decrypt de = RsaMaker.getRsaDecrypt();
		de.initKey(privateKey);
		String plain = de.decrypt(msg);
		return plain;
	}

	/**
	 * 用公钥加密文字
	 * 
	 * @param publicKey
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public static String encrytWithPublicKey(String publicKey, String msg)
			throws Exception {
		// A null public key throws here, so a failed requestPublicKey makes a following
		// session-key request end with this exception.
		if (publicKey == null) {
			throw new Exception("Security unsupport");
		}
		Encrypt en = RsaMaker.getRsaEncrypt();
		en.initKey(publicKey);
		String confidentialMsg = en.encrypt(msg);
		return confidentialMsg;
	}
	
	/**
	 * 创建des 随机秘钥
	 * @return
	 */
	public static String createRandomeDesKey() {
		return SecurityUtil.CreateRandom(8, 2);
	}
}
