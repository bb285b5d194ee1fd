/*
 * Holds the proxy's public and private key strings in a static map under the keys "public" and
 * "private".
 */
package ssc.net.cn.scc.desktop.proxy;

import java.util.Map;

/**
 * Holds the security key pairs.
 */
public class KeyManager {
	
	private static Map<String, String> securityKeyPairs;
	
	/**
	 * Must be called before either getter, otherwise they throw NullPointerException.
	 */
	public static void setKeyPairs(Map<String, String> keyPairs) {
		securityKeyPairs = keyPairs;
	}
	
	public static String getPublicKey() {
		return securityKeyPairs.get("public");
	}
	
	public static String getPrivateKey() {
		return securityKeyPairs.get("private");
	}
	
}
