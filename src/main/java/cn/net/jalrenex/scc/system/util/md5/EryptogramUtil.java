/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters built by SecurityUtil.
 */
package cn.net.jalrenex.scc.system.util.md5;

import java.security.MessageDigest;

import cn.net.jalrenex.scc.system.util.security.SecurityUtil;

public class EryptogramUtil {

	/**
	 * 字符串(UTF-8)的MD5摘要,16进制表示
	 */
	public static String MD5(String content) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return SecurityUtil.bytesToHexString(md.digest(content.getBytes("UTF-8")));
	}
}
