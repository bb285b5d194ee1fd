/*
 * Contract for string decryptors; SecuritySupport calls initKey on a new instance before decrypt.
 */
package cn.net.jalrenex.scc.system.util.security;

public interface Decrypt {
	void initKey(String key) throws Exception;

	String decrypt(String msg) throws Exception;

	void setKeyCharset(String keyCharset);
}
