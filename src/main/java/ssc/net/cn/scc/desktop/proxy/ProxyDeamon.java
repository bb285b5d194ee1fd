/*
 * Starts the proxy. It configures logging, loads the settings, and builds a bounded worker pool
 * plus an unbounded cached pool. It then starts a ProxyServer on its own thread, listening on the
 * configured address and port. Each accepted connection is handled through the
 * DesktopDispatchHandler class.
 */
package ssc.net.cn.scc.desktop.proxy;

import cn.net.jalrenex.proxy.Dispatch;
import cn.net.jalrenex.proxy.ProxyServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Daemon of the proxy server.
 */
public class ProxyDeamon {
	private static Log log = LogFactory.getLog(ProxyDeamon.class);

	@SuppressWarnings("unchecked")
	public static void main(String[] arg) throws IOException,
			ClassNotFoundException {

		// The path is relative, so the process must start in the directory that contains
		// proxyconfig.
		PropertyConfigurator.configure("proxyconfig/log4j.properties");
		// Forces ProxyProperties to load now. Its static block exits the process if the settings
		// cannot be read or the keys cannot be generated.
		Class.forName("ssc.net.cn.scc.desktop.proxy.ProxyProperties");

		int corepoolsize = ProxyProperties.getCoreConcurrentSocketThreads();
		int maxpoolsize = ProxyProperties.getMaxConcurrentSocketThreads();
		long keepalivetime = ProxyProperties.getIdleConcurrentThreadSeconds();
		int blockQueueSize = ProxyProperties.getConcurrentBlockQueueSize();

		BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(
				blockQueueSize);
		// DiscardPolicy drops new tasks without an error once max threads are busy and the queue
		// is full. For example, with core 10, max 50 and queue 100, the 11th concurrent task
		// queues. After 100 are queued, threads grow toward 50, and tasks beyond that are
		// discarded.
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corepoolsize,
				maxpoolsize, keepalivetime, TimeUnit.SECONDS, blockingQueue,
				new ThreadPoolExecutor.DiscardPolicy());
		threadPool.prestartAllCoreThreads();

		ExecutorService executor = threadPool;
		// A second, unbounded pool is passed separately to ProxyServer.
		ExecutorService dexecutor = Executors.newCachedThreadPool();

		// Determine bind address
		InetAddress listenAddr = null;
		// An empty listen_address leaves listenAddr null when it is handed to ProxyServer.
		if (!ProxyProperties.getListenAddress().equals("")) {
			listenAddr = InetAddress
					.getByName(ProxyProperties.getListenAddress());
		}

		// default dispatch handler
		Class<Dispatch> c1 = (Class<Dispatch>) Class
				.forName("ssc.net.cn.scc.desktop.proxy.DesktopDispatchHandler");

		ProxyServer s = new ProxyServer(executor, dexecutor, listenAddr,
				ProxyProperties.getListenPort(), c1);

		// The server runs on a new non-daemon thread, which keeps the JVM alive after main
		// returns.
		Thread t = new Thread(s);

		t.start();
		log.debug("ProxyDeamon start");
	}

}
