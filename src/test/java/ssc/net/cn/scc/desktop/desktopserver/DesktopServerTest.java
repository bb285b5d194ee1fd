/*
 * Tests the desktop server started from its Spring context, using DesktopCaller and raw LineClient
 * sessions on port 7001. Desktops on ws1 are real Xvnc displays, created and closed through
 * service calls. The tests check listings, response codes for bad requests, RFB relay after view
 * requests, and the protect-time and idle cleaners, which they observe through the listing and the
 * usage log. Every desktop on ws1 is closed after the class.
 */
package ssc.net.cn.scc.desktop.desktopserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import ssc.net.cn.scc.desktop.LineClient;
import ssc.net.cn.scc.desktop.communication.beans.App;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.communication.beans.Service;
import ssc.net.cn.scc.desktop.desktopserver.caller.DesktopUsageLog;
import ssc.net.cn.scc.desktop.desktopserver.portserver.GlobalEnvironment;
import ssc.net.cn.scc.desktop.desktopserver.ws.DesktopDataSource;
import ssc.net.cn.scc.desktop.manager.caller.DesktopCaller;

/**
 * 桌面服务器:由其Spring配置启动,经行协议(密钥交换后加密)调用服务,桌面为真实的Xvnc
 */
public class DesktopServerTest {
	private static DesktopCaller caller;

	@BeforeClass
	public static void start() {
		new ClassPathXmlApplicationContext("applicationContext.xml");
		// true makes the caller use the encrypted exchange.
		caller = new DesktopCaller("127.0.0.1", 7001, true);
	}

	@AfterClass
	public static void closeAll() throws Exception {
		caller.closeAllDesktops("ws1");
	}

	private static Desktop start(String user, String number, String protectTime) throws Exception {
		// Arguments in order: desktop name, user, "/tmp", "", app, version, "", desktop number,
		// protect time.
		return caller.startDesktop("ws1", user, "/tmp", "", "desktop", "1.0", "", number, protectTime);
	}

	private static String listAll() throws Exception {
		return caller.serviceCall("listAllDesktops", Collections.singletonList("ws1"));
	}

	private static Desktop desktop(String number, String sessionAuth) {
		Desktop d = new Desktop();
		d.setDesktopName("ws1");
		d.setNumber(number);
		d.setHostUser("alice");
		d.setSessionAuth(sessionAuth);
		return d;
	}

	@Test
	public void startListAndCloseDesktop() throws Exception {
		Desktop d = start("alice", "11", "600");
		// Port is 5900 plus the number: 11 gives 5911.
		assertEquals("5911", d.getPort());
		assertEquals("alice", caller.getDesktop("ws1", "alice", "11").getHostUser());
		// The listing exposes each desktop's session auth value.
		assertTrue(listAll().contains("<sessionAuth>" + d.getSessionAuth() + "</sessionAuth>"));
		assertEquals("11", caller.closeDesktop("ws1", "alice", "11").getNumber());
		assertFalse(listAll().contains("<number>11</number>"));
	}

	@Test
	public void closeAllDesktops() throws Exception {
		start("alice", "12", "600");
		start("bob", "13", "600");
		// 13号不在缓存中(如重启后),另一桌面名的缓存项应保留
		DesktopDataSource.removeDesktop("ws1", "13");
		Desktop other = desktop("13", null);
		other.setDesktopName("ws2");
		DesktopDataSource.addDesktop(other);
		List<Desktop> closed = caller.closeAllDesktops("ws1");
		// At least the two started here, and more if earlier tests left desktops open.
		assertTrue(closed.size() >= 2);
		assertFalse(listAll().contains("<Desktop>"));
		// The entry under another desktop name must survive closing all of ws1.
		assertNotNull(DesktopDataSource.getDesktop("ws2", "13"));
		DesktopDataSource.removeDesktop("ws2", "13");
	}

