/*
 * Bean for one user's right to an app version in one cluster, with a count limit and a
 * workstation-restriction value. Equality and hashing use only the four key fields, so two rights
 * that differ only in maxNumber or restrictWorkstation count as the same right in sets, maps and
 * comparisons.
 */
package ssc.net.cn.scc.desktop.db.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * 用户应用权限,以(appName, appVersion, clusterName, userName)为复合主键
 */
public class UserAppRight implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String appVersion;
	private String clusterName;
	private String userName;
	/**
	 * The tests store 2, 1 and -1 here. The code in this class puts no range on the value.
	 */
	private int maxNumber;
	private int restrictWorkstation;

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

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public int getRestrictWorkstation() {
		return restrictWorkstation;
	}

	public void setRestrictWorkstation(int restrictWorkstation) {
		this.restrictWorkstation = restrictWorkstation;
	}

	/**
	 * Compares only the four key fields, and uses Objects.equals so null fields are allowed. Two
	 * rights whose key fields are all null are equal. The instanceof check also accepts
	 * subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserAppRight)) {
			return false;
		}
		UserAppRight other = (UserAppRight) o;
		return Objects.equals(appName, other.appName)
				&& Objects.equals(appVersion, other.appVersion)
				&& Objects.equals(clusterName, other.clusterName)
				&& Objects.equals(userName, other.userName);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps hashCode consistent with
		// equals whenever the limit fields are changed.
		return Objects.hash(appName, appVersion, clusterName, userName);
	}
}
