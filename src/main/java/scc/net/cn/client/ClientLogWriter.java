/*
 * Sends proxy-library log calls to commons-logging; the static block installs the one instance as
 * GlobalLogWriter.logWriter when this class initializes.
 */
package scc.net.cn.client;

import cn.net.jalrenex.proxy.GlobalLogWriter;
import cn.net.jalrenex.proxy.LogWriter;

import org.apache.commons.logging.Log;

/**
 * 
 * log implement.<br/>
 * 
 */
public class ClientLogWriter extends LogWriter {

	
	public static LogWriter logWriter = new ClientLogWriter();


	/**
	 * @see cn.net.jalrenex.proxy.LogWriter#debug
	 */
	@Override
	public void debug(Log log, Object msg) {
		log.debug(msg);
	}

	/**
	 * @see cn.net.jalrenex.proxy.LogWriter#error
	 */
	@Override
	public void error(Log log, Object msg) {
		log.error(msg);
		// Every error also opens a dialog owned by ClientApplet.applet, which stays null until
		// init sets it.
		ShowInfo.showError(ClientApplet.applet, msg);

		
	}

	/**
	 * @see cn.net.jalrenex.proxy.LogWriter#warn
	 */
	@Override
	public void warn(Log log, Object msg) {
		log.warn(msg);

	}
	
	static {		
		GlobalLogWriter.logWriter=logWriter;		
	}

}
