/*
 * Factory that returns a new DES encryptor or decryptor on each call, typed by the shared Encrypt
 * and Decrypt interfaces.
 */
package cn.net.jalrenex.scc.system.util.security.des;

import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.Encrypt;

public class DesMaker {
	public static Encrypt getDesEncrypt() {
		return new DesEncrypt();
	}

	public static Decrypt getDesDecrypt() {
		return new DesDecrypt();
	}
}
