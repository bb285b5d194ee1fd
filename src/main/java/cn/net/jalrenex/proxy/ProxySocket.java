/*
 * Pairs a local socket with the remote socket that a ConnectionInfo describes, and exposes the
 * keys and the local bytes read beforehand that the relay needs. getRemoteSocket returns null
 * until openRemoteSocket runs. That method reuses a supplied remote socket or connects a new one,
 * then runs the optional validator over it. closeSocket shuts both sides and may be called
 * repeatedly.
 */
package cn.net.jalrenex.proxy;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProxySocket {

	private Socket remoteSocket;

	private Socket localSocket;

	private ConnectionInfo connectionInfo;

	private static Log log = LogFactory.getLog(ProxySocket.class);

	public static ProxySocket getProxySocket(Socket localSocket, ConnectionInfo connectionInfo) {

		ProxySocket ps = new ProxySocket();
		ps.localSocket = localSocket;
		ps.connectionInfo = connectionInfo;
		return ps;
	}

	public BytesBuffer getLocalByteBuffer() {
		return connectionInfo.getInitedlocalBuffer();
	}

	public String getLocalDesKey() {

		return connectionInfo.getLocalDesKey();
	}

	/**
	 * An explicit remoteDesKey wins; otherwise the validator's session key is used, read after
	 * validation because DefaultDataProxy.init opens the remote socket first. Null from both means
	 * the remote side is not encrypted.
	 */
	public String getRemoteDesKey() {

		if (connectionInfo.getRemoteDesKey() != null) {
			return connectionInfo.getRemoteDesKey();
		}

		if (connectionInfo.getValidate() == null) {
			return null;
		}

		return connectionInfo.getValidate().getConnectionSessionDesKey();
	}

	public Socket getRemoteSocket() {
		return remoteSocket;
	}

	public void setRemoteSocket(Socket remoteSocket) {
		this.remoteSocket = remoteSocket;
	}

	public Socket getLocalSocket() {
		return localSocket;
	}

	public void setLocalSocket(Socket localSocket) {
		this.localSocket = localSocket;
	}

	public void openRemoteSocket() throws IOException {

		if (connectionInfo == null) {
			throw new IOException("can't openRemoteSocket,because connectionInfo is null");
		}

		this.remoteSocket = connectionInfo.getRemoteSocket();
		// Connects only when no open remote socket was supplied; the Socket constructor blocks
		// until connected or throws.
		if (this.remoteSocket == null) {
			this.remoteSocket = new Socket(connectionInfo.getRemoteAddr(), connectionInfo
					.getRemotePort());
		}

		// 连接验证
		validate();

		GlobalLogWriter.logWriter.debug(log, "openRemoteSocket() transfer to addr:"
					+ connectionInfo.getRemoteAddr() + ". transfer to port:"
					+ connectionInfo.getRemotePort());
	}

	private void validate() throws IOException {

		try {
			GlobalLogWriter.logWriter.debug(log, "validate start");
			if (connectionInfo.getValidate() != null)
				connectionInfo.getValidate().validate(remoteSocket);
		} catch (Exception e) {
			e.printStackTrace();
			log.debug(e);
			throw new IOException(e.getMessage());
		}
	}

	public void closeSocket() {
		// Each side is closed only when present and still open, so repeated calls from both copy
		// tasks and startDataProxy skip it; waiters on each socket's monitor are woken in finally
		// even if close fails.
		if (localSocket != null && !localSocket.isClosed()) {
			try {
				localSocket.close();
			} catch (IOException e) {
				GlobalLogWriter.logWriter.debug(log, "local port:" + localSocket.getLocalPort()
							+ ".local addr:" + localSocket.getLocalSocketAddress() + " error."
							+ e.getMessage());
			} finally {
				synchronized (localSocket) {
					localSocket.notifyAll();
				}
			}
			GlobalLogWriter.logWriter.debug(log, "local port:" + localSocket.getLocalPort()
						+ ".local addr:" + localSocket.getLocalSocketAddress() + " close.");
		}

		if (remoteSocket != null && !remoteSocket.isClosed()) {
			try {
				remoteSocket.close();
			} catch (IOException e) {
				GlobalLogWriter.logWriter.debug(log, "remote port:" + remoteSocket.getPort()
							+ "remote addr" + remoteSocket.getRemoteSocketAddress() + " error."
							+ e.getMessage());
			} finally {
				synchronized (remoteSocket) {
					remoteSocket.notifyAll();
				}
			}
			GlobalLogWriter.logWriter.debug(log, "remote port:" + remoteSocket.getPort()
						+ "remote addr" + remoteSocket.getRemoteSocketAddress() + " close.");
		}
	}

}
