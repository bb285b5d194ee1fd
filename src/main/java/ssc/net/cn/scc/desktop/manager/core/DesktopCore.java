package ssc.net.cn.scc.desktop.manager.core;

import java.util.List;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.communication.beans.Server;

/**
 * Desktop operations offered by the core. Every failure is reported as a DesktopException. A
 * connection's DesktopStatus moves through begin, update and close in that order.
 */
public interface DesktopCore {

	/**
	 * 申请一个桌面
	 * 
	 * @param desktop
	 * @return
	 */
	public Desktop acquireDesktop(Desktop desktop)
			throws DesktopException;
	
	/**
	 * 开始桌面连接
	 * 
	 * @param desktopStatus
	 * @return 新生成的DesktopStatus
	 */
	public DesktopStatus beginDesktopConnection(DesktopStatus desktopStatus)
			throws DesktopException;
	
	/**
	 * 更新桌面连接
	 * 
	 * @param desktopStatus
	 * @return 是否更新成功
	 */
	public boolean updateDesktopConnection(DesktopStatus desktopStatus)
			throws DesktopException;
	
	/**
	 * 关闭桌面连接
	 * 
	 * @param desktopStatus
	 * @return
	 */
	public boolean closeDesktopConnection(DesktopStatus desktopStatus)
			throws DesktopException;
	
	
	/**
	 * 监控当前全部桌面服务器的使用情况
	 * 
	 * @return 使用情况
	 */
	public List<Server> monitorAllDesktop() throws DesktopException;
	


	
	
}
