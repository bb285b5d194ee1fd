/*
 * Holds a desktop's settings as a string map together with the set of applications it publishes.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.util.Map;
import java.util.Set;

import ssc.net.cn.scc.desktop.communication.beans.App;

/**
 * 桌面配置:桌面(name,address,type)及其发布的应用
 */
public class Config {
	private Map<String, String> desktop;
	/**
	 * App does not override equals or hashCode, so this set treats two App objects with the same
	 * content as different entries.
	 */
	private Set<App> apps;

	public Map<String, String> getDesktop() {
		return desktop;
	}

	public void setDesktop(Map<String, String> desktop) {
		this.desktop = desktop;
	}

	public Set<App> getApps() {
		return apps;
	}

	public void setApps(Set<App> apps) {
		this.apps = apps;
	}
}
