/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns uppercase hex; getCipher
 * builds a fresh Cipher on every call and is also used by DesDecrypt.
 */
package cn.net.jalrenex.scc.system.util.security.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import cn.net.jalrenex.scc.system.util.security.Encrypt;
import cn.net.jalrenex.scc.system.util.security.SecurityUtil;

/**
 * DES加密,以会话密钥文本为密钥,密文为一行16进制字符串
 */
public class DesEncrypt implements Encrypt {
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private String keyCharset = "UTF-8";
	private String key;

	static Cipher getCipher(int mode, String key, String keyCharset) throws Exception {
		// DESKeySpec uses the first 8 bytes of the encoded key text and throws InvalidKeyException
		// if there are fewer than 8.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(keyCharset));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}

	public void initKey(String key) throws Exception {
		this.key = key;
	}

	public String encrypt(String msg) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, keyCharset);
		// PKCS5 padding always adds 1 to 8 bytes, so a 5-byte message becomes one 8-byte block,
		// which is 16 hex characters.
		return SecurityUtil.bytesToHexString(cipher.doFinal(msg.getBytes("UTF-8")));
	}

	public void setKeyCharset(String keyCharset) {
		this.keyCharset = keyCharset;
	}
}
