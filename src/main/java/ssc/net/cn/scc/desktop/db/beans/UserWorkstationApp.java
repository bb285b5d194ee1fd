/*
 * A user-to-workstation-application link keyed by user, workstation, application name and version,
 * with equals and hashCode over all four fields.
 */
package ssc.net.cn.scc.desktop.db.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * 用户可用的工作站应用,以(userName, wsName, appName, appVersion)为复合主键
 */
public class UserWorkstationApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String wsName;
	private String appName;
	private String appVersion;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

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
		if (!(o instanceof UserWorkstationApp)) {
			return false;
		}
		UserWorkstationApp other = (UserWorkstationApp) o;
		// All four fields must match, with null equal to null, so the same application in a
		// different version counts as a different entry.
		return Objects.equals(userName, other.userName)
				&& Objects.equals(wsName, other.wsName)
				&& Objects.equals(appName, other.appName)
				&& Objects.equals(appVersion, other.appVersion);
	}

	@Override
	public int hashCode() {
		// The hash uses the same four fields in the same order as equals, so equal instances
		// always hash alike.
		return Objects.hash(userName, wsName, appName, appVersion);
	}
}
