/*
 * Drives the desktop client end to end against a local cluster with the proxy running. Each test
 * resets the client's static state, then calls ClientApplet.main with shared arguments plus its
 * own. It then waits for a viewer frame titled with the host user, the desktop number and
 * 1024x768. Exits go through the viewer's close event and the resulting JOptionPane. The Xvnc
 * display port and the manager's use status show whether the desktop was kept or closed.
 */
package scc.net.cn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.net.jalrenex.scc.system.util.security.des.DesMaker;
import cn.net.jalrenex.scc.system.util.security.Encrypt;
import ssc.net.cn.scc.desktop.TestCluster;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.desktopserver.portserver.DesktopConnectionSource;
import ssc.net.cn.scc.desktop.manager.caller.DesktopCaller;

/**
 * 客户端:由其启动命令打开本地代理与查看器(TightVNC查看器的替代),经代理网关连接本机的桌面服务器与Xvnc;需要显示(Xvfb)
 */
public class ClientTest {

	@BeforeClass
	public static void start() throws Exception {
		// true also starts the proxy gateway, which the client connects through.
		TestCluster.start(true);
		// 退出对话框之后的System.exit不结束测试进程
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Any System.exit call becomes a SecurityException, so the JVM keeps running after
				// the client exits.
				throw new SecurityException("exit " + status);
			}

			// The empty body permits every other permission, so the only check this manager
			// enforces is the one on exit.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
	}

	@AfterClass
	public static void closeAll() throws Exception {
		// Removed before the cluster is closed, so normal exit checks apply again.
		System.setSecurityManager(null);
		TestCluster.closeAll();
	}

	@Before
	public void newLaunch() {
		// Static client fields and open frames survive from one test to the next in the same JVM.
		// Disposing the frames and clearing the fields keeps an earlier test's viewer or mode
		// flags from affecting this launch.
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
		GlobalDesktop.setDesktop(null);
		ClientApplet.clientkey = null;
		ClientApplet.directDesktop = false;
		ClientApplet.monitorDesktop = false;
	}

	private static void launch(String... args) throws Exception {
		// Arguments common to every launch, in key=value form.
		String[] common = { "connectAddr=127.0.0.1", "connectPort=7002", "password=", "displayUserName=Erin",
				"clusterName=c1", "appName=desktop", "appVersion=1.0", "requestTimeout=30" };
		// Each test's own arguments are placed after the common ones.
		String[] all = new String[common.length + args.length];
		System.arraycopy(common, 0, all, 0, common.length);
		System.arraycopy(args, 0, all, common.length, args.length);
		ClientApplet.main(all);
	}

	/** 等待显示远程桌面名称与大小的查看器窗口 */
	private static Frame viewerShowing(String name) throws Exception {
		// Polls for up to 150 × 200 ms = 30 s. name is a regular expression, and the title must
		// match it followed by " 1024x768".
		for (int i = 0; i < 150; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isDisplayable() && f.getTitle().matches(name + " 1024x768")) {
					return f;
				}
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no viewer window for " + name);
	}

	private static JOptionPane dialog() throws Exception {
		// Polls showing windows for up to 100 × 100 ms = 10 s and returns the first JOptionPane
		// found inside any of them.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? find(w) : null;
				if (pane != null) {
					return pane;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	private static JOptionPane find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			// Searches depth first and returns the first JOptionPane found anywhere below c.
			if (child instanceof Container && find((Container) child) != null) {
				return find((Container) child);
			}
		}
		return null;
	}

	/** 关闭查看器窗口,在退出对话框中选择answer */
	private static void exit(final Frame viewer, int answer) throws Exception {
		// The close is posted with invokeLater, so this thread is free to poll for the exit dialog
		// the close brings up.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
			}
		});
		final JOptionPane pane = dialog();
		final Integer value = answer;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Setting the value on the event thread closes the dialog with that option as its
				// answer.
				pane.setValue(value);
			}
		});
	}

	private static void waitUntil(boolean running, Desktop d) throws Exception {
		// Waits up to 100 × 100 ms = 10 s for the display port to reach the expected state, then
		// asserts it.
		for (int i = 0; i < 100 && TestCluster.vncRunning(d) != running; i++) {
			Thread.sleep(100);
		}
		assertEquals(running, TestCluster.vncRunning(d));
	}

	private static String encrypted(String text) throws Exception {
		// Encrypts with the same key that is passed as clientkey, so the client can decrypt the
		// hostUserName argument.
		Encrypt encrypt = DesMaker.getDesEncrypt();
		encrypt.initKey("k3y0f0ne");
		return encrypt.encrypt(text);
	}

	@Test
	public void launchEncryptedWithClientKeyAndExitClosingTheDesktop() throws Exception {
		launch("encrypt=true", "clientkey=k3y0f0ne", "hostUserName=" + encrypted("erin"));
		Frame viewer = viewerShowing("erin-\\d+");
		Desktop d = GlobalDesktop.getDesktop();
		assertEquals("erin", d.getHostUser());
		// Answering yes must close the desktop, so its Xvnc port stops listening.
		exit(viewer, JOptionPane.YES_OPTION);
		waitUntil(false, d);
	}

	@Test
	public void launchPlainCancelThenExitKeepingTheDesktop() throws Exception {
		launch("encrypt=false", "hostUserName=erin");
		final Frame viewer = viewerShowing("erin-\\d+");
		Desktop d = GlobalDesktop.getDesktop();
		// Cancel must leave the viewer open, checked 300 ms later. No then closes the viewer but
		// leaves Xvnc running.
		exit(viewer, JOptionPane.CANCEL_OPTION);
		Thread.sleep(300);
		assertTrue(viewer.isDisplayable());
		exit(viewer, JOptionPane.NO_OPTION);
		assertTrue(TestCluster.vncRunning(d));
		// 客户端进程退出时连接断开:桌面被保留
		DesktopConnectionSource.getDesktopConnection("ws1", d.getNumber()).getSocket().close();
		// Waits for the manager's use status code to become 1 after the desktop server's
		// connection is closed.
		TestCluster.waitForStatus(d, "1");
		assertTrue(TestCluster.vncRunning(d));
	}

	@Test
	public void directModeConnectsToTheDesktopServer() throws Exception {
		launch("encrypt=true", "directDesktop=true", "hostUserName=erin", "displayUserName=Direct");
		viewerShowing("erin-\\d+");
		// In direct mode the desktop handed to the client carries the desktop server's port 7001.
		assertEquals("7001", GlobalDesktop.getDesktop().getPort());
	}

	@Test
	public void monitorModeViewsAGivenDesktop() throws Exception {
		// Starts desktop 20 on ws1 straight through the desktop server. The client then views it
		// in monitor mode, connecting to port 7001 with that desktop name and number.
		Desktop d = new DesktopCaller("127.0.0.1", 7001, true).startDesktop("ws1", "watched", "/tmp", "", "desktop",
				"1.0", "", "20", "600");
		launch("encrypt=true", "monitorDesktop=true", "connectPort=7001", "desktopName=ws1", "number=20",
				"hostUserName=watched");
		viewerShowing("watched-20");
		assertTrue(TestCluster.vncRunning(d));
	}

	@Test
	public void refusedAcquireIsShownInAnErrorDialog() throws Exception {
		// This host user has no right seeded in TestCluster, so the acquire is refused.
		launch("encrypt=true", "hostUserName=nobody");
		JOptionPane pane = dialog();
		assertTrue(String.valueOf(pane.getMessage()).contains("No user app right"));
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		// Closes the error dialog.
		pane.setValue(JOptionPane.OK_OPTION);
	}
}
