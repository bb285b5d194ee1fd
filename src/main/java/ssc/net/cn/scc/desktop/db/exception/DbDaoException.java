/*
 * An exception that carries an int code, fixed at construction, alongside its message.
 */
package ssc.net.cn.scc.desktop.db.exception;

public class DbDaoException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DbDaoException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
