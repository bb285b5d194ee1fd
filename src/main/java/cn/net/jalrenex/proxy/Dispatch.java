/*
 * Per-connection hook: prepares the accepted local socket, supplies the remote connection details,
 * then runs after the local socket closes.
 */
package cn.net.jalrenex.proxy;

import java.net.Socket;

/**
 * 根据监听的socket获取代理的socket
 */
public interface Dispatch {

	/***
	 * 代理的socket获取之前,先执行该方法,可以对本地监听的socket进行一些处理
	 * @param socket
	 */
	public void beforeDispatch(Socket socket);

	public ConnectionInfo getRemoteConnectInfo();

	/****
	 * 代理结束、本地监听的socket关闭之后,执行该方法
	 * @param socket
	 */
	public void afterDispatch(Socket socket);

}
