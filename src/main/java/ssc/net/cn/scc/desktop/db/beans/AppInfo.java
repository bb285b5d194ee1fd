/*
 * App information keyed by name and version, with equals and hashCode built from exactly those two
 * fields.
 */
package ssc.net.cn.scc.desktop.db.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * 应用信息,以(appName, appVersion)为复合主键
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String appVersion;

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
		if (!(o instanceof AppInfo)) {
			return false;
		}
		AppInfo other = (AppInfo) o;
		// Objects.equals treats two null names, or two null versions, as equal, so two empty
		// instances compare equal.
		return Objects.equals(appName, other.appName)
				&& Objects.equals(appVersion, other.appVersion);
	}

	@Override
	public int hashCode() {
		// The hash uses the same two fields as equals, so equal instances get equal hashes;
		// changing either field changes the hash.
		return Objects.hash(appName, appVersion);
	}
}
