/*
 * Sends one coded request about a desktop to a desktop machine over a new socket and returns the
 * reply text. serviceCall connects, optionally gets a public key and then a session key through
 * RequestSecurity, and sends the desktop's XML. It then waits on a shared pool for the reply, for
 * at most TIMEOUT seconds. A reply without the OK code becomes an exception carrying its info, and
 * the socket is closed on every path.
 */
package ssc.net.cn.scc.desktop.proxy.caller;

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
import ssc.net.cn.scc.desktop.proxy.ProxyProperties;

public class DesktopCaller {

	private static Log log = LogFactory.getLog(DesktopCaller.class);
	private final int desktopPort;
	private final String desktopIp;
	private final boolean ifSecurity;
	/**
	 * Read once at class load; used for the key exchange and as the reply wait in seconds.
	 */
	private static final int TIMEOUT = ProxyProperties.getRequestTimeout();
	/**
	 * Static, so one pool serves every caller; it starts a new thread whenever none is idle.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool();

	public DesktopCaller(String desktopIp, int desktopPort, boolean ifSecurity) {
		this.desktopIp = desktopIp;
		this.desktopPort = desktopPort;
		this.ifSecurity = ifSecurity;
	}

	/**
	 * close desktop machine
	 * 
	 * @throws Exception
	 */
	public String closeDesktop(Desktop desktop) throws Exception {
		// Returns the reply info on success; failures come back as exceptions from serviceCall.
		String responseInfo = serviceCall(desktop, ProtocolCode.REQUESTDESKTOPCLOSESERVICE);
		return responseInfo;
	}

	public String serviceCall(Desktop desktop, int requestCode) throws Exception {
		Socket socket = null;
		try {
			// The constructor connects at once; if it throws, socket stays null and the finally
			// block skips closing.
			socket = new Socket(this.desktopIp, this.desktopPort);
			String sessionKey = null;
			if (ifSecurity) {
				RequestSecurity rs = new RequestSecurity(TIMEOUT, socket,
						executor);
				String publicKey = rs.requestPublicKey();
				if (publicKey != null) {
					sessionKey = rs.requestSessionKey(publicKey);
				}
				// Catches both a missing public key and a failed session key request, so secure
				// mode never falls back to plain sending.
				if (sessionKey == null) {
					throw new Exception("session key request failed");
				}
			}
			// keep session transmit with session key if it is
			// security
			Request request = new Request();
			request.setRequestCode(requestCode);
			request.setRequestInfo(desktop.toXml());
			ResponseAwaitCallable rac = new ResponseAwaitCallable(socket,
					request, sessionKey);
			// After TIMEOUT seconds get throws TimeoutException, and the finally block still
			// closes the socket.
			Response response = executor.submit(rac).get(
					TIMEOUT, TimeUnit.SECONDS);
			// any response code other than 220 is a failure
			if (response.getResponseCode() != ProtocolCode.DESKTOP_REPSONSE_OK_CODE) {
				throw new Exception(response.getResponseInfo());
			}
			return response.getResponseInfo();
		} finally {
			if (socket != null && socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					log.error("socket close error");
				}
			}
		}
	}

}
