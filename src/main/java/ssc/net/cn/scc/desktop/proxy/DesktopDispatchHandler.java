/*
 * Handles one user connection to the proxy. It reads requests and branches on their protocol code:
 * public key and session key exchange, acquiring a desktop from the manager, closing a desktop, or
 * opening a tunnel to a desktop. Key exchange requests loop back to read the next request on the
 * same socket. A connection request leaves the socket open, and the surrounding proxy then calls
 * getRemoteConnectInfo to connect to the verified desktop. Other requests are answered and the
 * socket is closed. Desktops handed out by the manager are recorded in a shared static registry,
 * and connect and close requests are accepted only for entries found there.
 */
package ssc.net.cn.scc.desktop.proxy;

import cn.net.jalrenex.proxy.ConnectionInfo;
import cn.net.jalrenex.proxy.Dispatch;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.SecuritySupport;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.proxy.caller.DesktopCaller;
import ssc.net.cn.scc.desktop.proxy.caller.ManagerCaller;

/**
 * Request dispatcher:
 * 1. user request flow controller
 * 2. set up the tunnel connection between a user and a target server
 */
public class DesktopDispatchHandler implements Dispatch {
	private static Log log = LogFactory.getLog(DesktopDispatchHandler.class);

	/**
	 * Set by whichever request handler ran last on this connection. getRemoteConnectInfo reads the
	 * desktop stored by the connection verification.
	 */
	private Desktop desktop;

	/**
	 * Null until the client registers a session key. After that it is used to read later requests
	 * and to write responses on this connection.
	 */
	private String userSessionDesKey;
	
	/**
	 * Kept from beforeDispatch so the validator built in getRemoteConnectInfo can answer the user
	 * on this socket.
	 */
	private Socket socket;

	/**
	 * Shared across all handlers and used by DesktopConnectionValidate to wait for desktop
	 * responses.
	 */
	static ExecutorService executor = Executors.newCachedThreadPool();

	/** 经管理端分配的桌面(桌面名,编号),连接与关闭只能指向这些桌面服务器 */
	static final Map<String, Desktop> issuedDesktops = new ConcurrentHashMap<String, Desktop>();

	/**
	 * Builds the registry key as name plus comma plus number, so name "d1" and number "3" give
	 * "d1,3". The entry must exist and its IP and port must both equal the request's values,
	 * otherwise DESKTOPOUTOFDATE is thrown.
	 */
	private static void verifyIssuedDesktop(Desktop d) throws DesktopException {
		Desktop issued = issuedDesktops.get(d.getDesktopName() + "," + d.getNumber());
		if (issued == null || !issued.getDesktopIp().equals(d.getDesktopIp())
				|| !issued.getPort().equals(d.getPort())) {
			throw new DesktopException(ProtocolCode.DESKTOPOUTOFDATE, "Desktop is not issued by the manager!");
		}
	}

	@Override
	public void afterDispatch(Socket socket) {
		if (desktop != null) {
			log.debug("proxy afterDispatch exit:" + desktop.toXml());
		} else {
			log.debug("proxy after Dispatch exit: desktop is null");
		}

	}

