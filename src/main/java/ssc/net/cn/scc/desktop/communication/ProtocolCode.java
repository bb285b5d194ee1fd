package ssc.net.cn.scc.desktop.communication;

/**
 * <b>协议编码</b>
 */
public class ProtocolCode {

	/*
	 * 参数错误编码
	 */
	public static final int PARAMETER_ERROR_CODE = 301;
	
	/*
	 * 桌面响应成功的编码
	 */
	public static final int DESKTOP_REPSONSE_OK_CODE = 220;
	/*
	 * 桌面响应失败的编码
	 */
	public static final int DESKTOP_REPSONSE_FAILED_CODE = 402;
	
	/*
	 * 远程服务程序出错
	 */
	public static final int REMOTESERVERFAILURE = 401;
	
	/**
	 * 请求公钥协议编码
	 */
	public static final int REQUESTPUBLICKEY = 1006;
	
	/**
	 * 请求使用公钥注册协议编码
	 */
	public static final int REGISTERSESSIONKEYWITHPUBLICKEY = 1007;
	
	/**
	 * 向服务器请求分享桌面的编码
	 */
	public static final int REQUESTDESKTOPCONNECTION = 1008;
	
	/**
	 * 向服务器请求直连的桌面分享的编码
	 */
	public static final int REQUESTDIRECTDESKTOPCONNECTION = 1009;

	/**
	 * 请求服务
	 */
	public static final int REQUESTDESKTOPSERVICE = 1100;
	
	/**
	 * 关闭服务
	 */
	public static final int REQUESTDESKTOPCLOSESERVICE = 1101;
	
	/**
	 * 请求获得桌面服务
	 */
	public static final int REQUESTACQUIREDESKTOPSERVICE = 1102;
	
	/**
	 * 服务请求失败
	 */
	public static final int SERVICEREQUESTFAILED = 2001;
	
	/**
	 * 公钥响应ok
	 */
	public static final int PUBLICKEYOK = 2006;
	
	/**
	 * 服务器不支持公钥
	 */
	public static final int PUBLICKEYUNSUPPORT = 2007;

	/**
	 * 注册session key 成功
	 */
	public static final int REGISTERSESSIONKEYOK = 2008;
	
	/*
	 * 注册session失败
	 */
	public static final int REGISTERSESSIONKEYFAID = 2009;
	
	/**
	 * 桌面权限认证失败
	 */
	public static final int DESKTOPAUTHORIZATIONFAILED = 2010;
	
	/**
	 * 桌面过期
	 */
	public static final int DESKTOPOUTOFDATE = 2011;
	
	/**
	 * 桌面有被使用
	 */
	public static final int DESKTOPHASBEENUSED = 2012;
	
	/**
	 * 桌面不可用
	 */
	public static final int DESKTOPINAVAILABLE = 2013;
	
	/**
	 * 桌面没有资源
	 */
	public static final int DESKTOPNORESOURCE = 2014;
	
	/*
	 * 服务请求成功
	 */
	public static final int SERVICEREQUESTOK = 2100;

	/*
	 * 桌面连接已开启
	 */
	public static final int DESKTOPCONNECTIONOPEN = 2101;
	
	/**
	 * 分享桌面请求OK ，需要重新产生连接反馈到服务端
	 */
	public static final int NEWDESKTOPCONNECTIONOK = 2102;
	
	/**
	 * 保留桌面连接成功
	 */
	public static final int RESERVEDESKTOPCONNECTIONOK = 2103;
}
