/*
 * Mutable record of one ended desktop session: who used it, which workstation and application,
 * when it was created and closed, how it closed, and the workstation's network details.
 * DesktopUseHistoryDao fills and persists it through Hibernate. toDesktopUseHistory copies every
 * field one-to-one into the same-named bean of the cn.net.jalrenex package.
 */
package ssc.net.cn.scc.desktop.db.beans;

import java.util.Date;

public class DesktopUseHistory {
	private String autoCode;
	private String userDisplayName;
	private String wsNumber;
	private String userName;
	private String wsName;
	private String appName;
	private String appVersion;
	/**
	 * When built by DesktopUseHistoryDao, this is taken from the status row's own create date.
	 */
	private Date createDate;
	/**
	 * Supplied by the caller of deleteDesktopUseStatusAndAddHistory at the moment the status row
	 * is removed.
	 */
	private Date closeDate;
	/**
	 * Stored as given by that caller; nothing here checks its value.
	 */
	private String closeType;
	private String acquirement;
	/**
	 * This and the two parameter fields below are copied unchanged from the live status row.
	 */
	private String appInitParams;
	private String wsDataPort;
	private String wsInitParams;
	/**
	 * Cluster, address, port, type and display name are copied from WorkstationInfo at close time,
	 * so they keep the workstation's details as they were then.
	 */
	private String clusterName;
	private String wsIp;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int wsPort;
	private String wsType;
	private String wsDisplayName;
	
	/**
	 * Sets all 19 fields of the new bean from this object's getters; the Date values are passed by
	 * reference and not cloned here. A field added to this class must also be copied here, or the
	 * conversion drops it.
	 */
	public cn.net.jalrenex.scc.system.util.bean.desktop.DesktopUseHistory toDesktopUseHistory () {
		cn.net.jalrenex.scc.system.util.bean.desktop.DesktopUseHistory desktop = 
			new cn.net.jalrenex.scc.system.util.bean.desktop.DesktopUseHistory();
		desktop.setAutoCode(getAutoCode());
		desktop.setUserDisplayName(getUserDisplayName());
		desktop.setWsNumber(getWsNumber());
		desktop.setUserName(getUserName());
		desktop.setWsName(getWsName());
		desktop.setAppName(getAppName());
		desktop.setAppVersion(getAppVersion());
		desktop.setCreateDate(getCreateDate());
		desktop.setCloseDate(getCloseDate());
		desktop.setCloseType(getCloseType());
		desktop.setAcquirement(getAcquirement());
		desktop.setAppInitParams(getAppInitParams());
		desktop.setWsDataPort(getWsDataPort());
		desktop.setWsInitParams(getWsInitParams());
		desktop.setClusterName(getClusterName());
		desktop.setWsIp(getWsIp());
		desktop.setWsPort(getWsPort());
		desktop.setWsType(getWsType());
		desktop.setWsDisplayName(getWsDisplayName());
		
		return desktop;
	}
	
	/**
	 * The accessors below only read and write their fields; none validate or convert values.
	 */
	public String getAppInitParams() {
		return appInitParams;
	}
	public void setAppInitParams(String appInitParams) {
		this.appInitParams = appInitParams;
	}
	public String getWsDataPort() {
		return wsDataPort;
	}
	public void setWsDataPort(String wsDataPort) {
		this.wsDataPort = wsDataPort;
	}
	public String getWsInitParams() {
		return wsInitParams;
	}
	public void setWsInitParams(String wsInitParams) {
		this.wsInitParams = wsInitParams;
	}
	public String getClusterName() {
		return clusterName;
	}
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	public String getWsIp() {
		return wsIp;
	}
	public void setWsIp(String wsIp) {
		this.wsIp = wsIp;
	}
	public int getWsPort() {
		return wsPort;
	}
	public void setWsPort(int wsPort) {
		this.wsPort = wsPort;
	}
	public String getWsType() {
		return wsType;
	}
	public void setWsType(String wsType) {
		this.wsType = wsType;
	}
	public String getWsDisplayName() {
		return wsDisplayName;
	}
	public void setWsDisplayName(String wsDisplayName) {
		this.wsDisplayName = wsDisplayName;
	}
	public String getWsNumber() {
		return wsNumber;
	}
	public void setWsNumber(String wsNumber) {
		this.wsNumber = wsNumber;
	}
	public String getAcquirement() {
		return acquirement;
	}
	public void setAcquirement(String acquirement) {
		this.acquirement = acquirement;
	}
	public String getAutoCode() {
		return autoCode;
	}
	public void setAutoCode(String autoCode) {
		this.autoCode = autoCode;
	}
	public String getUserDisplayName() {
		return userDisplayName;
	}
	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}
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
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getCloseDate() {
		return closeDate;
	}
	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}
	public String getCloseType() {
		return closeType;
	}
	public void setCloseType(String closeType) {
		this.closeType = closeType;
	}
	
}
