/*
 * Loads a log4j properties file through setLogFile. The static helpers forward a message to
 * whichever commons-logging Log the caller passes in.
 */
package ssc.net.cn.scc.desktop.manager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * log日志类
 * 
 *
 */
public class LogWriter {
		
	private static Log log = LogFactory.getLog(LogWriter.class);
	
	static public void setLogFile(String file) {
	    PropertyConfigurator.configure(file);
	    log.debug("setLogFile:" + file);
	}
	
	/**
	 * This logs through the caller's Log, not this class's own field, so the output carries the
	 * caller's category.
	 */
	public static void debug(Log log,String msg) {
	    log.debug(msg);
	}
	
	public static void warn(Log log ,String msg){
	    log.warn(msg);
	}
	
	public static void error(Log log ,String msg){
	    log.error(msg);
	}
}
