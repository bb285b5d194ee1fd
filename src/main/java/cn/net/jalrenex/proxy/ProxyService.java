package cn.net.jalrenex.proxy;

import java.net.Socket;

/**
 * 连接建立以及解析信息后,启动反向代理
 */
public interface ProxyService {

    /***
     *
     * @param localSocket
     * @param connectInfo
     */
    public void startProxy(Socket localSocket, ConnectionInfo connectInfo) throws Throwable;

    /***
     * 用于关闭localSocket及其对应的远程Socket
     */
    public void cancel() throws Throwable;

}
