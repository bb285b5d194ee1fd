/*
 * A desktop use status keyed by wsName and wsNumber; equals and hashCode read only those two
 * fields, and all other fields are plain data.
 */
package ssc.net.cn.scc.desktop.db.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 桌面使用状态,以(wsName, wsNumber)为复合主键
 */
public class DesktopUseStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String wsName;
	private String wsNumber;
	private String userName;
	private String userDisplayName;
	private String appName;
	private String appVersion;
	private String appInitParams;
	private String wsInitParams;
	private String wsDataPort;
	private String acquirement;
	/**
	 * statusCode is text, so any comparison with a code number must be done on the string or after
	 * parsing it.
	 */
	private String statusCode;
	/**
	 * createDate keeps the Date object passed to the setter, with no copy, so outside changes to
	 * that Date show up here.
	 */
	private Date createDate;

	public String getWsName() {
		return wsName;
	}

	public void setWsName(String wsName) {
		this.wsName = wsName;
	}

	public String getWsNumber() {
		return wsNumber;
	}

	public void setWsNumber(String wsNumber) {
		this.wsNumber = wsNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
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

	public String getAppInitParams() {
		return appInitParams;
	}

	public void setAppInitParams(String appInitParams) {
		this.appInitParams = appInitParams;
	}

	public String getWsInitParams() {
		return wsInitParams;
	}

	public void setWsInitParams(String wsInitParams) {
		this.wsInitParams = wsInitParams;
	}

	public String getWsDataPort() {
		return wsDataPort;
	}

	public void setWsDataPort(String wsDataPort) {
		this.wsDataPort = wsDataPort;
	}

	public String getAcquirement() {
		return acquirement;
	}

	public void setAcquirement(String acquirement) {
		this.acquirement = acquirement;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DesktopUseStatus)) {
			return false;
		}
		DesktopUseStatus other = (DesktopUseStatus) o;
		// Two statuses for the same workstation name and number are equal even when their user,
		// application or status code differ.
		return Objects.equals(wsName, other.wsName)
				&& Objects.equals(wsNumber, other.wsNumber);
	}

	@Override
	public int hashCode() {
		// The hash comes from the same two fields as equals; changing wsName or wsNumber after the
		// object is placed in a hash set or map changes its hash.
		return Objects.hash(wsName, wsNumber);
	}
}
