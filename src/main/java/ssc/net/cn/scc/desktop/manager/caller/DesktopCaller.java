/*
 * Client for a remote desktop server. Each public operation packs its arguments into an ordered
 * string list and calls serviceCall with a method name. It then parses the returned text into
 * Desktop, Server or App beans, using ProtocolHelper to split replies that hold several elements.
 * serviceCall opens a fresh socket per call and can negotiate a session key first. It sends the
 * request through a callable run on a thread pool shared by all instances, and waits a bounded
 * time for the reply.
 */
package ssc.net.cn.scc.desktop.manager.caller;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.ProtocolHelper;
import ssc.net.cn.scc.desktop.communication.RequestSecurity;
import ssc.net.cn.scc.desktop.communication.ResponseAwaitCallable;
import ssc.net.cn.scc.desktop.communication.beans.App;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.communication.beans.Service;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.manager.ws.GlobalEnvironment;

/**
 * 桌面管理模块对外接口，对上层业务中心提供服务
 *
 */
public class DesktopCaller {

	private static Log log = LogFactory.getLog(DesktopCaller.class);
	
	
	
	/** 桌面服务器ip端口 */
	private final int desktopPort;
	private final String desktopIp;
	/** 是否继续安全认证传输 */
	private final boolean ifSecurity;
	
	/**
	 * This is read once when the class loads. serviceCall uses it as the number of seconds to wait
	 * for a reply, and also hands it to RequestSecurity.
	 */
	private static final int TIMEOUT = GlobalEnvironment.maxTimeout;
	/** 使用CachedThreadPool */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	
	public DesktopCaller(String desktopIp, int desktopPort,boolean ifSecurity) {
		this.desktopIp = desktopIp;
		this.desktopPort = desktopPort;
		this.ifSecurity = ifSecurity;
	}
	
	/**
	 * 开始一个桌面（调度空闲桌面或新建会话桌面）
	 * 
	 * @param1 desktopName 桌面服务器名(hostName)
	 * @param2 hostUserName 桌面用户名(windows用户名)
	 * @param3 workDir 工作目录使用相对路径
	 * @param4 desktopParams 桌面运行参数
	 * @param5 appName 应用名称
	 * @param6 appVersion 应用版本
	 * @param7 appParams 应用程序运行参数
	 * @param8 number
	 * @param9 time
	 * @return 全局唯一桌面
	 * 
	 */
	public Desktop startDesktop(String desktopName,
								String hostUserName,
								String workDir,String desktopParams,
								String appname,String appversion,String appParams,
								String number, String time) throws Exception {
		// The method name and parameter order together form the request, and both are passed to
		// the Service bean in serviceCall.
		String methodNme = "startDesktop";
		List<String> params = new ArrayList<String>(7);
		params.add(desktopName);
		params.add(hostUserName);
		params.add(workDir);
		params.add(desktopParams);
		params.add(appname);
		params.add(appversion);
		params.add(appParams);
		params.add(number);
		params.add(time);
		String response = serviceCall(methodNme, params);
		Desktop d = Desktop.toInstance(response);
		return d;
	}
	
	/**
	 * 获取稍后可能使用的桌面（唯一的桌面）
	 * 
	 * @param desktopName
	 * @return
	 */
	public Desktop getDesktop(String desktopName,String hostUserName,String number) throws Exception {
		String methodNme = "listDesktop";
		List<String> params = new ArrayList<String>(3);
		params.add(desktopName);
		// hostUserName is not sent. The server receives the literal "number" followed by the
		// number value, and matching on host user happens in the loop below.
		params.add("number");
		params.add(number);
		String response = serviceCall(methodNme, params);
		List<String> desktops = ProtocolHelper.getElementList(response, "Desktop");
		// Returns the first listed desktop whose host user equals hostUserName; if only the second
		// of three entries matches, that one is returned. Returns null when none match or the list
		// is empty.
		for(String a : desktops){
			Desktop d = Desktop.toInstance(a);
			if(d.getHostUser().equals(hostUserName)){
				return d;
			}
		}
		return null;
	}
	
	/**
	 * 关闭所有桌面
	 * 
	 * @param desktopName
	 * @return
	 * @throws Exception
	 */
	public List<Desktop> closeAllDesktops(String desktopName) throws Exception {
		List<Desktop> list = new ArrayList<Desktop>(50);
		String methodNme = "closeAllDesktops";
		List<String> params = new ArrayList<String>(1);
		params.add(desktopName);
		String response = serviceCall(methodNme, params);
		// Every Desktop element becomes one list entry, in response order. A reply with no Desktop
		// elements yields an empty list.
		List<String> desktops = ProtocolHelper.getElementList(response, "Desktop");
		for(String a : desktops){
			Desktop d = Desktop.toInstance(a);
			list.add(d);
		}
		return list;
	}
	
