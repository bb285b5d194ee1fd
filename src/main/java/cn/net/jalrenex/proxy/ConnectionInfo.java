/*
 * Holds what is needed to reach and talk to one remote endpoint: an address and port or an already
 * open socket, a DES key for each direction, an optional validator, and local bytes already read.
 * ProxySocket reads these fields when it opens the remote side, and DefaultDataProxy reads them
 * when it wraps the streams.
 */
package cn.net.jalrenex.proxy;

import java.net.Socket;

public class ConnectionInfo {

	// 通信数据以该key进行加密
	private String localDesKey;

	// 远程传输过来的数据以该key加密,如果该值为空,
	// 将采用validate对象返回的key
	private String remoteDesKey;
	

	// 远程地址
	private String remoteAddr;

	// 远程端口
	private int remotePort;

	// 远程socket
	private Socket remoteSocket;

	// 连接验证对象
	private ValidateConnection validate;

	// 已读取的本地数据,打开远程连接后先写入远程
	private BytesBuffer initedlocalBuffer;

	/**
	 * Bytes held here go to the remote stream before any relaying starts; null or zero length
	 * means nothing extra is sent.
	 */
	public BytesBuffer getInitedlocalBuffer() {
		return initedlocalBuffer;
	}

	public void setInitedlocalBuffer(BytesBuffer initedlocalBuffer) {
		this.initedlocalBuffer = initedlocalBuffer;
	}

	public String getRemoteDesKey() {
		return remoteDesKey;
	}

	public void setRemoteDesKey(String remoteDesKey) {
		this.remoteDesKey = remoteDesKey;
	}

	public String getLocalDesKey() {
		return localDesKey;
	}

	public void setLocalDesKey(String localDesKey) {
		this.localDesKey = localDesKey;
	}

	public ValidateConnection getValidate() {
		return validate;
	}

	public void setValidate(ValidateConnection validate) {
		this.validate = validate;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public Socket getRemoteSocket() {
		return remoteSocket;
	}

	public void setRemoteSocket(Socket remoteSocket) {
		this.remoteSocket = remoteSocket;
	}

}
