/*
 * An exception that carries an int code, fixed at construction, alongside its message.
 */
package ssc.net.cn.scc.desktop.communication;

/**
 * <b>桌面异常</b>,携带协议编码
 */
public class DesktopException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DesktopException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
