/*
 * A response bean pairing an int code with text, converted to and from XML through BeanXml.
 */
package ssc.net.cn.scc.desktop.communication.beans;

/**
 * <b>响应</b>:响应编码与响应信息
 */
public class Response {

	/**
	 * Because the code is a primitive, it is always written to XML, as 0 if never set, and a
	 * non-numeric value makes toInstance return null.
	 */
	private int responseCode;
	private String responseInfo;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(String responseInfo) {
		this.responseInfo = responseInfo;
	}

	public String toXml() {
		return BeanXml.toXml(this);
	}

	public static Response toInstance(String xml) {
		return BeanXml.toInstance(xml, Response.class);
	}
}
