/*
 * Reads one line from the socket through RequestRead, using the given session key, and parses it
 * into a Request. If no line comes back, it returns null and parses nothing.
 */
package ssc.net.cn.scc.desktop.communication;

import java.net.Socket;
import java.util.concurrent.Callable;

import ssc.net.cn.scc.desktop.communication.beans.Request;

/**
 * <b>服务端等待请求</b>,读取一行请求,流结束时返回null
 */
public class RequestAwaitCallable implements Callable<Request> {

	private final Socket socket;
	private final String deskey;

	public RequestAwaitCallable(Socket socket, String deskey) {
		this.socket = socket;
		this.deskey = deskey;
	}

	@Override
	public Request call() throws Exception {
		String line = new RequestRead(socket.getInputStream(), deskey).read();
		if (line == null) {
			return null;
		}
		return Request.toInstance(line);
	}
}
