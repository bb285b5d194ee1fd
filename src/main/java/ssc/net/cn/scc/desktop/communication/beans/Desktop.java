/*
 * A desktop bean whose fields are all text, converted to and from XML through BeanXml under the
 * outer element name Desktop.
 */
package ssc.net.cn.scc.desktop.communication.beans;

/**
 * <b>桌面</b>
 */
public class Desktop {

	private String desktopName;
	private String number;
	private String hostUser;
	private String displayUserName;
	private String clusterName;
	private String appName;
	private String appVersion;
	private String appInitParams;
	private String initParams;
	private String acquirement;
	private String workDir;
	private String desktopIp;
	/**
	 * port is held as text, like createdTime, duration and protectTime, so BeanXml copies these
	 * values unparsed and does not check that they hold numbers.
	 */
	private String port;
	private String status;
	/**
	 * sessionAuth goes into toXml like any other non-null field, so the XML text carries its value
	 * as given.
	 */
	private String sessionAuth;
	private String createdTime;
	private String duration;
	private String protectTime;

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

	public String getDisplayUserName() {
		return displayUserName;
	}

	public void setDisplayUserName(String displayUserName) {
		this.displayUserName = displayUserName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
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

	public String getInitParams() {
		return initParams;
	}

	public void setInitParams(String initParams) {
		this.initParams = initParams;
	}

	public String getAcquirement() {
		return acquirement;
	}

	public void setAcquirement(String acquirement) {
		this.acquirement = acquirement;
	}

	public String getWorkDir() {
		return workDir;
	}

	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}

	public String getDesktopIp() {
		return desktopIp;
	}

	public void setDesktopIp(String desktopIp) {
		this.desktopIp = desktopIp;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSessionAuth() {
		return sessionAuth;
	}

	public void setSessionAuth(String sessionAuth) {
		this.sessionAuth = sessionAuth;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getProtectTime() {
		return protectTime;
	}

	public void setProtectTime(String protectTime) {
		this.protectTime = protectTime;
	}

	/**
	 * Null fields are omitted; element order follows getDeclaredFields, and the JVM does not
	 * promise that this matches the order in which the fields are declared.
	 */
	public String toXml() {
		return BeanXml.toXml(this);
	}

	/**
	 * Returns null only when the text has no Desktop element, because the class has no int field
	 * whose parsing could fail.
	 */
	public static Desktop toInstance(String xml) {
		return BeanXml.toInstance(xml, Desktop.class);
	}
}
