package ssc.net.cn.scc.desktop.communication;

/**
 * <b>协议消息</b>
 */
public class ProtocolMessage {

	/**
	 * 正常服务消息
	 */
	public static final String SERVICEOK="Service is ok.";
	
	
	/**
	 * 服务器断开该连接
	 */
	public static final String SERVICECLOSED="Service has closed.";
	
	/**
	 * 登录成功消息
	 */
	public static final String LOGINSUCCESS="User login successfully.";
	/**
	 * 连接标识
	 */
	public static final String CONNECTIONFLAG="Application License Connection Proxy";

	/**
	 * 请求协议错误
	 */
	public static final String PROTOCOLINVALID="Protocol error";
	
	/**
	 * 字节码的结构
	 */
	public static final String BYTECODE="UTF-8";
	
	/**
	 * 没有合适的服务
	 */
	public static final String NOPROPERSERVICE="No proper service.";

	/**
	 * 参数出错提示信息
	 */
	public static final String PARAMETER_ERROR_MESSAGE="Parameters error";
	
	/**
	 * 远程服务程序出错
	 */
	public static final String RUNTIME_ERROR_MESSAGE="Native runtime error";
	
	/**
	 * 桌面响应错误消息
	 */
	public static final String DESKTOP_REPSONSE_FAILED_MESSAGE="Desktop response error";
}
