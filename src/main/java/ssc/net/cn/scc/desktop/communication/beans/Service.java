/*
 * Writes and reads a method name with a list of string parameters as XML by hand, because BeanXml
 * fills only int and String fields and cannot handle the list.
 */
package ssc.net.cn.scc.desktop.communication.beans;

import java.util.List;

import ssc.net.cn.scc.desktop.communication.ProtocolHelper;

/**
 * <b>服务调用</b>:方法名与字符串参数
 */
public class Service {

	private String methodName;
	private List<String> params;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}

	public String toXml() {
		StringBuilder paramsXml = new StringBuilder();
		if (params != null) {
			for (String p : params) {
				// A null parameter is written as an empty element, so after reading back it
				// becomes an empty string, not null.
				paramsXml.append(ProtocolHelper.getElement("param", p == null ? "" : p));
			}
		}
		// The params element is written even when params is null, so it then holds no param
		// elements.
		return ProtocolHelper.getElement("Service", ProtocolHelper.getElement("methodName", methodName)
				+ ProtocolHelper.getElement("params", paramsXml));
	}

	public static Service toInstance(String xml) {
		String context = ProtocolHelper.getContext(xml, "Service");
		if (context == null) {
			return null;
		}
		Service service = new Service();
		service.setMethodName(ProtocolHelper.getContext(context, "methodName"));
		String paramsXml = ProtocolHelper.getContext(context, "params");
		// A missing params element is replaced by an empty string before the param list is read,
		// so getContextList is not given null.
		service.setParams(ProtocolHelper.getContextList(paramsXml == null ? "" : paramsXml, "param"));
		return service;
	}
}
