/*
 * An application published on a workstation, keyed by workstation name, application name and
 * version, with equals and hashCode over those fields.
 */
package ssc.net.cn.scc.desktop.db.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * 工作站发布的应用,以(wsName, appName, appVersion)为复合主键
 */
public class WorkstationApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String wsName;
	private String appName;
	private String appVersion;

	public String getWsName() {
		return wsName;
	}

	public void setWsName(String wsName) {
		this.wsName = wsName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WorkstationApp)) {
			return false;
		}
		WorkstationApp other = (WorkstationApp) o;
		// All three fields must match, with null equal to null, so one application in two versions
		// gives two distinct entries.
		return Objects.equals(wsName, other.wsName)
				&& Objects.equals(appName, other.appName)
				&& Objects.equals(appVersion, other.appVersion);
	}

	@Override
	public int hashCode() {
		// The hash uses the same three fields as equals, so equal instances always hash alike.
		return Objects.hash(wsName, appName, appVersion);
	}
}
