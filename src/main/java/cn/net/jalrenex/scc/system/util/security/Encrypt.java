/*
 * Contract for string encryptors; SecuritySupport calls initKey on a new instance before encrypt.
 */
package cn.net.jalrenex.scc.system.util.security;

public interface Encrypt {
	void initKey(String key) throws Exception;

	String encrypt(String msg) throws Exception;

	void setKeyCharset(String keyCharset);

}
