/*
 * Decrypts hex ciphertext with DES using a Cipher built by DesEncrypt.getCipher from the stored
 * key text, so initKey must run before decrypt.
 */
package cn.net.jalrenex.scc.system.util.security.des;

import javax.crypto.Cipher;

import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.SecurityUtil;

/**
 * DES解密,以会话密钥文本为密钥,密文为16进制字符串
 */
public class DesDecrypt implements Decrypt {
	private String keyCharset = "UTF-8";
	private String key;

	public void initKey(String key) throws Exception {
		this.key = key;
	}

	public String decrypt(String msg) throws Exception {
		Cipher cipher = DesEncrypt.getCipher(Cipher.DECRYPT_MODE, key, keyCharset);
		// The input is trimmed before hex decoding, and the plaintext is always read as UTF-8;
		// keyCharset affects only how the key text becomes bytes.
		return new String(cipher.doFinal(SecurityUtil.hexStringToBytes(msg.trim())), "UTF-8");
	}

	public void setKeyCharset(String keyCharset) {
		this.keyCharset = keyCharset;
	}
}
