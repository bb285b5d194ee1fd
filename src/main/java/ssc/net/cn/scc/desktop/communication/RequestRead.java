/*
 * Reads one newline-terminated UTF-8 line from a stream and, when a DES key was given, decrypts
 * it. It is the reading side of what ResponseWrite produces.
 */
package ssc.net.cn.scc.desktop.communication;

import cn.net.jalrenex.scc.system.util.security.Decrypt;
import cn.net.jalrenex.scc.system.util.security.des.DesMaker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>请求读取流</b>
 */
public class RequestRead {
	
	private static Log log=LogFactory.getLog(RequestRead.class);
	
	private final InputStream in;
	private final Decrypt decrypt;

	public RequestRead(InputStream in) {
		this.in = in;
		decrypt=null;
	}
	
	/**
	 * A null deskey leaves decrypt null, so read returns the text unchanged.
	 */
	public RequestRead(InputStream in,String deskey) throws Exception {
		this.in = in;
		if(deskey!=null){
			decrypt=DesMaker.getDesDecrypt();
			decrypt.initKey(deskey);
		}else{
			decrypt=null;
		}
	}
	
	public String read() throws Exception{
		BufferedReader bufferReader = null;
		try {
			bufferReader = new BufferedReader(
					new InputStreamReader(in, ProtocolMessage.BYTECODE));
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		// Reads exactly one line. A null at end of stream skips decryption and is returned as is.
		String line=bufferReader.readLine();
		if(decrypt!=null && line!=null){
			line = decrypt.decrypt(line);
		}
		log.debug(line);
		return line;
	}
}