	@Test
	public void publishedAppsConfigsAndMonitor() throws Exception {
		List<App> apps = caller.listAllPublishedApp("ws1");
		assertEquals("desktop", apps.get(0).getName());
		assertEquals("ws1", caller.listAllWorkstation().get(0).getServerName());
		Server server = caller.monitorDesktop("ws1");
		// Reported total memory must be at least the free memory.
		assertTrue(Long.parseLong(server.getTotalMemo()) >= Long.parseLong(server.getFreeMemo()));
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), server.getCpuCores());
		assertTrue(server.getLoadInfo().contains("load average"));
	}

	@Test
	public void unknownDesktopNameGets301() throws Exception {
		Service service = new Service();
		service.setMethodName("monitorDesktop");
		service.setParams(Collections.singletonList("nosuchdesktop"));
		try (LineClient client = new LineClient(7001, true)) {
			// Request code 1100 carries a Service call. An unknown desktop name gets 301.
			assertEquals(301, client.call(1100, service.toXml()).getResponseCode());
		}
	}

	@Test
	public void directViewOnlyConnectionRelaysRfb() throws Exception {
		start("alice", "14", "600");
		try (LineClient client = new LineClient(7001, true)) {
			// Code 1009 asks for a direct view-only connection. After 2101 the socket relays Xvnc,
			// starting with the 12-byte RFB version line.
			assertEquals(2101, client.call(1009, desktop("14", null).toXml()).getResponseCode());
			assertEquals("RFB 003.008\n", client.readRelayed(12));
		}
		Desktop notOwner = desktop("14", null);
		notOwner.setHostUser("bob");
		try (LineClient client = new LineClient(7001, true)) {
			// A host user who does not own the desktop gets 2011.
			assertEquals(2011, client.call(1009, notOwner.toXml()).getResponseCode());
		}
	}

	@Test
	public void wrongSessionAuthGets2011() throws Exception {
		start("alice", "15", "600");
		try (LineClient client = new LineClient(7001, true)) {
			// Code 1008 with a session auth that does not match gets 2011.
			Response response = client.call(1008, desktop("15", "wrong").toXml());
			assertEquals(2011, response.getResponseCode());
		}
	}

	@Test
	public void closeRequestWithoutNumberGets301() throws Exception {
		// An empty number is rejected with 301, here over a plain connection.
		Desktop d = desktop("", null);
		d.setDesktopIp("127.0.0.1");
		try (LineClient client = new LineClient(7001, false)) {
			assertEquals(301, client.call(1101, d.toXml()).getResponseCode());
		}
	}

	@Test
	public void desktopNeverConnectedIsReleasedAfterProtectTime() throws Exception {
		// Protect time 1 and no viewer ever attaches. The desktop must drop from the listing and
		// its release must appear in the usage log, each polled for up to 20 s.
		start("carol", "16", "1");
		for (int i = 0; i < 100 && listAll().contains("<number>16</number>"); i++) {
			Thread.sleep(200);
		}
		assertFalse(listAll().contains("<number>16</number>"));
		String usage = "";
		for (int i = 0; i < 100 && !usage.contains("<number>16</number><hostUser>carol</hostUser>"); i++) {
			Thread.sleep(200);
			usage = new String(Files.readAllBytes(Paths.get(GlobalEnvironment.desktopUsageLog)), "UTF-8");
		}
		assertTrue(usage.contains("<number>16</number><hostUser>carol</hostUser>"));
	}

	@Test
	public void expiredDesktopIsReleasedOnceWhenTheCleanerWakesAgain() throws Exception {
		// Counts earlier releases first, so the check is against growth of exactly one.
		int before = releases("<number>19</number><hostUser>dave</hostUser>");
		start("dave", "19", "1");
		for (int i = 0; i < 300 && listAll().contains("<number>19</number>"); i++) {
			// Adding a lost-connection entry every 20 ms keeps waking the cleaner, for up to 300
			// rounds, until desktop 19 leaves the listing.
			DesktopDataSource.addLostConnectionDesktop(desktop("99", null), System.currentTimeMillis());
			Thread.sleep(20);
		}
		// Removes the dummy entry so it does not linger for later tests.
		DesktopDataSource.lostConnectionMap.remove(DesktopDataSource.getDesktopKey("ws1", "99"));
		for (int i = 0; i < 50 && releases("<number>19</number><hostUser>dave</hostUser>") == before; i++) {
			Thread.sleep(200);
		}
		// An extra second lets any duplicate release appear before the count is checked.
		Thread.sleep(1000);
		assertEquals(before + 1, releases("<number>19</number><hostUser>dave</hostUser>"));
	}

	private static int releases(String line) throws Exception {
		// Creates the usage log if needed, so reading it does not fail before any release.
		DesktopUsageLog.createIfNotExist();
		String usage = new String(Files.readAllBytes(Paths.get(GlobalEnvironment.desktopUsageLog)), "UTF-8");
		// The limit -1 keeps trailing empty pieces, so pieces minus one equals the number of
		// occurrences, including one at the very end.
		return usage.split(line, -1).length - 1;
	}

	@Test
	public void idleCleanerClosesDesktopsWithoutViewer() throws Exception {
		start("alice", "17", "600");
		start("alice", "18", "600");
		// A plain viewer holds desktop 18 open and reads its relay while the idle cleaner runs.
		// Desktop 17 has no viewer and must close, while 18 must remain.
		try (LineClient viewer = new LineClient(7001, false)) {
			assertEquals(2101, viewer.call(1009, desktop("18", null).toXml()).getResponseCode());
			assertNotNull(viewer.readRelayed(12));
			GlobalEnvironment.publishService.getDesktopManager().autoReleaseIdleDesktops("ws1", "127.0.0.1");
			for (int i = 0; i < 50 && listAll().contains("<number>17</number>"); i++) {
				Thread.sleep(200);
			}
			assertFalse(listAll().contains("<number>17</number>"));
			assertTrue(listAll().contains("<number>18</number>"));
		}
	}
}
