/*
 * Keeps a process-wide cache of Desktop objects keyed by "desktopName,number", with put, lookup
 * and removal plus two filtered scans. The scans walk every entry, so their cost grows with the
 * whole cache rather than with one server's desktops.
 */
package ssc.net.cn.scc.desktop.manager.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

/**
 * 桌面缓存类
 */
public class DesktopDataCore {
	/**
	 * ConcurrentHashMap lets callers add, look up and remove at the same time; iteration in the
	 * scans is weakly consistent and never throws ConcurrentModificationException.
	 */
	private static final Map<String, Desktop> desktopMap = new ConcurrentHashMap<String, Desktop>();

	public static void addDesktop(Desktop d) {
		// A later desktop with the same name and number replaces the earlier one; e.g. name "ws1"
		// and number "3" give key "ws1,3".
		String key = d.getDesktopName() + "," + d.getNumber();
		desktopMap.put(key, d);
	}

	public static Desktop getDesktop(String desktopName, String number) {
		String key = desktopName + "," + number;
		return desktopMap.get(key);
	}

	/**
	 * 获取一个服务器上的所有桌面
	 * 
	 * @param desktopName
	 * @return
	 */
	public static List<Desktop> getDesktops(String desktopName) {
		List<Desktop> list = new ArrayList<Desktop>();
		for (Desktop d : desktopMap.values()) {
			if (!d.getDesktopName().equals(desktopName)) {
				continue;
			}

			list.add(d);
		}
		return list;
	}

	/**
	 * return Desktop list with field name equals value
	 * 
	 * @param destkopName
	 * @param name
	 * @param value
	 * @return
	 * @throws DesktopException
	 */
	public static List<Desktop> getDestktop(String destkopName, String name, String value)
			throws DesktopException {
		List<Desktop> list = new ArrayList<Desktop>();
		for (Desktop d : desktopMap.values()) {
			if (!d.getDesktopName().equals(destkopName)) {
				continue;
			}

			// Builds a getter name from the property name, e.g. "status" becomes "getStatus"; an
			// empty name throws here, outside the try, but only once a desktop of that server is
			// found.
			String methodName = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
			try {
				// getDeclaredMethod finds only methods declared on the runtime class itself; a
				// missing getter, a non-String result or a null value all land in the catch below
				// and abort the whole scan.
				String targetValue = (String) d.getClass().getDeclaredMethod(methodName).invoke(d);
				if (value.equals(targetValue)) {
					list.add(d);
				}
			} catch (final Exception e) {
				throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE, "Parameters error");
			}
		}
		return list;
	}

	/**
	 * remove all desktops
	 */
	public static void removeAllDesktop() {
		desktopMap.clear();
	}

	public static void removeDesktop(String desktopName, String number) {
		String key = desktopName + "," + number;
		desktopMap.remove(key);
	}
}
