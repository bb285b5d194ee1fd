/*
 * Process-wide holder for the current Desktop, set by ClientApplet or ClientProxyDispatch and read
 * by the dispatch and the viewer.
 */
package scc.net.cn.client;

import ssc.net.cn.scc.desktop.communication.beans.Desktop;

public class GlobalDesktop  {

	private static Desktop desktop=null;
	

	public static Desktop getDesktop() {
		return desktop;
	}

	public static void setDesktop(Desktop desktop) {
		GlobalDesktop.desktop = desktop;
	}	
	
	
	
}
