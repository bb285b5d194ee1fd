/*
 * Supplies the hooks the local proxy calls. beforeDispatch makes sure a Desktop is known,
 * acquiring one from the server the first time and caching it in GlobalDesktop.
 * getRemoteConnectInfo then names the remote end and attaches a validator for that Desktop.
 */
package scc.net.cn.client;

import cn.net.jalrenex.proxy.ConnectionInfo;
import cn.net.jalrenex.proxy.Dispatch;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

public class ClientProxyDispatch implements Dispatch {

	private static Log log = LogFactory.getLog(ClientProxyDispatch.class);

	/**
	 * Set in beforeDispatch and handed to the validator, so beforeDispatch must run on this
	 * instance before getRemoteConnectInfo.
	 */
	Desktop desktop;
	/**
	 * A single thread shared with DesktopConnectionValidate, so their response waits run one at a
	 * time.
	 */
	static ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public void afterDispatch(Socket socket) {
	}

	private void acquireDesktop() throws Exception {
		Desktop desktopApplet = ClientApplet.getDesktopFromParameter();
		ProxyCaller proxyCaller = new ProxyCaller(ClientApplet.connectAddr,
				ClientApplet.connectPort, ClientApplet.encrypt);

		Response response = proxyCaller.acquireDesktop(desktopApplet);
		// Only the OK code is accepted, and its info is parsed into the Desktop that later
		// connections reuse; any other code throws with its code and info.
		if (response.getResponseCode() == ProtocolCode.DESKTOP_REPSONSE_OK_CODE) {

			desktop = Desktop.toInstance(response.getResponseInfo());
			GlobalDesktop.setDesktop(desktop);
		} else {
			throw new Exception("response code error :"
					+ response.getResponseCode() + ".info:"
					+ response.getResponseInfo());
		}

	}

	@Override
	public void beforeDispatch(Socket socket) {
		try {
			if (GlobalDesktop.getDesktop() == null) {
				acquireDesktop();
			} else {
				desktop = GlobalDesktop.getDesktop();
			}

		} catch (Exception e) {
			// A failed acquisition is shown and the client socket is closed instead of an
			// exception being passed on.
			ClientLogWriter.logWriter.error(log,
					"Acquire a desktop error:" + e.getMessage());
			try {
				socket.close();
			} catch (IOException e1) {
			}
		}
	}


	@Override
	public ConnectionInfo getRemoteConnectInfo() {
		String desktopIp = ClientApplet.connectAddr;
		int port = ClientApplet.connectPort;

		// The default target is the configured server; with directDesktop it is the desktop's own
		// address and port, which needs GlobalDesktop to be set.
		if (ClientApplet.directDesktop) {	
			desktopIp = GlobalDesktop.getDesktop().getDesktopIp();
			port = Integer.valueOf(GlobalDesktop.getDesktop().getPort());
		}
		DesktopConnectionValidate dcv = new DesktopConnectionValidate(desktop);
		ConnectionInfo ci = new ConnectionInfo();
		ci.setRemoteAddr(desktopIp);
		ci.setRemotePort(port);
		ci.setValidate(dcv);
		ci.setLocalDesKey(null);
		return ci;
	}

}
