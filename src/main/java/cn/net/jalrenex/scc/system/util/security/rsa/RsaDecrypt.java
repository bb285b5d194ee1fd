/*
 * Holds an RSA private key decoded from Base64 PKCS#8 text and passes each message to X509Tool
 * with that key; initKey must run before decrypt.
 */
package cn.net.jalrenex.scc.system.util.security.rsa;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.cert.X509Tool;

/**
 * RSA私钥解密,私钥为RsaKeysGenerator生成的BASE64字符串(PKCS#8),密文为16进制
 */
public class RsaDecrypt implements Decrypt {
	private PrivateKey privateKey;

	public void initKey(String key) throws Exception {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// key text wrapped across several lines still decodes.
		byte[] keyBytes = Base64.getMimeDecoder().decode(key);
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
	}

	public String decrypt(String msg) throws Exception {
		return X509Tool.decrypt(msg, privateKey);
	}

	/**
	 * Left empty because the key is parsed from Base64 bytes, so no key charset applies.
	 */
	public void setKeyCharset(String keyCharset) {
	}
}
