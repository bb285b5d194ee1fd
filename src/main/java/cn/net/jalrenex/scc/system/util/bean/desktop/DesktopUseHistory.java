/*
 * A plain bean for one desktop use record, filled only through setters; the class has no getters,
 * equals or other logic.
 */
package cn.net.jalrenex.scc.system.util.bean.desktop;

import java.util.Date;

/**
 * 桌面使用历史(对外的普通bean)
 */
public class DesktopUseHistory {
	/**
	 * All fields start as null except wsPort, which starts at 0 until setWsPort is called.
	 */
	private String autoCode;
	private String userDisplayName;
	private String wsNumber;
	private String userName;
	private String wsName;
	private String appName;
	private String appVersion;
	/**
	 * createDate and closeDate keep the Date objects passed to their setters, with no copy, so a
	 * caller that later changes such a Date changes this record too.
	 */
	private Date createDate;
	private Date closeDate;
	private String closeType;
	private String acquirement;
	private String appInitParams;
	/**
	 * wsDataPort is held as text while wsPort is an int, so the two port values are set in
	 * different forms and are not converted into each other here.
	 */
	private String wsDataPort;
	private String wsInitParams;
	private String clusterName;
	private String wsIp;
	/**
	 * Because this is a primitive int, an unset port reads as 0 rather than null, and 0 cannot be
	 * told apart from an explicit setWsPort(0).
	 */
	private int wsPort;
	private String wsType;
	private String wsDisplayName;

	public void setAutoCode(String autoCode) {
		this.autoCode = autoCode;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setWsNumber(String wsNumber) {
		this.wsNumber = wsNumber;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWsName(String wsName) {
		this.wsName = wsName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	public void setCloseType(String closeType) {
		this.closeType = closeType;
	}

	public void setAcquirement(String acquirement) {
		this.acquirement = acquirement;
	}

	public void setAppInitParams(String appInitParams) {
		this.appInitParams = appInitParams;
	}

	public void setWsDataPort(String wsDataPort) {
		this.wsDataPort = wsDataPort;
	}

	public void setWsInitParams(String wsInitParams) {
		this.wsInitParams = wsInitParams;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public void setWsIp(String wsIp) {
		this.wsIp = wsIp;
	}

	public void setWsPort(int wsPort) {
		this.wsPort = wsPort;
	}

	public void setWsType(String wsType) {
		this.wsType = wsType;
	}

	public void setWsDisplayName(String wsDisplayName) {
		this.wsDisplayName = wsDisplayName;
	}
}
