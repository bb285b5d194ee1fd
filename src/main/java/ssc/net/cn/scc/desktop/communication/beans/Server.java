/*
 * A bean describing a server's state and resources, all held as text and converted to and from XML
 * through BeanXml under the outer element name Server.
 */
package ssc.net.cn.scc.desktop.communication.beans;

/**
 * <b>桌面服务器资源信息</b>
 */
public class Server {

	private String serverName;
	private String type;
	private String clusterName;
	private String status;
	/**
	 * latestMillis, like the CPU, memory and load fields, is held as text, so any number it holds
	 * must be parsed by whoever reads it.
	 */
	private String latestMillis;
	private String cpuModel;
	private String cpus;
	private String cpuCores;
	/**
	 * freeMemo and totalMemo are separate strings, and nothing here checks that one is no larger
	 * than the other.
	 */
	private String freeMemo;
	private String totalMemo;
	private String loadInfo;
	private String gpu;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLatestMillis() {
		return latestMillis;
	}

	public void setLatestMillis(String latestMillis) {
		this.latestMillis = latestMillis;
	}

	public String getCpuModel() {
		return cpuModel;
	}

	public void setCpuModel(String cpuModel) {
		this.cpuModel = cpuModel;
	}

	public String getCpus() {
		return cpus;
	}

	public void setCpus(String cpus) {
		this.cpus = cpus;
	}

	public String getCpuCores() {
		return cpuCores;
	}

	public void setCpuCores(String cpuCores) {
		this.cpuCores = cpuCores;
	}

	public String getFreeMemo() {
		return freeMemo;
	}

	public void setFreeMemo(String freeMemo) {
		this.freeMemo = freeMemo;
	}

	public String getTotalMemo() {
		return totalMemo;
	}

	public void setTotalMemo(String totalMemo) {
		this.totalMemo = totalMemo;
	}

	public String getLoadInfo() {
		return loadInfo;
	}

	public void setLoadInfo(String loadInfo) {
		this.loadInfo = loadInfo;
	}

	public String getGpu() {
		return gpu;
	}

	public void setGpu(String gpu) {
		this.gpu = gpu;
	}

	/**
	 * Fields that are null are left out, so a server report without a GPU value has no gpu
	 * element.
	 */
	public String toXml() {
		return BeanXml.toXml(this);
	}

	/**
	 * Returns null only when the text has no Server element, because every field is text and
	 * nothing needs number parsing.
	 */
	public static Server toInstance(String xml) {
		return BeanXml.toInstance(xml, Server.class);
	}
}
