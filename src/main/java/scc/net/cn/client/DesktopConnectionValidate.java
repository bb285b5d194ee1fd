/*
 * Checks a proxied connection before any traffic flows. It may first negotiate a session DES key,
 * then sends a connection request carrying the Desktop as XML. Only three success codes accept the
 * connection, and the negotiated key is returned by getConnectionSessionDesKey.
 */
package scc.net.cn.client;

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

class DesktopConnectionValidate implements ValidateConnection {
	private static Log log = LogFactory.getLog(DesktopConnectionValidate.class);

	private final Desktop desktop;
	/**
	 * Stays null when encryption is off, and the request is then sent with a null key.
	 */
	private String connectionSessionDesKey;

	public DesktopConnectionValidate(Desktop desktop) {
		this.desktop = desktop;
	}

	
	@Override
	public void validate(Socket connectionSocket) throws Exception {

		final int TIMEOUT = ClientApplet.requestTimeout;
		// -apply for session key
		if (ClientApplet.encrypt) {
			RequestSecurity rs = new RequestSecurity(TIMEOUT, connectionSocket,
					ClientProxyDispatch.executor);
			String publicKey = rs.requestPublicKey();
			if (publicKey != null) {
				connectionSessionDesKey = rs.requestSessionKey(publicKey);
			}
			// A missing public key skips the session-key request, and both failures end here, so
			// an encrypted connection never proceeds without a key.
			if (connectionSessionDesKey == null) {
				throw new Exception("session key request failed");
			}
		}

		// -List a desktop
		Request request = new Request();
		// Monitor mode asks for a direct desktop connection, and other modes ask for a normal one.
		if(ClientApplet.monitorDesktop){
			request.setRequestCode(ProtocolCode.REQUESTDIRECTDESKTOPCONNECTION);
		}else{
			request.setRequestCode(ProtocolCode.REQUESTDESKTOPCONNECTION);
		}
	
		request.setRequestInfo(this.desktop.toXml());

		ResponseAwaitCallable rac = new ResponseAwaitCallable(connectionSocket,
				request, connectionSessionDesKey);

		// The timeout is read at call time; if it runs out, get throws TimeoutException and
		// validate passes it on.
		final Response response = ClientProxyDispatch.executor.submit(rac)
				.get(ClientApplet.requestTimeout, TimeUnit.SECONDS);

		if (response == null) {
			throw new Exception("response error: response is null.");			
		}

		// Open and new connections are only logged, a session reconnected from earlier is reported
		// to the user, and any other code rejects the connection with its code and info.
		switch (response.getResponseCode()) {		
			case ProtocolCode.DESKTOPCONNECTIONOPEN:
				ClientLogWriter.logWriter.debug(log, "DESKTOPCONNECTIONOPEN");
				break;
			case ProtocolCode.NEWDESKTOPCONNECTIONOK:
				ClientLogWriter.logWriter.debug(log, "NEWDESKTOPCONNECTIONOK");
				break;
			case ProtocolCode.RESERVEDESKTOPCONNECTIONOK:
				ShowInfo.showMessage(ClientApplet.applet,
						"Desktop has been reconnect from previous session.!");				
				break;	
			default:
				throw new Exception("response error code:" + response.getResponseCode() + ".info:" + response.getResponseInfo());
				
		}

	}

	@Override
	public String getConnectionSessionDesKey() {
		return connectionSessionDesKey;
	}

}
