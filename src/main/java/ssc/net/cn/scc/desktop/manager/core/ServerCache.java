/*
 * Caches monitored Server results by server name for a limited time, together with the
 * WorkstationInfo they came from. Freshness is checked lazily: an expired entry is dropped only
 * when a lookup finds it.
 */
package ssc.net.cn.scc.desktop.manager.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.manager.ws.GlobalEnvironment;

public class ServerCache {
	private static final Map<String, ServerCache> serverMap = new ConcurrentHashMap<String, ServerCache>();

	private Server server;

	private WorkstationInfo wi;

	private long createTime;

	public static void addServer(ServerCache serverCache) {
		serverCache.setCreateTime(System.currentTimeMillis());
		// Keyed by the name the Server reports, so a lookup by workstation name hits only when
		// those two names agree; the timestamp set here overwrites any value the caller stored.
		serverMap.put(serverCache.getServer().getServerName(), serverCache);
	}

	public static synchronized ServerCache getServer(String serverName) {
		ServerCache serverCache = serverMap.get(serverName);
		if (serverCache == null) {
			return null;
		}
		long latestMillis = serverCache.getCreateTime();
		long nowMillis = System.currentTimeMillis();
		// Strictly greater: with the default 10000 ms, an entry created at t=0 is still returned
		// at t=10000 and removed at t=10001.
		if (nowMillis - latestMillis > GlobalEnvironment.serverCacheValidMillis) {
			serverMap.remove(serverName);
			return null;
		}

		return serverCache;
	}

	public static void rmServer(String serverName) {
		serverMap.remove(serverName);
	}
	private int userCount = 0;

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public WorkstationInfo getWi() {
		return wi;
	}

	public void setWi(WorkstationInfo wi) {
		this.wi = wi;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void addUser() {
		userCount++;
	}
}
