/*
 * Holds an RSA public key decoded from Base64 X.509 text and passes each message to X509Tool with
 * that key; initKey must run before encrypt.
 */
package cn.net.jalrenex.scc.system.util.security.rsa;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import cn.net.jalrenex.scc.system.util.security.Encrypt;
import cn.net.jalrenex.scc.system.util.security.cert.X509Tool;

/**
 * RSA公钥加密,公钥为RsaKeysGenerator生成的BASE64字符串(X.509),密文为16进制
 */
public class RsaEncrypt implements Encrypt {
	private PublicKey publicKey;

	public void initKey(String key) throws Exception {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// key text wrapped across several lines still decodes.
		byte[] keyBytes = Base64.getMimeDecoder().decode(key);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	public String encrypt(String msg) throws Exception {
		return X509Tool.encrypt(msg, publicKey);
	}

	/**
	 * Left empty because the key is parsed from Base64 bytes, so no key charset applies.
	 */
	public void setKeyCharset(String keyCharset) {
	}
}
