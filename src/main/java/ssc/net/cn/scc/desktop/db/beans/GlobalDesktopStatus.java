/*
 * String codes for desktop states, "0" normal through "4" ready, with "-1" for unknown; nothing
 * here validates them.
 */
package ssc.net.cn.scc.desktop.db.beans;

public class GlobalDesktopStatus {
	public static final String NORMAL_STATUS_CODE 		= "0";
	public static final String RESERVE_STATUS_CODE 		= "1";
	public static final String APPLYING_STATUS_CODE 	= "2";
	public static final String CLOSING_STATUS_CODE 		= "3";
	public static final String READY_STATUS_CODE 		= "4";
	public static final String UNKNOWN_STATUS_CODE 		= "-1";
}
