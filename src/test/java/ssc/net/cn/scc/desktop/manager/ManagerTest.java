/*
 * Tests the manager's web service end to end against a cluster started once per class by
 * TestCluster.start(false). Requests go to acquireDesktop through the Axis2 stub, and the tests
 * check response codes, the desktop server's relay on port 7001 and the database rows. The main
 * test moves one desktop through the status values "4", "0", "1", "2", "0", "1" and finally null,
 * then checks that the desktop server no longer holds it. All tests share the cluster, its
 * database and the GlobalEnvironment static.
 */
package ssc.net.cn.scc.desktop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.net.cn.scc.desktop.LineClient;
import ssc.net.cn.scc.desktop.TestCluster;
import ssc.net.cn.scc.desktop.communication.ProtocolHelper;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseStatus;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseHistoryDao;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseStatusDao;
import ssc.net.cn.scc.desktop.manager.caller.DesktopCaller;
import ssc.net.cn.scc.desktop.manager.ws.GlobalEnvironment;
import ssc.net.cn.scc.desktop.manager.ws.PublishService;
import ssc.net.cn.scc.desktop.proxy.caller.ManagerserviceStub;

/**
 * 管理端:由其启动类发布web服务,与本机的桌面服务器(及其Xvnc)一起运行;数据库为内存H2
 */
public class ManagerTest {
	/**
	 * Every acquire in this class posts to this address, so the manager started in start() must
	 * publish Managerservice here.
	 */
	private static final String ENDPOINT = "http://127.0.0.1:6060/axis2/services/Managerservice";

	@BeforeClass
	public static void start() throws Exception {
		// This runs once for the whole class, so desktops and history rows left by one test are
		// seen by the tests that run after it.
		TestCluster.start(false);
	}

	@AfterClass
	public static void closeAll() throws Exception {
		TestCluster.closeAll();
	}

	/**
	 * Builds the request XML for the user and display name, sends it through a new stub and parses
	 * the returned string into a Response.
	 */
	private static Response acquire(String user, String displayName) throws Exception {
		ManagerserviceStub.AcquireDesktop request = new ManagerserviceStub.AcquireDesktop();
		request.setDesktopXml(TestCluster.request(user, displayName).toXml());
		return Response.toInstance(new ManagerserviceStub(ENDPOINT).acquireDesktop(request).get_return());
	}

	@Test
	public void acquireConnectReconnectReserveResumeAndRelease() throws Exception {
		Response response = acquire("alice", "Alice");
		// The code 2100 means success: alice is given ws1, reached on relay port 7001, and the
		// status reads "4" before any viewer connects.
		assertEquals(2100, response.getResponseCode());
		Desktop d = Desktop.toInstance(response.getResponseInfo());
		assertEquals("ws1", d.getDesktopName());
		assertEquals("7001", d.getPort());
		assertEquals("4", TestCluster.status(d));
		// 同一用户已达maxNumber
		assertEquals(2014, acquire("alice", "Another").getResponseCode());

		try (LineClient first = new LineClient(7001, true)) {
			// The first viewer connecting with 1008 gets 2102, then the relay passes through the
			// 12-byte RFB 3.8 greeting.
			assertEquals(2102, first.call(1008, d.toXml()).getResponseCode());
			assertEquals("RFB 003.008\n", first.readRelayed(12));
			DesktopUseStatus dus = new DesktopUseStatusDao().getDesktopUseStatus("ws1", d.getNumber());
			assertEquals("0", dus.getStatusCode());
			assertNotNull(dus.getCreateDate());
			try (LineClient second = new LineClient(7001, true)) {
				// A second viewer on the same desktop gets 2103 instead of 2102 but still receives
				// the greeting.
				assertEquals(2103, second.call(1008, d.toXml()).getResponseCode());
				assertEquals("RFB 003.008\n", second.readRelayed(12));
			}
		}
		// Closing both viewers must move the status to "1". The test waits for this because the
		// change follows the disconnect.
		TestCluster.waitForStatus(d, "1");

		// Acquiring again while the desktop is disconnected resumes it: the number and session
		// auth are the same, and the status becomes "2".
		Response resumed = acquire("alice", "Alice");
		assertEquals(2100, resumed.getResponseCode());
		Desktop r = Desktop.toInstance(resumed.getResponseInfo());
		assertEquals(d.getNumber(), r.getNumber());
		assertEquals(d.getSessionAuth(), r.getSessionAuth());
		assertEquals("2", TestCluster.status(d));

		try (LineClient again = new LineClient(7001, true)) {
			assertEquals(2102, again.call(1008, r.toXml()).getResponseCode());
			TestCluster.waitForStatus(d, "0");
		}
		// The status passes "1" and then the row disappears. A single history row covers both
		// connections of the resumed session.
		TestCluster.waitForStatus(d, "1");
		TestCluster.waitForStatus(d, null);
		List<String[]> users = Collections.singletonList(new String[] { "Alice", "alice", "c1" });
		assertEquals(1, new DesktopUseHistoryDao().listUserDesktopUserHistoryCount(users));
		assertTrue(new DesktopCaller("127.0.0.1", 7001, true).getDesktop("ws1", "alice", d.getNumber()) == null);
	}

	@Test
	public void acquireWithoutAppRightGets2014() throws Exception {
		// bob gets 2014, the same code alice got for exceeding maxNumber.
		assertEquals(2014, acquire("bob", "Bob").getResponseCode());
	}

	@Test
	public void acquireWithNoFreeNumberIsRefused() throws Exception {
		// With numberRange at 0 the manager answers 2013. The finally block restores 90 because
		// the static is shared with the other tests.
		GlobalEnvironment.numberRange = 0;
		try {
			assertEquals(2013, acquire("erin", "Full").getResponseCode());
		} finally {
			GlobalEnvironment.numberRange = 90;
		}
	}

	@Test
	public void monitorAllDesktopMarksSilentWorkstation() throws Exception {
		// The service object is taken from ManagerDeamon and called in-process, without the HTTP
		// endpoint.
		PublishService service = (PublishService) new ManagerDeamon().getServiceObject(null);
		Response response = Response.toInstance(service.monitorAllDesktop());
		assertEquals(2100, response.getResponseCode());
		for (String xml : ProtocolHelper.getElementList(response.getResponseInfo(), "Server")) {
			Server server = Server.toInstance(xml);
			// Only ws0, the silent workstation, must report "error"; every other server must
			// report "ok".
			assertEquals(server.getServerName().equals("ws0") ? "error" : "ok", server.getStatus());
		}
	}
}
