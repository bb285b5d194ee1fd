/*
 * Test client that speaks the line protocol over one socket. When encrypt is set, the constructor
 * first runs the public-key and session-key exchange. call sends one request and waits for its
 * response. readRelayed then reads the raw bytes that follow on the same socket, through a DES
 * stream when a session key exists.
 */
package ssc.net.cn.scc.desktop;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;

import cn.net.jalrenex.scc.system.util.security.des.DesStream;
import ssc.net.cn.scc.desktop.communication.RequestSecurity;
import ssc.net.cn.scc.desktop.communication.ResponseAwaitCallable;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;

/**
 * 测试用行协议客户端:可先交换会话密钥(1006/1007),再发送一行请求,读取其后转发的数据
 */
public class LineClient implements AutoCloseable {
	private final Socket socket;
	private final String desKey;

	public LineClient(int port, boolean encrypt) throws Exception {
		socket = new Socket("127.0.0.1", port);
		String key = null;
		if (encrypt) {
			// Uses a 30 s timeout. The public key returned by the first step is passed straight
			// into the session-key request.
			RequestSecurity rs = new RequestSecurity(30, socket, null);
			key = rs.requestSessionKey(rs.requestPublicKey());
		}
		// desKey stays null when encryption is off, and every later read and call is then plain.
		desKey = key;
	}

	public Response call(int code, String info) throws Exception {
		Request request = new Request();
		request.setRequestCode(code);
		request.setRequestInfo(info);
		return new ResponseAwaitCallable(socket, request, desKey).call();
	}

	/** 读取转发的前n个字节(加密时为DES/CTR流) */
	public String readRelayed(int n) throws Exception {
		InputStream in = socket.getInputStream();
		// Wraps the raw input in a new cipher stream built from the session key's bytes.
		if (desKey != null) {
			in = new DesStream(desKey.getBytes()).getCipherInputStream(in);
		}
		byte[] bytes = new byte[n];
		// Blocks until exactly n bytes have arrived.
		new DataInputStream(in).readFully(bytes);
		return new String(bytes, "US-ASCII");
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
