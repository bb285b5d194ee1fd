/*
 * Holds process-wide settings in public static fields. Its instance getters and setters read and
 * write those same static fields, so a value set through any instance is seen everywhere,
 * including through direct static access. maxTimeout defaults to 60, enableEncryt to true and
 * maxReserveTime to 120. The other fields stay null, zero or false until set. The fields are read
 * directly elsewhere: publishService by DesktopServerDeamon.main and PublishServiceAdaptor, and
 * maxTimeout by SynchronizedDo and ServiceDelegator.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import ssc.net.cn.scc.desktop.desktopserver.ws.PublishService;

public class GlobalEnvironment {
    /**
     * In seconds. SynchronizedDo reads it on every lock attempt. ServiceDelegator copies it into a
     * static final when that class initializes, so later changes do not reach its request wait.
     */
    public static int maxTimeout = 60;
    public static int maxThreads;
    public static String listenAddress;
    public static int listenPort;
    public static boolean enableEncryt = true;
    /**
     * When this is null, PublishServiceAdaptor.serviceCall throws "No Service" and
     * DesktopServerDeamon.main exits with status 1.
     */
    public static PublishService publishService;
    public static int maxReserveTime = 120;
    public static String headNodeIp;
    public static String headNodePort;
    public static String headNodeType;
    public static String mode;
    public static String headNodePublicKey;
    public static String desktopUsageLog;
    public static int maintainVncTime;

    public int getMaintainVncTime() {
        return maintainVncTime;
    }

    /**
     * Instance setters assign the static field, so the last write from any instance wins.
     */
    public void setMaintainVncTime(int maintainVncTime) {
        GlobalEnvironment.maintainVncTime = maintainVncTime;
    }

    public String getDesktopUsageLog() {
        return desktopUsageLog;
    }

    public void setDesktopUsageLog(String desktopUsageLog) {
        GlobalEnvironment.desktopUsageLog = desktopUsageLog;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        GlobalEnvironment.mode = mode;
    }

    public String getHeadNodePublicKey() {
        return headNodePublicKey;
    }

    public void setHeadNodePublicKey(String headNodePublicKey) {
        GlobalEnvironment.headNodePublicKey = headNodePublicKey;
    }

    public int getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(int maxTimeout) {
        GlobalEnvironment.maxTimeout = maxTimeout;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads) {
        GlobalEnvironment.maxThreads = maxThreads;
    }

    public String getListenAddress() {
        return listenAddress;
    }

    public void setListenAddress(String listenAddress) {
        GlobalEnvironment.listenAddress = listenAddress;
    }

    public int getListenPort() {
        return listenPort;
    }

    public void setListenPort(int listenPort) {
        GlobalEnvironment.listenPort = listenPort;
    }

    public boolean isEnableEncryt() {
        return enableEncryt;
    }

    public void setEnableEncryt(boolean enableEncryt) {
        GlobalEnvironment.enableEncryt = enableEncryt;
    }

    public PublishService getPublishService() {
        return publishService;
    }

    public void setPublishService(PublishService publishService) {
        GlobalEnvironment.publishService = publishService;
    }

    public int getMaxReserveTime() {
        return maxReserveTime;
    }

    public void setMaxReserveTime(int maxReserveTime) {
        GlobalEnvironment.maxReserveTime = maxReserveTime;
    }

    public String getHeadNodeIp() {
        return headNodeIp;
    }

    public void setHeadNodeIp(String headNodeIp) {
        GlobalEnvironment.headNodeIp = headNodeIp;
    }

    public String getHeadNodePort() {
        return headNodePort;
    }

    public void setHeadNodePort(String headNodePort) {
        GlobalEnvironment.headNodePort = headNodePort;
    }

    public String getHeadNodeType() {
        return headNodeType;
    }

    public void setHeadNodeType(String headNodeType) {
        GlobalEnvironment.headNodeType = headNodeType;
    }
}
