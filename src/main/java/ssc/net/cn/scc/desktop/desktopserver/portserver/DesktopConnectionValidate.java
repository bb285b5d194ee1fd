/*
 * Runs the check for one desktop connection by passing the stored connection source and desktop to
 * DesktopEventProcess.requestConnectionHandler, then reports the outcome as a Response written
 * with the session key. On success it sends the returned code. On a DesktopException it sends that
 * exception's code and message, then rethrows it so the caller also sees the failure.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import cn.net.jalrenex.proxy.ValidateConnection;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;

/**
 * 具体验证单次连接过程
 */
class DesktopConnectionValidate implements ValidateConnection {
	private static Log log = LogFactory.getLog(DesktopConnectionValidate.class);

	/** 源端连接实体*/
	private final DesktopConnectionSource connection;

	/** 桌面实体*/
	private final Desktop desktop;

	/** 加密密钥*/
	private final String userSessionDesKey;


	public DesktopConnectionValidate(DesktopConnectionSource connection, Desktop desktop, String userSessionDesKey) {
		this.connection = connection;
		this.desktop = desktop;
		this.userSessionDesKey = userSessionDesKey;
	}

	@Override
	public void validate(Socket connectionSocket) throws Exception {
		DesktopEventProcess de = new DesktopEventProcess();
		Socket localSocket = connection.getSocket();
		Response response = new Response();
		int code;
		try {
			code = de.requestConnectionHandler(connection, desktop, localSocket);
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			ServiceDelegator.writeResponse(localSocket, response, userSessionDesKey);
			throw e;
		}
		log.debug("DesktopConnectionValidate success code:" + code);
        response.setResponseCode(code);
        ServiceDelegator.writeResponse(localSocket, response,userSessionDesKey);
	}

	@Override
	public String getConnectionSessionDesKey() {
		// Returns no key; the session key given to the constructor is used only for the responses
		// written in validate.
		return null;
	}

}
