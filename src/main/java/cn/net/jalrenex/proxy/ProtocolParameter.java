/*
 * Holds the protocol's character encoding name for shared use.
 */
package cn.net.jalrenex.proxy;

/***
 * 协议参数
 *
 */
public class ProtocolParameter {
	
	public static final String ENCODING = "UTF-8";
	
}
