/*
 * Brings up a full local cluster for client tests: in-memory database, desktop server through
 * Spring, manager, and optionally the proxy. It seeds two workstations in cluster c1, each
 * publishing desktop 1.0, and rights for two users. The static helpers build desktop requests and
 * poll database status and Xvnc ports. start must be called before the other helpers, and closeAll
 * closes every desktop on ws1.
 */
package ssc.net.cn.scc.desktop;

import static org.junit.Assert.assertEquals;

import java.net.Socket;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseStatus;
import ssc.net.cn.scc.desktop.db.beans.UserAppRight;
import ssc.net.cn.scc.desktop.db.beans.WorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseStatusDao;
import ssc.net.cn.scc.desktop.db.dao.UserAppRightDao;
import ssc.net.cn.scc.desktop.db.dao.WorkstationAppDao;
import ssc.net.cn.scc.desktop.db.dao.WorkstationInfoDao;
import ssc.net.cn.scc.desktop.manager.ManagerDeamon;
import ssc.net.cn.scc.desktop.manager.caller.DesktopCaller;
import ssc.net.cn.scc.desktop.proxy.ProxyDeamon;

/**
 * 测试用:在本机启动桌面服务器(ws1)、管理端(内存数据库)及可选的代理网关,登记工作站、应用与用户权限
 */
public class TestCluster {

	public static void start(boolean proxy) throws Exception {
		// The database must be set up before the Spring context and the manager, which read and
		// write it.
		HibernateUtil.init("src/test/resources/hibernate.cfg.xml");
		// Loading the context starts the desktop server on port 7001.
		new ClassPathXmlApplicationContext("applicationContext.xml");
		ManagerDeamon.main(new String[0]);
		if (proxy) {
			ProxyDeamon.main(new String[0]);
		}
		// ws0的桌面服务器不应答,ws1为本机的桌面服务器
		addWorkstation("ws0", 7999);
		addWorkstation("ws1", 7001);
		addRight("alice", 1);
		addRight("erin", -1);
	}

	private static void addWorkstation(String name, int port) throws Exception {
		WorkstationInfo wi = new WorkstationInfo();
		wi.setWsName(name);
		wi.setWsIp("127.0.0.1");
		wi.setWsPort(port);
		wi.setWsSecurity("true");
		wi.setWsType("");
		wi.setClusterName("c1");
		new WorkstationInfoDao().addWorkstationInfo(wi);
		WorkstationApp app = new WorkstationApp();
		app.setWsName(name);
		app.setAppName("desktop");
		app.setAppVersion("1.0");
		new WorkstationAppDao().addWorkstationApp(app);
	}

	private static void addRight(String user, int maxNumber) throws Exception {
		UserAppRight right = new UserAppRight();
		right.setAppName("desktop");
		right.setAppVersion("1.0");
		right.setClusterName("c1");
		right.setUserName(user);
		right.setMaxNumber(maxNumber);
		new UserAppRightDao().addUserAppRight(right);
	}

	/**
	 * Builds a desktop request for the desktop 1.0 app in cluster c1, with protect time 4.
	 */
	public static Desktop request(String user, String displayName) {
		Desktop d = new Desktop();
		d.setHostUser(user);
		d.setDisplayUserName(displayName);
		d.setClusterName("c1");
		d.setAppName("desktop");
		d.setAppVersion("1.0");
		d.setProtectTime("4");
		return d;
	}

	/** 桌面的使用状态编码,没有记录时为null */
	public static String status(Desktop d) throws Exception {
		DesktopUseStatus dus = new DesktopUseStatusDao().getDesktopUseStatus(d.getDesktopName(), d.getNumber());
		return dus == null ? null : dus.getStatusCode();
	}

	public static void waitForStatus(Desktop d, String expected) throws Exception {
		// String.valueOf turns null into "null", so a null expected value matches a missing
		// record. Polls up to 100 × 200 ms = 20 s, then asserts.
		for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(status(d))); i++) {
			Thread.sleep(200);
		}
		assertEquals(expected, status(d));
	}

	/** 桌面的Xvnc是否在监听 */
	public static boolean vncRunning(Desktop d) {
		// Xvnc display N listens on 5900 + N, so desktop 11 is checked on 5911. A successful
		// connect means it is listening, and any exception means it is not.
		try (Socket s = new Socket("127.0.0.1", 5900 + Integer.parseInt(d.getNumber()))) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void closeAll() throws Exception {
		new DesktopCaller("127.0.0.1", 7001, true).closeAllDesktops("ws1");
	}
}
