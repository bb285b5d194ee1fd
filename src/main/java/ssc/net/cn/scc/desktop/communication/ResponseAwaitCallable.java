/*
 * Sends at most one request line over a socket, then reads one response line and parses it into a
 * Response. It runs as a Callable so callers can bound the wait. Constructors taking an address
 * and port open a new socket, while those taking a Socket reuse the caller's connection. Without a
 * request, it only waits for a message the server sends first. A non-null deskey makes both
 * directions DES-encrypted, and cancel closes the socket to stop a pending call.
 */
package ssc.net.cn.scc.desktop.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;

/**
 * <b>接受请求监听</b>
 */
public class ResponseAwaitCallable implements Callable<Response> {

	private final Socket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private final Request request;
	private final String deskey;

	private static Log log = LogFactory.getLog(ResponseAwaitCallable.class);

	/**
	 * 请求响应等待
	 * 
	 * @param address
	 * @param port
	 * @param request
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public ResponseAwaitCallable(String address, int port, Request request)
			throws UnknownHostException, IOException {
		// Opens the connection at construction, so connection errors surface here rather than in
		// call.
		socket = new Socket(address, port);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		this.request = request;
		this.deskey = null;
	}

	/**
	 * 请求响应等待
	 * 
	 * @param address
	 * @param port
	 * @param request
	 * @param deskey
	 *            (des秘钥用于解密文本)
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public ResponseAwaitCallable(String address, int port, Request request,
			String deskey) throws UnknownHostException, IOException {
		socket = new Socket(address, port);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		this.request = request;
		this.deskey = deskey;
	}

	/**
	 * 请求响应等待
	 * 
	 * @param socket
	 *            (从外部传入socket， 这样允许socket保持连接)
	 * @param request
	 * @throws IOException
	 */
	public ResponseAwaitCallable(Socket socket, Request request)
			throws IOException {
		// The socket stays with the caller: call closes neither the socket nor its streams.
		this.socket = socket;
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		this.request = request;
		this.deskey = null;
	}

	/**
	 * 请求响应等待
	 * 
	 * @param socket
	 *            (从外部传入socket， 这样允许socket保持连接)
	 * @param request
	 * @param deskey
	 *            (des秘钥用于解密文本)
	 * @throws IOException
	 */
	public ResponseAwaitCallable(Socket socket, Request request, String deskey)
			throws IOException {
		this.socket = socket;
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		this.request = request;
		this.deskey = deskey;
	}

	/**
	 * 服务器响应等待
	 * 
	 * @param socket
	 *            (服务器回调从外部传入socket， 这样允许socket保持连接)
	 * @throws IOException
	 */
	public ResponseAwaitCallable(Socket socket) throws IOException {
		this.socket = socket;
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		this.request = null;
		this.deskey = null;
	}

	/**
	 * 服务器响应等待
	 * 
	 * @param socket
	 *            (从外部传入socket， 这样允许socket保持连接)
	 * @param deskey
	 *            (des秘钥用于解密文本)
	 * @throws IOException
	 */
	public ResponseAwaitCallable(Socket socket, String deskey)
			throws IOException {
		this.socket = socket;
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		this.request = null;
		this.deskey = deskey;
	}

	/**
	 * 取消回调任务
	 */
	public void cancel() {
		// Acts only on an open socket, so a second call does nothing. Closing the socket first
		// unblocks a read in call. Each close error is logged at debug level and swallowed.
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				log.debug(e.getMessage());
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					log.debug(e.getMessage());
				}
			}
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					log.debug(e.getMessage());
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Response call() throws Exception {
		// 发送请求
		if (request != null) {
			// The request is serialized with toXml and written as one line, encrypted with deskey
			// when it is set.
			ResponseWrite rw = new ResponseWrite(outputStream, deskey);
			rw.write(request.toXml());
		}
		// 接受回应
		RequestRead rr = new RequestRead(inputStream, deskey);
		// Blocks until one line arrives. A null here means the peer closed the stream before
		// replying.
		String responseMessage = rr.read();
		// 如果回应消息为空
		if (responseMessage == null) {
			return null;
		}
		Response response = Response.toInstance(responseMessage);
		return response;
	}
}
