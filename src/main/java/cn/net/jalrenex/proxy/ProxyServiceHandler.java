/*
 * Runs one proxy session: builds a ProxySocket from the local socket and connection info, then
 * starts a DefaultDataProxy on it, so startProxy blocks until the relay ends. cancel closes both
 * sockets once the ProxySocket exists and does nothing before that.
 */
package cn.net.jalrenex.proxy;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executor;

public class ProxyServiceHandler implements ProxyService {

	private Socket socket;

	private DataProxy dP;

	private ProxySocket pS;

	private ConnectionInfo connectInfo;

	private final Executor executor;

	public void cancel() throws Throwable {
		if (pS != null) {
			pS.closeSocket();
		}
	}

	public ProxyServiceHandler(Executor executor) {
		this.executor = executor;
	}

	public ProxyServiceHandler() {
		this.executor = null;
	}

	public void startProxy(Socket socket, ConnectionInfo connectInfo) throws Throwable {
		this.socket = socket;
		this.connectInfo = connectInfo;
		initTransfer();
	}

	private void initTransfer() throws IOException {

		pS = ProxySocket.getProxySocket(socket, connectInfo);
		dP = DefaultDataProxy.getDefaultDataProxy(pS, this.executor);
		dP.startDataProxy();
	}

}
