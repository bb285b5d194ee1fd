/*
 * Writes each message as one UTF-8 line to a stream, DES-encrypting it when a key was given. It is
 * the writing side that RequestRead reads back.
 */
package ssc.net.cn.scc.desktop.communication;

import cn.net.jalrenex.proxy.GlobalLogWriter;
import cn.net.jalrenex.scc.system.util.security.Encrypt;
import cn.net.jalrenex.scc.system.util.security.des.DesMaker;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>响应输出流</b>
 */
public class ResponseWrite {

	private static Log log = LogFactory.getLog(ResponseWrite.class);
	private final OutputStream out;
	private final Encrypt encrypt;

	public ResponseWrite(OutputStream out) {
		this.out = out;
		encrypt = null;
	}

	public ResponseWrite(OutputStream out, String deskey) throws Exception {
		this.out = out;
		if (deskey != null) {
			encrypt = DesMaker.getDesEncrypt();
			encrypt.initKey(deskey);
		} else {
			encrypt = null;
		}
	}

	public void write(String msg) throws Exception {
		try {

			// 传输的字节必须是UTF-8的编码，要以换行符作为结尾
			String line = msg + "\n";
			GlobalLogWriter.logWriter.debug(log,line);
			if (encrypt != null && line != null) {
				// Encrypts msg without its newline and appends the newline afterwards, so the
				// ciphertext stays on a single line for readLine. The debug log above records the
				// plaintext.
				line = encrypt.encrypt(msg) + "\n";
			}
			out.write(line.getBytes(ProtocolMessage.BYTECODE));
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
	}

}
