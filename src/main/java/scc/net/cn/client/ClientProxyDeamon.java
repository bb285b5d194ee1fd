/*
 * Creates the local ProxyServer with ClientProxyDispatch as its dispatch class and runs it on a
 * thread of its own. The server is returned at once so that the caller can read its port and shut
 * it down.
 */
package scc.net.cn.client;

import cn.net.jalrenex.proxy.Dispatch;
import cn.net.jalrenex.proxy.ProxyServer;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * proxy deamon<br/>
 * 
 */
public class ClientProxyDeamon { 

	private ProxyServer proxyServer = null;

	 public ProxyServer startDeamon(){

		Class<Dispatch> c;
		try {
			c = (Class<Dispatch>) Class.forName("scc.net.cn.client.ClientProxyDispatch");
			InetAddress listenAddr = null;
			ExecutorService executor = Executors.newCachedThreadPool();
			// No listen address and port 0 are passed, so the port that is really used must be
			// read back through getProxyLocalPort.
			proxyServer = new ProxyServer(executor,
					null, listenAddr, 0, c);

			Thread t = new Thread(proxyServer);
			t.start();

		} catch (Exception e) {

			e.printStackTrace();
			throw new IllegalStateException(e);

		}
		
		return proxyServer;
	}
	

	
	public void shutDownNow(){
		proxyServer.shutDownNow();
	}




}
