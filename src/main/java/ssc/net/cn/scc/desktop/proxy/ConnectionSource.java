/*
 * Holds the real IP, port and desktop name of a connection source, and keeps every added source in
 * a process-wide concurrent map keyed by desktop name.
 */
package ssc.net.cn.scc.desktop.proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of connection sources, keyed by desktop name.
 */
public class ConnectionSource {
	private String realIp;
	private int realPort;
	private String desktopName;

	public String getRealIp() {
		return realIp;
	}

	public void setRealIp(String realIp) {
		this.realIp = realIp;
	}

	public int getRealPort() {
		return realPort;
	}

	public void setRealPort(int realPort) {
		this.realPort = realPort;
	}

	public String getDesktopName() {
		return desktopName;
	}

	public void setDesktopName(String desktopName) {
		this.desktopName = desktopName;
	}

	/**
	 * A later source with the same desktop name replaces the earlier one. ConcurrentHashMap
	 * rejects null keys, so the desktop name must be set before adding.
	 */
	public static void addSource(ConnectionSource cs) {
		source.put(cs.getDesktopName(), cs);
	}

	public static ConnectionSource getSource(String desktopName) {
		return source.get(desktopName);
	}

	private static Map<String, ConnectionSource> source = new ConcurrentHashMap<String, ConnectionSource>();
}
