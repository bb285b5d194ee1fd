/*
 * Converts between byte arrays and uppercase hex text, and builds random strings from a fixed
 * alphabet using one SecureRandom shared by all callers.
 */
package cn.net.jalrenex.scc.system.util.security;

import java.security.SecureRandom;

public class SecurityUtil {
	private static final String DIGITS = "0123456789";
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * 字节数组转为16进制字符串,形如：8B6AC6B3
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a signed byte such as -1 into 255, so it prints as FF and
			// not as a negative number.
			builder.append(String.format("%02X", b & 0xff));
		}
		return builder.toString();
	}

	/**
	 * 16进制字符串转为字节数组
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Each two hex characters make one byte, so "8B6A" gives two bytes; with an odd length the
		// last character is ignored because length / 2 rounds down.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// For example, "8B" parses to 139, and the cast to byte stores it as -117.
			bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * 生成随机字符串
	 * 
	 * @param length
	 *            长度
	 * @param type
	 *            1:数字; 其他:数字和字母
	 */
	public static String CreateRandom(int length, int type) {
		// Type 1 draws only from the 10 digits; any other value draws from 62 characters, the
		// digits plus upper- and lowercase letters.
		String chars = type == 1 ? DIGITS : DIGITS + LETTERS;
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(chars.charAt(random.nextInt(chars.length())));
		}
		return builder.toString();
	}
}
