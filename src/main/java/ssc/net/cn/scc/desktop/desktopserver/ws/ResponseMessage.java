/*
 * Declares a public class with no fields or methods.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

public class ResponseMessage {
	
}
