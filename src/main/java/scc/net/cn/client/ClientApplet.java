/*
 * Starts the client side of a remote desktop session. main copies name=value arguments into the
 * public static fields, and init then starts a local proxy and a VNC viewer aimed at localhost on
 * the proxy's port. The static fields act as shared settings for the dispatch, validation and
 * viewer classes, so they must be set before init runs.
 */
package scc.net.cn.client;

import cn.net.jalrenex.proxy.ProxyServer;

import com.glavsoft.viewer.Viewer;
import com.glavsoft.viewer.cli.Parser;
import com.glavsoft.viewer.swing.ParametersHandler;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.beans.Desktop;

/**
 * 
 * Launches the local proxy and the VNC viewer for a desktop.<br/>
 * 
 */
public class ClientApplet   {

	private static Log log = LogFactory.getLog(ClientApplet.class);
	/**
	 * Generated serial version id.
	 */
	private static final long serialVersionUID = 4492105505616136518L;

	private ProxyServer proxy;

	/**
	 * Seconds to wait for a response; ProxyCaller copies it into its constant once, when that
	 * class loads, so later changes do not reach it.
	 */
	public static int requestTimeout = 60; // seconds
	public static String clientkey;
	public static String password;
	public static String connectAddr;
	public static Integer connectPort;
	public static String appName;
	public static String appVersion;
	public static String appInitParams;
	public static String serverInitParams;
	public static String acquirement;
	public static String clusterName;
	public static String hostUserName;
	public static String displayUserName;
	public static String desktopName;
	public static String number;
	public static String workDir;
	public static ClientApplet applet;
	
	public static boolean directDesktop;
	public static boolean encrypt;
	public static boolean monitorDesktop;

	
	/**
	 * Private, so main's getField lookup cannot set it.
	 */
	private static boolean isdebug = true;

	private static Desktop desktop;

	/**
	 * Create Desktop object use properties.
	 * @return the specify Desktop.
	 */
	public static Desktop getDesktopFromParameter(){
		// Builds a new Desktop from the current static fields on each call and also stores it in
		// the private field; in monitor mode it runs after hostUserName is decrypted.
		desktop=new Desktop();		
		desktop.setAcquirement(acquirement);
		desktop.setAppInitParams(appInitParams);
		desktop.setAppName(appName);
		desktop.setAppVersion(appVersion);
		desktop.setClusterName(clusterName);
		desktop.setDisplayUserName(displayUserName);
		desktop.setHostUser(hostUserName);
		desktop.setInitParams(serverInitParams);
		desktop.setDesktopName(desktopName);
		desktop.setNumber(number);
		desktop.setWorkDir(workDir);
	
		return desktop;
	}
	
	/**
	 * Default constructor
	 */
	public ClientApplet() {
		super();

	}
	
	/**
	 * Hook for loading the parameters; empty by default.
	 */
	public void initAppletParams() throws Exception {
		
		
	}

		

	/**
	 * 启动:以命令行的name=value设置同名的启动参数
	 */
	public static void main(String[] args) throws Exception {
		// Each argument must contain '=', or substring throws; getField only finds public fields,
		// e.g. connectPort=8000.
		for (String arg : args) {
			int i = arg.indexOf('=');
			Field field = ClientApplet.class.getField(arg.substring(0, i));
			String value = arg.substring(i + 1);
			Class<?> type = field.getType();
			// Booleans become true only for "true" in any case; every non-String, non-boolean type
			// goes through Integer.valueOf, which reflection unboxes for the int requestTimeout.
			field.set(null, type == String.class ? value : type == boolean.class ? Boolean.valueOf(value) : Integer.valueOf(value));
		}
		new ClientApplet().init();
	}

	public void init() {
		try {
		    // Set first so that error dialogs raised during startup already have an owner.
		    applet =this;
			initAppletParams();
			if (proxy == null) {
				ClientProxyDeamon deamon = new ClientProxyDeamon();
				proxy =deamon.startDeamon();
				debug(getListenPort());

				startVncViewer();
			}

		} catch (Exception e) {
			// Every startup failure, including a failed decryption, is shown and ends the process
			// with status 1.
			ClientLogWriter.logWriter.error(log, "init error:"+e.getMessage());
			System.exit(1);
		}
		return;
	}
	
	public static void debug(Object msg){
		if(isdebug){
			System.out.println(msg);
		}
		
	}
	
	public void start() {
		return;
	}

	public void destroy() {
		proxy.shutDownAndAwaitTermination();
		proxy=null;

	}

	public void stop() {

	}
	
	public void startListener() {
		return;
	}
	

	/**
	 * @return the local port the proxy listens on
	 */
	public int getListenPort() {
		return proxy.getProxyLocalPort();
	}

	public void startVncViewer() {
		//decrypt password
		//decrypt host user
        if(clientkey!=null&&!clientkey.isEmpty()){
        	 try {
				password=DesDecrypt.decrypt(password, clientkey);
        		hostUserName=DesDecrypt.decrypt(hostUserName, clientkey);
			} catch (Exception e) {
				throw new IllegalStateException("decrypt parameters error:" + e.getMessage(), e);
			}
        }

		String args[];
		// In monitor mode GlobalDesktop is filled here, so ClientProxyDispatch skips acquiring a
		// desktop.
		if(monitorDesktop){
			GlobalDesktop.setDesktop(ClientApplet.getDesktopFromParameter());
			 args = new String[] {
				"-host=localhost",
				"-port=" + this.getListenPort(),
				"-password=" + password, "-ShareDesktop=Yes",
				"-colorDepth=16",// 16位色 -colorDepth=16
				"-AllowAppletInteractiveConnections=false", 
				"-viewonly=yes" };
		}else{
			 args = new String[] {
					"-host=localhost",
					"-port=" + this.getListenPort(),
					"-password=" + password, "-ShareDesktop=Yes",
					"-colorDepth=16",// 16位色 -colorDepth=16
					"-AllowAppletInteractiveConnections=false", 
					"-viewonly=no" };			
		}
	
		Parser parser = new Parser();
		// pre-process command-line options
		ParametersHandler.completeParserOptions(parser);
		// parse command-line options
		parser.parse(args);
	
			Viewer viewer = new DesktopViewer(parser);
		// The viewer runs on the Swing event thread, so this method returns without waiting for
		// it.
		SwingUtilities.invokeLater(viewer);
	
	}

	

}
