/*
 * A request bean pairing an int code with text, converted to and from XML through BeanXml.
 */
package ssc.net.cn.scc.desktop.communication.beans;

/**
 * <b>请求</b>:请求编码与请求信息
 */
public class Request {

	/**
	 * Because the code is a primitive, it is always written to XML, as 0 if never set, and a
	 * non-numeric value makes toInstance return null.
	 */
	private int requestCode;
	private String requestInfo;

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(String requestInfo) {
		this.requestInfo = requestInfo;
	}

	public String toXml() {
		return BeanXml.toXml(this);
	}

	public static Request toInstance(String xml) {
		return BeanXml.toInstance(xml, Request.class);
	}
}
