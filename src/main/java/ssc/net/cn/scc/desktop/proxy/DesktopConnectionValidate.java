/*
 * Validates a freshly opened connection to a desktop server before the tunnel starts. When target
 * encryption is enabled, it first negotiates a session key with the desktop. It then sends the
 * connection request carrying the desktop description and waits for the answer on the shared
 * dispatch executor. Finally it relays that answer to the user's socket under the user's own
 * session key. The negotiated key stays available afterwards for the tunnel.
 */
package ssc.net.cn.scc.desktop.proxy;

import cn.net.jalrenex.proxy.ValidateConnection;

import java.net.Socket;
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
 * Initial connection validation against the target desktop.
 */
class DesktopConnectionValidate implements ValidateConnection {
	private static Log log = LogFactory
			.getLog(DesktopConnectionValidate.class);

	private final Desktop desktop;
	private String connectSessionDesKey;
	private final Socket localSocket;
	private final String userSessionDesKey;

	public DesktopConnectionValidate(Desktop desktop, Socket localSocket,
			String userSessionDesKey) {
		this.desktop = desktop;
		this.localSocket = localSocket;
		this.userSessionDesKey = userSessionDesKey;
	}

	/**
	 * Any exception thrown here, including a timeout, aborts the validation of the target
	 * connection.
	 */
	@Override
	public void validate(Socket connectionSocket) throws Exception {
		// Both the public key fetch and the session key request must succeed. A null public key
		// skips the second step and ends in the exception below.
		if (ProxyProperties.isEncryptTarget()) {
			RequestSecurity rs = new RequestSecurity(ProxyProperties
					.getRequestTimeout(), connectionSocket, DesktopDispatchHandler.executor);
			String publicKey = rs.requestPublicKey();
			if (publicKey != null) {
				connectSessionDesKey = rs.requestSessionKey(publicKey);
			}
			if (connectSessionDesKey == null) {
				throw new Exception("session key request failed");
			}
		}

		Request request = new Request();
		request.setRequestCode(ProtocolCode.REQUESTDESKTOPCONNECTION);
		request.setRequestInfo(desktop.toXml());
		
		// When target encryption is off, connectSessionDesKey is still null here, and the request
		// is sent with a null key.
		ResponseAwaitCallable rac = new ResponseAwaitCallable(connectionSocket,
				request, connectSessionDesKey);
		// Blocks for at most request_timeout seconds. If no answer arrives in time, the wait
		// throws TimeoutException and nothing is written to the user.
		Response response = DesktopDispatchHandler.executor.submit(rac).get(
				ProxyProperties.getRequestTimeout(), TimeUnit.SECONDS);

		log.debug("proxy validate success,reponse:"+response.toXml());
		// The user receives the desktop's own response, encrypted with the key the user registered
		// with the proxy.
		ServiceDelegator.writeResponse(localSocket, response, userSessionDesKey);
	}

	/**
	 * This is null before validate runs, and stays null when target encryption is disabled.
	 */
	@Override
	public String getConnectionSessionDesKey() {
		return connectSessionDesKey;
	}

	

}