	/**
	 * Returns normally on every path. Errors are reported to the client as a response, then the
	 * socket is closed.
	 */
	@Override
	public void beforeDispatch(Socket socket) {
		log.debug("proxy beforeDispatch start");
		try {
			this.socket = socket;
			// A false result means the request has been fully answered and no tunnel is needed.
			boolean ifContinue = whichProcess(socket);
			if (!ifContinue) {
				ServiceDelegator.close(socket);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			Response response = new Response();
			// A DesktopException keeps its own protocol code, and any other exception maps to
			// SERVICEREQUESTFAILED. The response is encrypted with the user's key if one was
			// already registered.
			if (e instanceof DesktopException) {
				response.setResponseCode(((DesktopException) e).getCode());
			} else {
				response.setResponseCode(ProtocolCode.SERVICEREQUESTFAILED);
			}
			response.setResponseInfo(e.getMessage());
			try {
				ServiceDelegator.writeResponse(socket, response,
						userSessionDesKey);
			} catch (Exception e1) {
				log.error(e1.getMessage());
			}
			// The socket is closed even when the error response could not be written.
			ServiceDelegator.close(socket);
			return;
		}
	}

	/**
	 * Depends on doConnectionVerificationProcess having set desktop and on beforeDispatch having
	 * stored the socket. The port text must parse as an integer.
	 */
	@Override
	public ConnectionInfo getRemoteConnectInfo() {
		String desktopIp = desktop.getDesktopIp();
		int port = Integer.valueOf(desktop.getPort());
		DesktopConnectionValidate dcvalidate = new DesktopConnectionValidate(desktop,
				socket, userSessionDesKey);
		ConnectionInfo ci = new ConnectionInfo();
		ci.setRemoteAddr(desktopIp);
		ci.setRemotePort(port);
		ci.setValidate(dcvalidate);
		ci.setLocalDesKey(userSessionDesKey);
		return ci;
	}

	/**
	 * distribute request
	 * 
	 * @param socket
	 * @return whether the connection should stay open for dispatching
	 * @throws Exception
	 */
	public boolean whichProcess(Socket socket) throws Exception {
		// A null result covers a timeout, a read error and a request code of 0.
		Request request = ServiceDelegator
				.getClientRequest(socket, userSessionDesKey);

		if (request == null) {
			throw new Exception("Not right request,auto shutdown.");
		}

			// A client can send a public key request, then a session key registration, and then
			// one service request. Each read uses the current userSessionDesKey, so requests made
			// after registration are read with the new key.
			switch (request.getRequestCode()) {
			// for security
			case ProtocolCode.REQUESTPUBLICKEY:
				doPublicKeyProcess(socket, request);
				return whichProcess(socket);
 
			case ProtocolCode.REGISTERSESSIONKEYWITHPUBLICKEY:
				doDesKeyRegisterProcess(socket, request);
				return whichProcess(socket);

				// for connection (desktop is Desktop Server)
			case ProtocolCode.REQUESTDESKTOPCONNECTION:
				// Returning true keeps the socket open so the proxy can tunnel it to the verified
				// desktop.
				doConnectionVerificationProcess(socket, request);
				return true;

			case ProtocolCode.REQUESTACQUIREDESKTOPSERVICE:
				// Acquire and close are one-shot exchanges, so returning false makes
				// beforeDispatch close the socket after the reply.
				doAcquireDesktopProcess(socket, request);
				return false;

			case ProtocolCode.REQUESTDESKTOPCLOSESERVICE:
				doConnectionCloseProcess(socket, request);
				return false;

			default:
				throw new Exception("Not right request,auto shutdown.");

			}
	}

	/**
	 * session key register process
	 */
	public boolean doDesKeyRegisterProcess(Socket socket,
			Request sessionKeyRequest) throws Exception {

		if (sessionKeyRequest.getRequestCode() != ProtocolCode.REGISTERSESSIONKEYWITHPUBLICKEY) {
			throw new Exception("Not right doDesKeyRegisterProcess code");
		}
		
		// With service encryption off, the client gets PUBLICKEYUNSUPPORT and the session key
		// stays as it was.
		if(!ProxyProperties.isServiceEncrypt()) {
			Response response = new Response();
			response.setResponseCode(ProtocolCode.PUBLICKEYUNSUPPORT);
			ServiceDelegator.writeResponse(socket, response, null);
			return false;
		}

		String confidentialString = sessionKeyRequest.getRequestInfo();
		// The client sends the session key encrypted with this proxy's public key, and only the
		// private key held by KeyManager can recover it.
		userSessionDesKey = SecuritySupport.decryptWithPrivateKey(KeyManager
				.getPrivateKey(), confidentialString);

		Response response = new Response();
		response.setResponseCode(ProtocolCode.REGISTERSESSIONKEYOK);
		// The acknowledgement is written with a null key, not with the key that was just
		// registered.
		ServiceDelegator.writeResponse(socket, response, null);
		return true;
	}

	/**
	 * publicKey get process
	 */
	public boolean doPublicKeyProcess(Socket socket, Request request)
			throws Exception {

		if (request.getRequestCode() != ProtocolCode.REQUESTPUBLICKEY) {
			throw new Exception("Not right doPublicKeyProcess code");
		}
		
		Response response = new Response();
		
		if(!ProxyProperties.isServiceEncrypt()) {
			response.setResponseCode(ProtocolCode.PUBLICKEYUNSUPPORT);
			ServiceDelegator.writeResponse(socket, response, null);
			return false;
		}

		// The public key is sent as a hex string. If that encoding returns null, the client is
		// told the key is unsupported.
		String publicKey = SecuritySupport.getKeyToHexString(
				KeyManager.getPublicKey());
		if (publicKey == null) {
			response.setResponseCode(ProtocolCode.PUBLICKEYUNSUPPORT);
			ServiceDelegator.writeResponse(socket, response, null);
			return false;
		}

		
		response.setResponseCode(ProtocolCode.PUBLICKEYOK);
		response.setResponseInfo(publicKey);

		ServiceDelegator.writeResponse(socket, response, null);
		return true;

	}

	public boolean doConnectionVerificationProcess(Socket socket,
			Request request) throws DesktopException, Exception {
		if (request.getRequestCode() != ProtocolCode.REQUESTDESKTOPCONNECTION) {
			throw new Exception("Not right doPublicKeyProcess code");
		}

		desktop = Desktop.toInstance(request.getRequestInfo());
		// Name, number and IP must all be non-blank. The port is checked only in the registry
		// comparison.
		if (desktop == null || desktop.getDesktopName().trim().equals("")
				|| desktop.getNumber().trim().equals("")
				|| desktop.getDesktopIp().trim().equals("")) {
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"desktop parameters is invalid!");
		}

		verifyIssuedDesktop(desktop);
		log.debug("doConnectionVerificationProcess success:" + desktop.toXml());
		
		
		
		// No response is written here. DesktopConnectionValidate relays the desktop's answer once
		// the tunnel connection is made.
		return true;
	}

