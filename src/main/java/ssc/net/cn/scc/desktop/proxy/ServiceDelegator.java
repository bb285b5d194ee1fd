/*
 * Reads a client request from a socket with a timeout and writes responses encrypted with an
 * optional key. Reads run on a cached thread pool and wait for a bounded result. Failed reads are
 * logged and reported as null. close shuts a socket while ignoring null, closed and failing
 * sockets.
 */
package ssc.net.cn.scc.desktop.proxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.RequestAwaitCallable;
import ssc.net.cn.scc.desktop.communication.ResponseWrite;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

/**
 * Delegator of services: reading requests and writing responses.
 */
public class ServiceDelegator {
	private static Log log = LogFactory.getLog(ServiceDelegator.class);
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Read once when the class loads, so reLoadProperties does not change this timeout.
	 */
	private static final int TIMEOUT = ProxyProperties.getRequestTimeout();

	/**
	 * Runs the read on the pool and waits up to TIMEOUT seconds. A timeout, read failure, null
	 * request or request code 0 is logged and returns null, and DesktopDispatchHandler treats null
	 * as a bad request.
	 */
	public static Request getClientRequest(Socket socket, String deskkey) {
		RequestAwaitCallable task = null;
		try {
			task = new RequestAwaitCallable(socket, deskkey);
			Future<Request> future = executor.submit(task);
			Request request = future.get(TIMEOUT, TimeUnit.SECONDS);

			if (request == null || request.getRequestCode() == 0) {
				log.warn("filterRequest is null");
				throw new DesktopException(
						ProtocolCode.SERVICEREQUESTFAILED,
						"Protocol error");
			}

			return request;
		} catch (Exception e) {
			log.warn(e.getMessage());
		}

		return null;
	}

	/**
	 * Serialises the response to XML and writes it via ResponseWrite. DesktopDispatchHandler
	 * passes a null key for key-exchange replies and the user's session key otherwise.
	 */
	public static void writeResponse(Socket socket, Response response,
			String deskey) throws Exception {
		OutputStream out = socket.getOutputStream();
		ResponseWrite rw = new ResponseWrite(out, deskey);
		rw.write(response.toXml());

	}

	/**
	 * Same as the other overload, but writes an already serialised message.
	 */
	public static void writeResponse(Socket socket, String responseMsg,
			String deskey) throws Exception {
		OutputStream out = socket.getOutputStream();
		ResponseWrite rw = new ResponseWrite(out, deskey);
		rw.write(responseMsg);

	}

	/**
	 * A null or already-closed socket is skipped, and an IOException on close is only logged at
	 * debug level.
	 */
	public static void close(Socket socket) {
		try {
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			log.debug(e);
		}
	}

}
