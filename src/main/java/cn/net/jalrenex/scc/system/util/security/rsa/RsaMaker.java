/*
 * Factory that returns a new RSA encryptor or decryptor on each call, as SecuritySupport uses for
 * each operation.
 */
package cn.net.jalrenex.scc.system.util.security.rsa;

import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.Encrypt;

public class RsaMaker {
	public static Encrypt getRsaEncrypt() {
		return new RsaEncrypt();
	}

	public static Decrypt getRsaDecrypt() {
		return new RsaDecrypt();
	}
}
