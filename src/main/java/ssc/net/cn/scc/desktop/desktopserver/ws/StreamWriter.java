/*
 * Writes newline bytes to an output stream in an endless loop. It stops only when a write throws
 * an IOException, which it logs at debug level before returning.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class StreamWriter implements Runnable {

	private static Log log = LogFactory.getLog(StreamWriter.class);

	// outputStream
	OutputStream out;

	public StreamWriter(OutputStream out) {
		this.out = out;
	}

	@Override
	public void run() {

		while (true) {
			try {
				out.write("\n".getBytes());
			} catch (IOException e) {
				log.debug("StreamWriter write error" + e.getMessage());
				return;
			}
			
		}

	}

}
