/*
 * Decrypts a message in one static call by taking a Decrypt from DesMaker, giving it the key, then
 * decrypting.
 */
package scc.net.cn.client;

import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.des.DesMaker;

/**
 * 
 * 用客户端密钥解密启动参数<br/>
 * 
 */
public class DesDecrypt {

	public static String decrypt(String msg, String key) throws Exception {
		Decrypt decrypt = DesMaker.getDesDecrypt();
		decrypt.initKey(key);
		return decrypt.decrypt(msg);
	}
}
