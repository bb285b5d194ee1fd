/*
 * Forwards debug, error and warn messages unchanged to the given Commons Logging Log.
 */
package cn.net.jalrenex.proxy;

import org.apache.commons.logging.Log;

/***
 * 日志输出
 *
 */
public class LogWriter {
	
	public void debug(Log log,Object o){
		log.debug(o);
	}
	
	public void error(Log log,Object o){
		log.error(o);
	}
	
	public void warn(Log log,Object o){
		log.warn(o);
	}

}
