/*
 * Appends each DesktopStatus, serialized as XML, as one line of the usage log file whose path is
 * GlobalEnvironment.desktopUsageLog. writeToDesktopUsageLog is the synchronized entry point: it
 * rebuilds the shared File and creates the file if absent, then append opens it in append mode,
 * writes the XML and a line break, and flushes and closes. IO errors are logged, not thrown.
 */
package ssc.net.cn.scc.desktop.desktopserver.caller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.desktopserver.portserver.GlobalEnvironment;

public class DesktopUsageLog {
	private static Log log = LogFactory.getLog(DesktopUsageLog.class);
	/**
	 * Null until createIfNotExist first runs; append depends on it being set.
	 */
	private static File logFile;
	public static void createIfNotExist() {
		logFile = new File(GlobalEnvironment.desktopUsageLog);
		try{
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
		}catch(IOException e){
			log.error("create file error:"+e.getMessage());
		}
		
		
	}
	/**
	 * Synchronized on the class so that concurrent writers do not interleave lines; a direct call
	 * to append skips both this lock and the file setup.
	 */
	public synchronized static void writeToDesktopUsageLog(DesktopStatus ds){
		createIfNotExist();
		append(ds);
	}
	
	 public static void append(DesktopStatus ds) { 
		 String 	dsXml = ds.toXml();
	        FileWriter fw = null; 
	        BufferedWriter bw = null; 
	        try { 
	            // The true argument opens the file in append mode, so earlier entries are kept.
	            fw = new FileWriter(logFile, true); 
	            bw = new BufferedWriter(fw); 
	            bw.append(dsXml); 
	            bw.newLine(); 
	        } catch (IOException e) { 
	        	log.error("write usage error."+dsXml+".error:"+e.getMessage()+e.getCause());
	            e.printStackTrace(); 
	        } finally { 
	            // Flush and close each have their own try, so a failed flush still lets close run.
	            if (bw != null) { 
	                try { 
	                    bw.flush(); 
	                } catch (IOException e) { 
	                	log.error("write usage error."+dsXml+".error:"+e.getMessage());
	                } 
	                try { 
	                    bw.close(); 
	                } catch (IOException e) { 
	                	log.error("write usage error."+dsXml+".error:"+e.getMessage());
	                } 
	            } 
	        } 
	 }


}