	public boolean doAcquireDesktopProcess(Socket socket, Request request)
			throws Exception {
		if (request.getRequestCode() != ProtocolCode.REQUESTACQUIREDESKTOPSERVICE) {
			throw new Exception("Not right doAcquireDesktopProcess code");
		}

		desktop = Desktop.toInstance(request.getRequestInfo());

		// An acquire request must name the application, its version, the host user and the
		// cluster.
		if (desktop == null || desktop.getAppName().trim().equals("")
				|| desktop.getAppVersion().trim().equals("")
				|| desktop.getHostUser().trim().equals("")
				|| desktop.getClusterName().trim().equals("")) {
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"desktop parameters is invalid!");
		}

		Response response = new Response();
		Desktop resultDesktop = ManagerCaller.acquireDesktop(desktop);
		// Recording the issued desktop lets later connect and close requests for it pass
		// verifyIssuedDesktop. A new issue under the same name and number replaces the old entry.
		issuedDesktops.put(resultDesktop.getDesktopName() + "," + resultDesktop.getNumber(), resultDesktop);

		response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
		response.setResponseInfo(resultDesktop.toXml());

		log.debug("doAcquireDesktopProcess success:" + response.toXml());

		ServiceDelegator.writeResponse(socket, response, userSessionDesKey);
		return true;
	}

	public boolean doConnectionCloseProcess(Socket socket, Request request)
			throws Exception {
		if (request.getRequestCode() != ProtocolCode.REQUESTDESKTOPCLOSESERVICE) {
			throw new Exception("Not right doConnectionCloseProcess code");
		}

		desktop = Desktop.toInstance(request.getRequestInfo());

		if (desktop == null || desktop.getDesktopName().trim().equals("")
				|| desktop.getNumber().trim().equals("")
				|| desktop.getDesktopIp().trim().equals("")) {
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"desktop parameters is invalid!");
		}

		// Only desktops the manager issued through this proxy can be closed, and the IP and port
		// must match the issued values.
		verifyIssuedDesktop(desktop);
		Response response = new Response();

		// The close call goes straight to the desktop server, encrypted when encryptTarget is
		// enabled, and its text is returned to the user.
		DesktopCaller dc = new DesktopCaller(desktop.getDesktopIp(), Integer
				.valueOf(desktop.getPort()), ProxyProperties.isEncryptTarget());

		String responseInfo = dc.closeDesktop(desktop);

		response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
		response.setResponseInfo(responseInfo);

		log.debug("doConnectionCloseProcess success:" + response.toXml());

		ServiceDelegator.writeResponse(socket, response, userSessionDesKey);
		return true;
	}

}
