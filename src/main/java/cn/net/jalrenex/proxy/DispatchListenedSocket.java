/*
 * Handles one accepted local socket on a pool thread. It creates a fresh Dispatch of the
 * configured class, lets it inspect the socket, then runs ProxyServiceHandler until the relay
 * ends. Handlers sit in a shared static set while run is in progress. In every case the local
 * socket is closed, afterDispatch runs if the Dispatch was created, and the handler leaves the
 * set.
 */
package cn.net.jalrenex.proxy;

import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DispatchListenedSocket implements Runnable {

	private static Log log = LogFactory.getLog(DispatchListenedSocket.class);

	private final Executor disPatchExecutor;
	
	//监听的socket
	private final Socket localSocket;
	
	private final Class<? extends Dispatch> classType;
	
	private static final Set<DispatchListenedSocket> SOCKETSET = ConcurrentHashMap.newKeySet();

	public static Set<DispatchListenedSocket> getSocketSet() {
		return SOCKETSET;
	}
	
	Dispatch dP;
	
	ProxyService service;
	
	public DispatchListenedSocket(Executor disPatchExecutor, Socket localSocket,
								  Class<? extends Dispatch> classType) {
		this.disPatchExecutor = disPatchExecutor;
		this.localSocket = localSocket;
		this.classType = classType;
	}

	/**
	 * A second call does nothing because a closed socket is skipped; threads waiting on the
	 * socket's monitor are woken even if close fails.
	 */
	public void cancel() {
		if (localSocket != null && !localSocket.isClosed()) {
			try {
				localSocket.close();
			} catch (IOException e) {
				log.debug(e.getMessage());
			} finally {
				synchronized (localSocket) {
					localSocket.notifyAll();
				}
			}
		}
	}

	public void run() {

		boolean quitWhile = false;

		try {
			
			SOCKETSET.add(this);
			
			GlobalLogWriter.logWriter.debug(log, "Dispatch a socket");
			
			//一个socket一个dispatch对象,应用:建立socket请求的数据,可以由socket在dispatch中对象中初始化
			dP = classType.newInstance();
			dP.beforeDispatch(localSocket);
			// beforeDispatch may close the socket itself, which skips proxying but still runs the
			// cleanup in finally.
			if(localSocket==null||localSocket.isClosed()){
				quitWhile = true;
			}

			if (!quitWhile) {
				
				service = new ProxyServiceHandler(disPatchExecutor);
				service.startProxy(localSocket, dP.getRemoteConnectInfo());
				log.debug("DispatchListenedSocket run() finish");
			}

		} catch (InstantiationException e) {
			GlobalLogWriter.logWriter.error(log, e);
			cancel();
		} catch (IllegalAccessException e) {
			GlobalLogWriter.logWriter.error(log, e);
			cancel();
		} catch (ClassNotFoundException e) {
			cancel();
		} catch (Throwable e) {
			GlobalLogWriter.logWriter.debug(log, "DispatchListenedSocket error "+e.getCause());
			log.debug("DispatchListenedSocket error " + e); 
			// service is set only once proxying has begun, so cancel here closes both sockets of a
			// relay that failed partway.
			if(service!=null){
				try {
					service.cancel();
				} catch (Throwable e2) {
					GlobalLogWriter.logWriter.debug(log, "cancel failed");
				}
			}
		} finally {
			GlobalLogWriter.logWriter.debug(log, "Dispatch quit");
			cancel();
			if (dP != null) {
				dP.afterDispatch(localSocket);
			}
			SOCKETSET.remove(this);
		}
	}
	
}
