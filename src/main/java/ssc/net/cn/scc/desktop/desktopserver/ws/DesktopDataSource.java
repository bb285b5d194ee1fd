/*
 * Holds the server's process-wide registry of desktops, plus a second registry of desktops whose
 * connection was lost. Both are keyed by desktop name and number joined with a comma. Registered
 * desktops are added, looked up, filtered and removed through static methods. The lost-connection
 * map is changed here only under desktopLock, and each change signals desktopLockcondition so that
 * a waiting thread re-examines the map.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

public class DesktopDataSource {
	/**
	 * Registered desktops keyed by getDesktopKey; removeDesktop builds the same key inline, so
	 * both forms must stay identical.
	 */
	public static final Map<String, Desktop> desktopMap = new ConcurrentHashMap<String, Desktop>();
	public static final Map<String, DesktopLostConnection> lostConnectionMap = new ConcurrentHashMap<String, DesktopLostConnection>();
	/**
	 * Guards the lost-connection changes made in this class; the condition lets a waiting thread
	 * sleep until an entry is added or removed.
	 */
	public static final Lock desktopLock = new ReentrantLock();
	public static final Condition desktopLockcondition = desktopLock.newCondition();

	public static void addDesktop(Desktop d) {
		String key = getDesktopKey(d.getDesktopName(), d.getNumber());
		desktopMap.put(key, d);
	}

	/**
	 * Joins name and number with a comma, so name "a" and number "3" give the key "a,3".
	 */
	public static String getDesktopKey(String desktopName, String number) {
		String key = desktopName + "," + number;

		return key;
	}

	public static Desktop getDesktop(String desktopName, String number) {
		String key = DesktopDataSource.getDesktopKey(desktopName, number);

		return desktopMap.get(key);
	}

	/**
	 * Scans every registered desktop, so cost grows with the map size; returns an empty list when
	 * none match.
	 */
	public static List<Desktop> getDesktops(String desktopName) {
		List<Desktop> list = new ArrayList<Desktop>();
		for (Desktop d : desktopMap.values()) {
			if (d.getDesktopName().equals(desktopName)) {
				list.add(d);
			}
		}

		return list;
	}

	/**
	 * Filters desktops of one name by a String getter chosen at run time: property "hostUser"
	 * calls getHostUser(). getDeclaredMethod only sees methods declared on the desktop's own
	 * runtime class. A missing method, a non-String result or a throwing getter all become a
	 * DesktopException with PARAMETER_ERROR_CODE.
	 */
	public static List<Desktop> getDestktop(String destkopName, String name,
			String value) throws DesktopException {
		List<Desktop> list = new ArrayList<Desktop>();
		for (Desktop d : desktopMap.values()) {
			if (!d.getDesktopName().equals(destkopName)) {
				continue;
			}
			// An empty property name makes substring throw here, outside the try, so that
			// exception is not turned into a DesktopException.
			String methodName = "get" + name.substring(0, 1).toUpperCase()
					+ name.substring(1);
			try {
				String targetValue = (String) d.getClass()
						.getDeclaredMethod(methodName).invoke(d);
				if (value.equals(targetValue)) {
					list.add(d);
				}
			} catch (Exception e) {
				throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE, "Parameters error");
			}
		}
		return list;
	}

	public static void removeAllDesktop() {
		desktopMap.clear();
	}

	public static void removeDesktop(String desktopName, String number) {
		String key = desktopName + "," + number;
		desktopMap.remove(key);
	}

	public static void removeLostConnectionDesktop(Desktop d) {
		try {
			desktopLock.lock();
			if (d == null) {
				return;
			}
			lostConnectionMap.remove(getDesktopKey(d.getDesktopName(),
					d.getNumber()));
			// Wakes any thread awaiting desktopLockcondition so it recomputes how long to wait.
			desktopLockcondition.signalAll();
		} finally {
			desktopLock.unlock();
		}
	}

	public static void addLostConnectionDesktop(Desktop d, long time) {
		try {
			desktopLock.lock();
			if (d == null) {
				return;
			}
			DesktopLostConnection dl = new DesktopLostConnection(time, d);
			lostConnectionMap.put(
					getDesktopKey(d.getDesktopName(), d.getNumber()), dl);
			desktopLockcondition.signalAll();
		} finally {
			desktopLock.unlock();
		}
	}

}
