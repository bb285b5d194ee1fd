/*
 * A desktop status bean with only text fields, converted to and from XML through BeanXml under the
 * outer element name DesktopStatus.
 */
package ssc.net.cn.scc.desktop.communication.beans;

/**
 * <b>桌面状态</b>
 */
public class DesktopStatus {

	private String desktopName;
	private String number;
	private String hostUser;
	private String status;
	private String appName;
	private String appVersion;
	private String clusterName;
	/**
	 * managerCreateTime and duration are text, so they pass through BeanXml as given, with no date
	 * or number parsing.
	 */
	private String managerCreateTime;
	private String duration;

	public String getDesktopName() {
		return desktopName;
	}

	public void setDesktopName(String desktopName) {
		this.desktopName = desktopName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getHostUser() {
		return hostUser;
	}

	public void setHostUser(String hostUser) {
		this.hostUser = hostUser;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getManagerCreateTime() {
		return managerCreateTime;
	}

	public void setManagerCreateTime(String managerCreateTime) {
		this.managerCreateTime = managerCreateTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Fields that are null are left out of the XML, so a partly filled status gives a shorter
	 * element.
	 */
	public String toXml() {
		return BeanXml.toXml(this);
	}

	/**
	 * Returns null only when no DesktopStatus element is found; a missing inner element leaves
	 * that field null.
	 */
	public static DesktopStatus toInstance(String xml) {
		return BeanXml.toInstance(xml, DesktopStatus.class);
	}
}
