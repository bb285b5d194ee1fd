/*
 * Exercises the manager DAOs against one shared in-memory database seeded once for the class. The
 * seed has ws1 and ws2 in cluster c1, app 1 on both, other 2 on ws2 only, one user with a right to
 * app 1, and that user assigned ws2 for app 1. The tests cover workstation and right queries,
 * pruning rights with no workstation app, moving a use status into history, and AppInfo changes.
 * Later tests add rows to this shared data, so any count asserted must still hold after them.
 */
package ssc.net.cn.scc.desktop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ssc.net.cn.scc.desktop.db.beans.AppInfo;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseStatus;
import ssc.net.cn.scc.desktop.db.beans.UserAppRight;
import ssc.net.cn.scc.desktop.db.beans.UserWorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.dao.AppInfoDao;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseHistoryDao;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseStatusDao;
import ssc.net.cn.scc.desktop.db.dao.UserAppRightDao;
import ssc.net.cn.scc.desktop.db.dao.UserWorkstationAppDao;
import ssc.net.cn.scc.desktop.db.dao.WorkstationAppDao;
import ssc.net.cn.scc.desktop.db.dao.WorkstationInfoDao;

/**
 * 管理端数据:工作站、应用、用户权限、使用状态与历史(内存H2)
 */
public class DaoTest {
	private static final WorkstationInfoDao wsDao = new WorkstationInfoDao();
	private static final UserAppRightDao rightDao = new UserAppRightDao();
	private static final DesktopUseStatusDao statusDao = new DesktopUseStatusDao();

	@BeforeClass
	public static void data() throws Exception {
		HibernateUtil.init("src/test/resources/hibernate.cfg.xml");
		for (String ws : new String[] { "ws1", "ws2" }) {
			WorkstationInfo wi = new WorkstationInfo();
			wi.setWsName(ws);
			wi.setWsIp("127.0.0.1");
			wi.setClusterName("c1");
			wsDao.addWorkstationInfo(wi);
		}
		addWsApp("ws1", "app", "1");
		addWsApp("ws2", "app", "1");
		addWsApp("ws2", "other", "2");
		rightDao.addUserAppRight(right("alice", "app", "1"));
		UserWorkstationApp uwa = new UserWorkstationApp();
		uwa.setUserName("alice");
		uwa.setWsName("ws2");
		uwa.setAppName("app");
		uwa.setAppVersion("1");
		new UserWorkstationAppDao().addUserWorkstationApp(uwa);
	}

	private static void addWsApp(String ws, String app, String version) throws Exception {
		WorkstationApp wa = new WorkstationApp();
		wa.setWsName(ws);
		wa.setAppName(app);
		wa.setAppVersion(version);
		new WorkstationAppDao().addWorkstationApp(wa);
	}

	private static UserAppRight right(String user, String app, String version) {
		UserAppRight uar = new UserAppRight();
		uar.setUserName(user);
		uar.setClusterName("c1");
		uar.setAppName(app);
		uar.setAppVersion(version);
		uar.setMaxNumber(2);
		return uar;
	}

	@Test
	public void workstationsAndAppRights() throws Exception {
		// Both workstations publish app 1.
		assertEquals(2, wsDao.listWorkStationUnderWorkstationApp("app", "1", "c1").size());
		// The user's assignment narrows app 1 to ws2.
		assertEquals("ws2", wsDao.listWorkStationUnderUserWorkstationAppRight("app", "1", "alice", "c1").get(0).getWsName());
		assertEquals(2, rightDao.getUserAppRight("app", "1", "c1", "alice").getMaxNumber());
		assertNull(rightDao.getUserAppRight("other", "2", "c1", "alice"));
		// Apps published in c1 that the user has no right to: only other 2.
		List<UserAppRight> unavailable = rightDao.listHostUserUnavailableAppList("alice", "c1");
		assertEquals(1, unavailable.size());
		assertEquals("other", unavailable.get(0).getAppName());
		// A user with no rights finds both published apps unavailable.
		assertEquals(2, rightDao.listHostUserUnavailableAppList("bob", "c1").size());
		assertEquals(1, rightDao.listHostUserAvailableAppList("alice", "c1").size());
		// Each array is a (user name, cluster) pair.
		assertEquals(1, rightDao.listUserAppRight(Collections.singletonList(new String[] { "alice", "c1" })).size());
		UserWorkstationAppDao uwaDao = new UserWorkstationAppDao();
		// Of the two workstations with app 1, ws2 is assigned to the user and ws1 is not.
		assertEquals(1, uwaDao.listUserAvailableWsApp("alice", "c1", "app", "1").size());
		assertEquals("ws1", uwaDao.listUserUnavailableWsApp("alice", "c1", "app", "1").get(0).getWsName());
		// ws2 publishes two apps.
		assertEquals(2, new WorkstationAppDao().listWsAppByWsName("ws2").size());
		assertEquals(1, new WorkstationAppDao().getUserWorkstationAppDetails("app", "1", "alice").size());
	}

