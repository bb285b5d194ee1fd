/*
 * Plain mutable holder for port-server settings: the listen address and port, thread and time
 * limits, a mode string, a manager key, and the head-node address, port and type. It has no logic
 * or checks. Every getter returns what its setter last stored, so ints read as 0 and strings as
 * null until set.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

/**
 * 为了获得bean相关信息使用
 */
public class DesktopConnectionBean {
    private int listenPort;

    private String listenAddress;

    private int maxServeThreads;

    private int maxResponseTimeout;

    private int maxReserveTime;

    private String mode;
    
    private String managerKey;
    
    private String headNodeIp;
    
    /**
     * Kept as a String, unlike listenPort, so no numeric parsing or range check happens here; a
     * caller that needs a number must convert it.
     */
    private String headNodePort;
    
    private String headNodeType;

    /**
     * @return the headNodeIp
     */
    public String getHeadNodeIp() {
        return headNodeIp;
    }

    /**
     * @param headNodeIp the headNodeIp to set
     */
    public void setHeadNodeIp(String headNodeIp) {
        this.headNodeIp = headNodeIp;
    }

    /**
     * @return the headNodePort
     */
    public String getHeadNodePort() {
        return headNodePort;
    }

    /**
     * @param headNodePort the headNodePort to set
     */
    public void setHeadNodePort(String headNodePort) {
        this.headNodePort = headNodePort;
    }

    /**
     * @return the headNodeType
     */
    public String getHeadNodeType() {
        return headNodeType;
    }

    /**
     * @param headNodeType the headNodeType to set
     */
    public void setHeadNodeType(String headNodeType) {
        this.headNodeType = headNodeType;
    }

    /**
     * @return the managerKey
     */
    public String getManagerKey() {
        return managerKey;
    }

    /**
     * @param managerKey the managerKey to set
     */
    public void setManagerKey(String managerKey) {
        this.managerKey = managerKey;
    }

    public int getListenPort() {
        return listenPort;
    }

    /**
     * No range check: 0, negative values or numbers above 65535 are stored as given.
     */
    public void setListenPort(int listenPort) {
        this.listenPort = listenPort;
    }

    public String getListenAddress() {
        return listenAddress;
    }

    public void setListenAddress(String listenAddress) {
        this.listenAddress = listenAddress;
    }

    /**
     * Like the other limits, stored without validation; zero or negative values pass through to
     * whatever reads them.
     */
    public int getMaxServeThreads() {
        return maxServeThreads;
    }

    public void setMaxServeThreads(int maxServeThreads) {
        this.maxServeThreads = maxServeThreads;
    }

    public int getMaxResponseTimeout() {
        return maxResponseTimeout;
    }

    public void setMaxResponseTimeout(int maxResponseTimeout) {
        this.maxResponseTimeout = maxResponseTimeout;
    }

    public int getMaxReserveTime() {
        return maxReserveTime;
    }

    public void setMaxReserveTime(int maxReserveTime) {
        this.maxReserveTime = maxReserveTime;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    
}
