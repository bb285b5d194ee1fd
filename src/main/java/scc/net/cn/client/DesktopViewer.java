/*
 * A VNC viewer that asks the user, on close, what should happen to the remote desktop. Quitting
 * either releases the desktop through ProxyCaller or leaves it reserved, and then ends the
 * process. Cancelling keeps the session open. Monitor mode skips the prompt and never closes the
 * desktop.
 */
package scc.net.cn.client;

import com.glavsoft.viewer.Viewer;
import com.glavsoft.viewer.cli.Parser;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;

import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

public class DesktopViewer extends Viewer {
	
	@Override
	public boolean beforeDisconnect() {	
		
		if(ClientApplet.monitorDesktop){
			return true;
		}
		
		int code = ShowInfo
				.showConfirm(
						this,
						"是否立即退出？请确认已保存数据，保留桌面将保留当前桌面一段时间。\n   是：立即退出。\n   否：保留桌面后退出。\n   取消：返回桌面。",
						JOptionPane.YES_NO_CANCEL_OPTION);		
		// Yes closes the desktop and then exits, No exits and leaves the desktop reserved, and
		// Cancel or a dismissed dialog returns false to keep the session.
		switch (code) {
		case JOptionPane.YES_OPTION:
			closeDesktop();
			System.exit(0);
			break;
		case JOptionPane.NO_OPTION:
			System.exit(0);
			break;
		case JOptionPane.CANCEL_OPTION:
		default:
			return false;
		}
		return true;
	}
	
	
	@Override
	public WindowListener getWindowListener() {
		
		return new WindowListener(){

			@Override
			public void windowActivated(WindowEvent e) {
			
			}

			@Override
			public void windowClosed(WindowEvent e) {
							
			}

			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("==windowClosing===");
				// The result is ignored here; closing the window ends the program only through the
				// exits inside beforeDisconnect.
				beforeDisconnect();

							
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
							
			}

			@Override
			public void windowIconified(WindowEvent e) {
							
			}

			@Override
			public void windowOpened(WindowEvent e) {
								
			}
			
		};
	}
	
		
	public DesktopViewer(Parser parser) {		
		super(parser,true);

	}
	
	
	public void closeDesktop() {
		if(ClientApplet.monitorDesktop){
			return;
		}
		// Uses the same endpoint as ClientProxyDispatch: the configured server, or the desktop
		// itself when directDesktop is set.
		String desktopIp = ClientApplet.connectAddr;
		int port = ClientApplet.connectPort;

		if (ClientApplet.directDesktop) {
			desktopIp = GlobalDesktop.getDesktop().getDesktopIp();
			port = Integer.valueOf(GlobalDesktop.getDesktop().getPort());
		}
		try {
			ProxyCaller proxyCaller = new ProxyCaller(desktopIp, port,
					ClientApplet.encrypt);
			Response response = proxyCaller.closeDesktop(GlobalDesktop
					.getDesktop());
			// Failures are shown rather than thrown, so beforeDisconnect still exits after a
			// failed close.
			if (response.getResponseCode() != ProtocolCode.DESKTOP_REPSONSE_OK_CODE) {
				ShowInfo.showError(
						ClientApplet.applet,
						"Logout Desktop error ,code:"
								+ response.getResponseCode() + ".Info:"
								+ response.getResponseInfo());

			}
		} catch (Exception e1) {
			ShowInfo.showError(ClientApplet.applet,
					"Logout Desktop error: " + e1.getMessage());
			

		}
		
	}
	
	@Override
	public void closeApp() {
	   super.closeApp();	 
	}
	
	@Override
	public void windowClosed(WindowEvent e) {		
		System.err.println("=======windowClosed==========");
	}
	
	


}
