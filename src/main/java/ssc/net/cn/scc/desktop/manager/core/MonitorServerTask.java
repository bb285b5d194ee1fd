/*
 * Fetches one workstation's monitoring Server, serialized per workstation name through
 * SynchronizedDo so concurrent polls of the same machine do not all contact it. Inside the lock a
 * still-valid ServerCache entry is reused; otherwise DesktopCaller is queried and a successful
 * result is cached. The returned Server is then stamped with cluster name, current time and a
 * default status.
 */
package ssc.net.cn.scc.desktop.manager.core;

import java.util.concurrent.Callable;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.manager.caller.DesktopCaller;

class MonitorServerTask implements Callable<Server> {
	final WorkstationInfo wi;

	public MonitorServerTask(WorkstationInfo wi) {
		this.wi = wi;
	}

	@Override
	public Server call() throws Exception {
		final String desktopName = wi.getWsName();
		final String desktopIp = wi.getWsIp();
		final int desktopPort = wi.getWsPort();
		// Boolean.valueOf yields true only for "true" in any letter case; null or any other text
		// gives false.
		final boolean ifSecurity = Boolean.valueOf(wi.getWsSecurity());
		Server server = null;
		SynchronizedDo<Server> sd = new SynchronizedDo<Server>() {

			@Override
			public Server handler() throws DesktopException {
				ServerCache serverCache = ServerCache.getServer(desktopName);
				if (serverCache != null) {
					// The cached Server object itself is returned, so the setters after the lock
					// also change the entry held in ServerCache.
					return serverCache.getServer();
				}
				DesktopCaller dc = new DesktopCaller(desktopIp, desktopPort, ifSecurity);
				Server server = null;
				try {
					server = dc.monitorDesktop(desktopName);
					ServerCache serverCacheNew = new ServerCache();
					serverCacheNew.setWi(wi);
					serverCacheNew.setServer(server);
					ServerCache.addServer(serverCacheNew);
				} catch (Exception e) {
					// Failure results are not cached, so the next poll contacts the workstation
					// again.
					server = getFailureServer();
				}
				return server;
			}
		};
		String synchronizedKey = desktopName + ",MonitorServerTask";
		// A lock timeout or interruption throws DesktopException out of call(), which the executor
		// sees as an ExecutionException.
		server = sd.synchronizedDo(synchronizedKey);

		server.setClusterName(wi.getClusterName());
		server.setLatestMillis(String.valueOf(System.currentTimeMillis()));
		// Keeps a status already set (by the workstation, or "error" from getFailureServer) and
		// fills in "ok" only when none was set.
		server.setStatus(server.getStatus() == null ? "ok" : server.getStatus());
		return server;
	}

	public Server getFailureServer() {
		Server s = new Server();
		s.setServerName(wi.getWsName());
		s.setClusterName(wi.getClusterName());
		s.setType(wi.getWsType());
		s.setStatus("error");
		return s;
	}
}
