/*
 * Drives the proxy gateway over its line protocol on port 7002 against a cluster started by
 * TestCluster.start(true). Code 1102 acquires a desktop, 1008 connects a viewer through the relay
 * and 1101 closes the desktop; acquire and close succeed with 220. Refusals from the manager, such
 * as 2014, reach the client with the same code. The last test points the static ProxyProperties at
 * a copy with encryptService off and restores the original file in finally, because the other
 * tests use the same proxy.
 */
package ssc.net.cn.scc.desktop.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ssc.net.cn.scc.desktop.LineClient;
import ssc.net.cn.scc.desktop.TestCluster;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.proxy.caller.DesktopCaller;

/**
 * 代理网关:经管理端获取桌面,经桌面服务器连接与关闭桌面
 */
public class ProxyTest {

	@BeforeClass
	public static void start() throws Exception {
		TestCluster.start(true);
	}

	@AfterClass
	public static void closeAll() throws Exception {
		TestCluster.closeAll();
	}

	private static Desktop acquire(String displayName) throws Exception {
		try (LineClient client = new LineClient(7002, true)) {
			Response response = client.call(1102, TestCluster.request("erin", displayName).toXml());
			assertEquals(220, response.getResponseCode());
			return Desktop.toInstance(response.getResponseInfo());
		}
	}

	@Test
	public void acquireConnectAndClose() throws Exception {
		Desktop d = acquire("Erin");
		assertEquals("7001", d.getPort());
		// 只能连接或关闭管理端分配的桌面服务器
		Desktop forged = Desktop.toInstance(d.toXml());
		// A copy of the real desktop with its port changed to 5900 is refused with 2011 for both
		// connect and close. This shows the proxy checks the port against the one the manager
		// assigned.
		forged.setPort("5900");
		for (int code : new int[] { 1008, 1101 }) {
			try (LineClient client = new LineClient(7002, true)) {
				assertEquals(2011, client.call(code, forged.toXml()).getResponseCode());
			}
		}
		try (LineClient viewer = new LineClient(7002, true)) {
			assertEquals(2102, viewer.call(1008, d.toXml()).getResponseCode());
			assertEquals("RFB 003.008\n", viewer.readRelayed(12));
			try (LineClient closer = new LineClient(7002, true)) {
				// The close is sent on a second connection while the viewer is still attached.
				// After it the desktop's VNC server must be stopped, and this is checked before
				// the viewer socket closes.
				assertEquals(220, closer.call(1101, d.toXml()).getResponseCode());
			}
			assertFalse(TestCluster.vncRunning(d));
		}
	}

	@Test
	public void acquireRefusalsComeBackWithTheirCode() throws Exception {
		try (LineClient client = new LineClient(7002, true)) {
			assertEquals(2014, client.call(1102, TestCluster.request("nobody", "N").toXml()).getResponseCode());
		}
		Desktop missing = TestCluster.request("erin", "E");
		// An empty appVersion gets 301, which is distinct from the 2014 user refusal above.
		missing.setAppVersion("");
		try (LineClient client = new LineClient(7002, true)) {
			assertEquals(301, client.call(1102, missing.toXml()).getResponseCode());
		}
	}

	@Test
	public void keyExchangeRefusedWhenServiceEncryptionIsOff() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("proxyconfig/desktopproxy.properties")) {
			p.load(in);
		}
		p.setProperty("encryptService", "false");
		File file = File.createTempFile("desktopproxy", ".properties");
		try (FileOutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		}
		// Reloading from the temporary file makes the running proxy see encryptService=false.
		ProxyProperties.properties.setPropertiesName(file.getPath());
		ProxyProperties.reLoadProperties();
		try (LineClient client = new LineClient(7002, false)) {
			// A session key request with code 1006 is now refused with 2007.
			assertEquals(2007, client.call(1006, null).getResponseCode());
		}
		try {
			// An encrypting DesktopCaller cannot get a session key either, so closeDesktop must
			// throw with this message before sending anything; fail() catches the case where it
			// does not throw.
			new DesktopCaller("127.0.0.1", 7002, true).closeDesktop(TestCluster.request("erin", "E"));
			fail("sent without a session key");
		} catch (Exception e) {
			assertEquals("session key request failed", e.getMessage());
		} finally {
			ProxyProperties.properties.setPropertiesName("proxyconfig/desktopproxy.properties");
			ProxyProperties.reLoadProperties();
		}
	}
}
