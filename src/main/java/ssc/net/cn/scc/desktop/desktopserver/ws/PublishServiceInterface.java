package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.util.List;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Server;

/**
 * The Interface PublishServiceInterface.(发布的webservice服务接口)
 */
public interface PublishServiceInterface {
	/**
	 * Close desktop.
	 * 
	 * @param desktopName
	 *            the desktop name
	 * @param hostUserName
	 *            the host user name
	 * @param number
	 *            the number
	 * @return the desktop
	 */
	public Desktop closeDesktop(String desktopName, String hostUserName,
			String number) throws DesktopException;

	/**
	 * List desktop.
	 * 
	 * @param desktopName
	 *            the desktop name
	 * @param field
	 *            the field
	 * @return the desktops
	 */
	public List<Desktop> listDesktop(String desktopName, String field) throws DesktopException;

	/**
	 * List all desktops.
	 * 
	 * @param desktopName
	 *            the desktop name
	 * @return the desktops
	 */
	public List<Desktop> listAllDesktops(String desktopName)
			throws DesktopException;

	/**
	 * Start desktop.
	 * 
	 * @param desktopName
	 *            the desktop name
	 * @param hostUserName
	 *            the host user name
	 * @param desktopParams
	 *            the desktop params
	 * @param appPath
	 *            the app path
	 * @param appName
	 *            the fifth argument
	 * @param appParams
	 *            the sixth argument
	 * @param number
	 *            the number
	 * @return the desktop
	 */
	public Desktop startDesktop(
			String desktopName,
			String hostUserName,
			String desktopParams,
			String appPath,
			String appName,
			String appParams,
			String number) throws DesktopException;
	
	
	/**
	 * 释放给定桌面列表中空闲的桌面.
	 * @param desktopsName the desktops name
	 * @return the list
	 */
	public List<Desktop> closeAllIdleDesktops(String desktopsName) throws DesktopException;
	
	
	/**
	 * 关闭所有于promethee连通的桌面
	 * @param desktopName the desktop name
	 * @return the closed desktops
	 */
	public List<Desktop> closeAllDesktops(String desktopName) throws DesktopException;

	/**
	 * 监控此桌面资源信息
	 * @param desktopName the desktop name
	 * @return the server
	 * @throws DesktopException the desktop exception
	 */
	public Server monitorDesktop(String desktopName) throws DesktopException;
}
