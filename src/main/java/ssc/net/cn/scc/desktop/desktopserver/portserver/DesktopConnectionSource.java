/*
 * Records one client-side desktop connection (desktop name, number, host user, timestamps and its
 * socket) and keeps a static, process-wide registry of these records. The registry is a
 * ConcurrentHashMap keyed by name and number, so threads can add, look up and remove entries
 * concurrently. Adding a second record with the same pair replaces the first.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于处理桌面服务连接,保存源端实体
 */
public class DesktopConnectionSource {
	/** 连接的桌面名称*/
	private final String desktopName;

	/** 某个用户具体桌面编号*/
	private final String number;

	/** 更改桌面状态的用户名称*/
	private final String hostUserName;

	/** 连接建立时间*/
	private final long connectionTime;

	/** 连接桌面创建的时间*/
	private long createTime = 0;

	/** 源端连接套接字*/
	private final Socket socket;

	/**
	 * createTime starts equal to connectionTime; setCreateTime can later change it on its own.
	 */
	public DesktopConnectionSource(String desktopName, String hostUserName, String number, long connectionTime,
			Socket socket) {
		this.desktopName = desktopName;
		this.hostUserName = hostUserName;
		this.number = number;
		this.createTime = connectionTime;
		this.connectionTime = connectionTime;
		this.socket = socket;
	}

	/**
	 * some getters.
	 */
	public String getDesktopName() {
		return desktopName;
	}

	public String getNumber() {
		return number;
	}

	public String getHostUserName() {
		return hostUserName;
	}

	public long getConnectionTime() {
		return connectionTime;
	}

	/**
	 * A stored 0, for example after setCreateTime(0), falls back to connectionTime, so this
	 * returns 0 only when connectionTime is itself 0.
	 */
	public long getCreateTime() {
		if (createTime == 0) {
			createTime = this.getConnectionTime();
		}
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Socket getSocket() {
		return socket;
	}

	private static final Map<String, DesktopConnectionSource> connectionMap = new ConcurrentHashMap<String, DesktopConnectionSource>();

	/**
	 * Joins both parts with a bar, e.g. "office" and "3" give "office|3"; String.valueOf and
	 * StringBuilder.append turn a null part into "null" rather than failing.
	 */
	private static String getKey(String desktopName, String number) {
		return new StringBuilder(String.valueOf(desktopName)).append("|").append(number).toString();
	}

	/**
	 * 新增桌面连接
	 */
	public static void addConnection(DesktopConnectionSource desktopConnection) {
		connectionMap.put(getKey(desktopConnection.getDesktopName(), desktopConnection.getNumber()), desktopConnection);
	}

	/**
	 * 删除桌面
	 * @param desktopName
	 * @param number
	 */
	public static void removeConnection(String desktopName, String number) {
		connectionMap.remove(getKey(desktopName, number));
	}

	/**
	 * 取出桌面连接
	 */
	public static DesktopConnectionSource getDesktopConnection(String desktopName, String number) {
		return connectionMap.get(getKey(desktopName, number));
	}

	/**
	 * 连接数
	 */
	public static int getSize() {
		return connectionMap.values().size();
	}
}
