/*
 * Integer codes passed to DbDaoException to classify data access failures.
 */
package ssc.net.cn.scc.desktop.db.exception;

public class DbDaoExceptionCode {

	public static final int NOENTITY = 100;
	public static final int NOTUNIQUE = 101;
	public static final int DELETEERROR = 102;
}
