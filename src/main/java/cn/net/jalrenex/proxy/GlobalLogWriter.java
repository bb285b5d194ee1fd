/*
 * Process-wide LogWriter; volatile so every thread sees a replacement.
 */
package cn.net.jalrenex.proxy;

public class GlobalLogWriter {
	
	public static volatile LogWriter logWriter = new LogWriter();

}
