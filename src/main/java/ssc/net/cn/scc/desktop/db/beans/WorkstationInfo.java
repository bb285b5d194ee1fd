/*
 * Describes one workstation: name, display name, address, port, type, cluster and a security
 * string. DesktopUseHistoryDao loads it by wsName as the identifier. Identity rests on wsName
 * alone, so two objects with different addresses but the same name are equal.
 */
package ssc.net.cn.scc.desktop.db.beans;

public class WorkstationInfo {
	
	private String wsName; 
	private String wsDisplayName;
	private String wsIp;
	private int wsPort;
	private String wsType;
	private String clusterName;
	private String wsSecurity;
	
	public String getWsSecurity() {
		return wsSecurity;
	}
	public void setWsSecurity(String wsSecurity) {
		this.wsSecurity = wsSecurity;
	}
	public String getClusterName() {
		return clusterName;
	}
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	public String getWsName() {
		return wsName;
	}
	public void setWsName(String wsName) {
		this.wsName = wsName;
	}
	public String getWsDisplayName() {
		return wsDisplayName;
	}
	public void setWsDisplayName(String wsDisplayName) {
		this.wsDisplayName = wsDisplayName;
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
	
	/**
	 * Throws NullPointerException while wsName is null, so the name must be set before the object
	 * enters a hash-based collection.
	 */
	public int hashCode() {
		return wsName.hashCode();
	}
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ( !(o instanceof WorkstationInfo) ) {
			return false;
		}
		WorkstationInfo wi = (WorkstationInfo)o;
		// Calls equals on the other object's name, so an argument with a null name throws; a null
		// name here only yields false.
		return wi.getWsName().equals(wsName);
	}
	
}
