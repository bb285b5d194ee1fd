/*
 * Reads a process stream line by line as a Callable and returns all of it as one string once the
 * stream ends. Each line is logged at debug level and appended after a newline, so lines "a" and
 * "b" yield "\na\nb", and an empty stream yields "".
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 线程调用
 */
class StreamGobbler implements Callable<String> {

	private static Log log = LogFactory.getLog(StreamGobbler.class);

	// type
	String type;

	// inputStream,outputStream,message
	InputStream is;
	OutputStream out;

	String message;

	StreamGobbler(OutputStream out, final InputStream is, String type) {
		this.is = is;
		this.out = out;
		this.type = type;
		message = "";
	}

	@Override
	public String call() throws Exception {
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		log.debug("create " + type + " BufferedReader success");

		String line = "";
		// readLine blocks until a full line or end of stream arrives, so call returns only after
		// the other side closes the stream.
		while ((line = br.readLine()) != null) {
			log.debug("Runtime's print: " + line);
			// 追加内容到字串
			message += "\n" + line;
		}
		
		return message;
	}
}
