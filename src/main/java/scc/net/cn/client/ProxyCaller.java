package scc.net.cn.client;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.RequestSecurity;
import ssc.net.cn.scc.desktop.communication.ResponseAwaitCallable;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

/**
 * 
 * Proxy communication.<br/>
 * 
 */
public class ProxyCaller {
	private static Log log = LogFactory.getLog(ProxyCaller.class);
	private final int desktopPort;
	private final String desktopIp;
	private final boolean ifSecurity;

	/**
	 * Read once when the class loads; later changes to requestTimeout do not affect this class.
	 */
	private static final int TIMEOUT = ClientApplet.requestTimeout; // seconds
	/**
	 * One cached pool shared by all callers for key exchange and response waits.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool();

	/**
	 * 
	 * @param desktopIp
	 * @param desktopPort
	 * @param ifSecurity
	 */
	public ProxyCaller(String desktopIp, int desktopPort, boolean ifSecurity) {
		this.desktopIp = desktopIp;
		this.desktopPort = desktopPort;

		this.ifSecurity = ifSecurity;
	}

    /**
     * Commit a acquireDesktop request to the proxy.
     * @param desktop the instance of Desktop
     * @return the Response
     * @throws Exception
     */
	public Response acquireDesktop(Desktop desktop) throws Exception {
		return serviceCall(desktop, ProtocolCode.REQUESTACQUIREDESKTOPSERVICE);
	}


    /**
     * Commit a closeDesktop request to the proxy.
     * @param desktop the instance of Desktop
     * @return the Response
     * @throws Exception
     */
	public Response closeDesktop(Desktop desktop) throws Exception {
		return serviceCall(desktop, ProtocolCode.REQUESTDESKTOPCLOSESERVICE);
	}
	


    /**
     * Commit a request to the proxy.
     * @param desktop the instance of Desktop
     * @param requestCode the request code
     * @return the Response
     * @throws Exception
     */
	public Response serviceCall(Desktop desktop, int requestCode)
			throws Exception {

		// Each call opens a new socket and sends one request over it.
		Socket socket = null;
		try {
			socket = new Socket(desktopIp, desktopPort);

			String sessionKey = null;
			// With security on, the request fails unless both a public key and a session key are
			// obtained.
			if (ifSecurity) {
				// -apply for session key
				RequestSecurity rs = new RequestSecurity(TIMEOUT, socket,
						executor);
				String publicKey = rs.requestPublicKey();
				if (publicKey != null) {
					sessionKey = rs.requestSessionKey(publicKey);
				}
				if (sessionKey == null) {
					throw new Exception("session key request failed");
				}
			}
			// -send the request
			Request request = new Request();
			request.setRequestCode(requestCode);
			// The desktop must be non-null, or toXml throws NullPointerException.
			request.setRequestInfo(desktop.toXml());

			ResponseAwaitCallable rac = new ResponseAwaitCallable(socket,
					request, sessionKey);

			// Waits up to TIMEOUT seconds; a TimeoutException propagates, and the finally block
			// still closes the socket.
			Response response = executor.submit(rac).get(TIMEOUT,
					TimeUnit.SECONDS);
			if (response == null) {
				throw new Exception(requestCode+" response is null");
			}
			return response;
		} finally {
			// The socket stays null if connecting failed, so there is nothing to close.
			if (socket != null && socket.isConnected()) {

				try {
					socket.close();
				} catch (IOException e) {
					// Close errors are only logged, so they never replace the returned response or
					// a pending exception.
					log.error("socket close error");
				}
			}
		}

	}

}