	@Test
	public void rightsWithoutWorkstationAppAreRemoved() throws Exception {
		// The app and version of this right are published on no workstation, so
		// workstationAndUserApp removes it, while the published right keeps its limit of 2.
		rightDao.addUserAppRight(right("carol", "gone", "9"));
		wsDao.workstationAndUserApp();
		assertNull(rightDao.getUserAppRight("gone", "9", "c1", "carol"));
		assertEquals(2, rightDao.getUserAppRight("app", "1", "c1", "alice").getMaxNumber());
	}

	@Test
	public void useStatusMovesToHistory() throws Exception {
		DesktopUseStatus dus = new DesktopUseStatus();
		dus.setWsName("ws1");
		dus.setWsNumber("3");
		dus.setUserName("dave");
		dus.setUserDisplayName("Dave");
		dus.setAppName("app");
		dus.setAppVersion("1");
		dus.setStatusCode("4");
		statusDao.addDesktopUseStatus(dus);
		// The status row has no cluster set, yet it is counted under c1.
		assertEquals(Arrays.asList("3"), statusDao.getAllDesktopUseStatusNumber("ws1"));
		assertEquals(1L, statusDao.getDesktopUseStatusCount("dave", "app", "1", "c1"));
		// The test expects this begin update to be conditional on the last argument. With "2"
		// against a current status of "4" nothing changes, and with "4" the create date becomes
		// 1000 ms.
		statusDao.updateDesktopUseStatusAsBegin("ws1", "3", new Date(), "0", "2");
		assertEquals("4", statusDao.getDesktopUseStatus("ws1", "3").getStatusCode());
		statusDao.updateDesktopUseStatusAsBegin("ws1", "3", new Date(1000), "0", "4");
		assertEquals(1000, statusDao.getDesktopUseStatus("ws1", "3").getCreateDate().getTime());
		assertEquals(1, statusDao.desktopUseStatusCount());
		// With a single record, asking for (1, 1) returns nothing.
		assertEquals(0, statusDao.listDesktopUseStatus(1, 1).size());

		DesktopUseHistoryDao historyDao = new DesktopUseHistoryDao();
		// Removes the status row and writes a history entry stamped 5000 ms.
		historyDao.deleteDesktopUseStatusAndAddHistory("ws1", "3", "0", new Date(5000));
		assertNull(statusDao.getDesktopUseStatus("ws1", "3"));
		// Each array is display name, user name, cluster.
		List<String[]> users = Collections.singletonList(new String[] { "Dave", "dave", "c1" });
		assertEquals(1, historyDao.listUserDesktopUserHistoryCount(users));
		assertEquals("127.0.0.1", historyDao.listUserDesktopUserHistory(users, 0, 10).get(0).getWsIp());
		assertEquals(1, historyDao.desktopUserHistoryCount());
		// Each history entry gets a 32-character auto code.
		assertEquals(32, historyDao.listDesktopUserHistory(0, 10).get(0).getAutoCode().length());
		assertEquals(0, historyDao.listDesktopUserHistory(1, 1).size());
	}

	@Test
	public void appInfoAddChangeDelete() throws Exception {
		AppInfo info = new AppInfo();
		info.setAppName("app");
		info.setAppVersion("1");
		AppInfoDao dao = new AppInfoDao();
		// The update and delete run on the same instance that was just added.
		dao.addAppInfo(info);
		dao.updateAppInfo(info);
		dao.deleteAppInfo(info);
		// 删除后可再次新增同一主键
		dao.addAppInfo(info);
	}
}