	public Server monitorDesktop(String desktopName) throws Exception {
		String methodNme = "monitorDesktop";
		List<String> params = new ArrayList<String>(1);
		params.add(desktopName);
		String response = serviceCall(methodNme, params);
		Server server = Server.toInstance(response);
		return server;
	}
	
	/**
	 * 关闭当前桌面
	 * 
	 * @param desktopName
	 * @return
	 */
	public Desktop closeDesktop(String desktopName,String hostUserName, String number) throws Exception {
		String methodNme = "closeDesktop";
		List<String> params = new ArrayList<String>(3);
		params.add(desktopName);
		params.add(hostUserName);
		params.add(number);
		String response = serviceCall(methodNme, params);
		Desktop d = Desktop.toInstance(response);
		return d;
	}
	
	/**
	 * 查看桌面当前可用的应用
	 * 
	 * @param desktopName
	 * @return
	 */
	public List<App> listAllPublishedApp(String desktopName) throws Exception {
		List<App> list = new ArrayList<App>(50);
		String methodNme = "listAllPublishedApps";
		List<String> params = new ArrayList<String>(1);
		params.add(desktopName);
		String response = serviceCall(methodNme, params);
		List<String> apps = ProtocolHelper.getElementList(response, "App");
		for(String a : apps){
			App app = App.toInstance(a);
			list.add(app);
		}
		return list;
	}
	
	/**
	 * 查看所有的桌面服务器配置
	 * 
	 * @return 所有服务器配置
	 */
	public List<Server> listAllWorkstation() throws Exception {
		List<Server> list = new ArrayList<Server>(50);
		String methodNme = "listAllDesktopConfig";
		// This method takes no arguments, so the Service carries null params.
		List<String> params = null;
		String response = serviceCall(methodNme, params);
		List<String> servers = ProtocolHelper.getElementList(response, "Server");
		for(String s : servers){
			Server server = Server.toInstance(s);
			list.add(server);
		}
		return list;
	}
	
	
	/**
	 * 服务调用, 设置请求，发送请求
	 * 处理响应
	 * 如果返回错误响应，解析之抛出错误信息异常
	 * 
	 * @param methodName 方法名
	 * @param params 方法所使用的参数
	 * @return 服务端返回的正常响应流
	 */
	public String serviceCall(String methodName, List<String> params) throws Exception {
		Socket socket = null;
		try {
			Service service = new Service();
			service.setMethodName(methodName);
			service.setParams(params);
			// Opens a new connection for every call. The finally block closes it whether the call
			// returns, throws or times out.
			socket =  new Socket(desktopIp, desktopPort);
			String sessionKey = null;
			// With security on, the agent's public key is fetched first and then used to obtain a
			// session key over the same socket. A missing key at either step aborts before the
			// request is sent.
			if(ifSecurity){
				// 获取agent 公钥
				RequestSecurity rs = new RequestSecurity(TIMEOUT, socket, executor);
				String publicKey = rs.requestPublicKey();
				if(publicKey != null){
					sessionKey = rs.requestSessionKey(publicKey);
				}
				if (sessionKey == null) {
					throw new Exception("session key request failed");
				}
			}
			Request request = new Request();
			request.setRequestCode(ProtocolCode.REQUESTDESKTOPSERVICE);
			request.setRequestInfo(service.toXml());
			// 在多线程环境下，线程阻塞依然占线程池线程数
			ResponseAwaitCallable rac = new ResponseAwaitCallable(socket, request, sessionKey);
			// Future.get waits at most TIMEOUT seconds and throws TimeoutException after that. It
			// does not cancel the task, so the task may keep holding a pool thread. Failures
			// inside the callable arrive wrapped in ExecutionException.
			Response response = executor.submit(rac).get(TIMEOUT, TimeUnit.SECONDS);
			// Any code other than the OK code turns the response text into the exception message.
			// On success, the same text is the payload that callers parse.
			if(response.getResponseCode() != ProtocolCode.DESKTOP_REPSONSE_OK_CODE){
				throw new Exception(response.getResponseInfo());
			}
			return response.getResponseInfo();
		} finally{
			if(socket != null){
				// Close failures are only logged, so they never replace the returned value or an
				// exception already propagating.
				try {
					socket.close();
				} catch (IOException e) {
					log.error("socket close error");
				}
			}
		}
	}
	
	
}
