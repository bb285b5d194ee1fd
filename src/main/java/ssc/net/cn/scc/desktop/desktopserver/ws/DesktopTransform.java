/*
 * Parses a host's XML-like text reply into Desktop objects by plain substring search for <mark>
 * and </mark>, without an XML parser. ResponseToDesktop walks the response, code and info
 * sections. On the success code, it turns each instance inside vnc into a desktop with user,
 * number, status and a port offset by the number. A missing section or a different code becomes a
 * DesktopException with DESKTOP_REPSONSE_FAILED_CODE.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

class DesktopTransform {
	static final String ACCOUNTMARKSTART = "account";
	static final String CODEMARKSTART = "code";
	static final String DETAILMARKSTART = "detail";
	static final String INFOMARKSTART = "info";
	static final String RESPONSEMARKSTART = "response";
	static final String VNCINSTANCE = "instance";
	static final String VNCMARKSTART = "vnc";

	static final String VNCNUMBER = "number";
	static final String VNCSTATUS = "status";
	static final String VNCUSER = "user";
	private static Log log = LogFactory.getLog(DesktopTransform.class);

	/**
	 * Returns the text between the first opening tag and the first closing tag, trimmed, or null
	 * if either tag is absent. With nested tags of the same name, the first closing tag ends the
	 * match.
	 */
	static String getContext(String response, String mark) {

		String elementStart = "<" + mark + ">";
		String elementEnd = "</" + mark + ">";
		int s = response.indexOf(elementStart);
		int t = response.indexOf(elementEnd);
		if ((s < 0) || (t < 0)) {
			return null;
		}
		s += elementStart.length();
		String context = response.substring(s, t).trim();
		return context;
	}

	/**
	 * Collects every element of one name in order: after each match the search resumes past its
	 * closing tag, so "<i>a</i><i>b</i>" gives ["a","b"]. No match gives an empty array.
	 */
	static String[] getContextArray(String response, String mark) {
		List<String> list = new ArrayList<String>();

		String temp = response;
		while (true) {
			String elementStart = "<" + mark + ">";
			String elementEnd = "</" + mark + ">";
			int s = temp.indexOf(elementStart);
			int t = temp.indexOf(elementEnd);
			if ((s < 0) || (t < 0)) {
				break;
			}
			s += elementStart.length();
			String context = temp.substring(s, t).trim();
			if (context == null) {
				context = "";
			}
			list.add(context);
			temp = temp.substring(t + elementEnd.length());
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * port is the base port as a decimal string, and each desktop's port is base plus its number:
	 * port "5900" with number "3" gives "5903". A non-numeric port or number fails the whole
	 * parse, not just that instance.
	 */
	static List<Desktop> ResponseToDesktop(String response, String successCode,
			String port) throws DesktopException {
		String responseContext = getContext(response, "response");
		if (responseContext == null) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "Desktop response error");
		}
		String code = getContext(responseContext, "code");
		if (code == null) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "Desktop response error");
		}
		String infoContext = getContext(responseContext, "info");
		if (infoContext == null) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "Desktop response error");
		}
		String detail = getContext(infoContext, "detail");
		if (code.equals(successCode)) {
			getContext(infoContext, "account");
			String vncContext = getContext(infoContext, "vnc");
			if (vncContext == null) {
				throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "Desktop response error");
			}
			List<Desktop> desktopList = new ArrayList<Desktop>();
			String[] vncInstanceArray = getContextArray(vncContext, "instance");

			for (String instance : vncInstanceArray) {
				String vncuser = getContext(instance, "user");
				String vncnumber = getContext(instance, "number");
				String vncstatus = getContext(instance, "status");
				Desktop d = new Desktop();
				try {

					String realport = String.valueOf(Integer.valueOf(port)
							+ Integer.valueOf(vncnumber));
					d.setPort(realport);
				} catch (Exception e) {
					log.debug("can't get realport " + instance);
					throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "can't get real port");
				}
				d.setHostUser(vncuser);
				d.setNumber(vncnumber);
				d.setStatus(vncstatus);
				desktopList.add(d);
			}
			return desktopList;
		} else {
			// The detail text from info is appended to the message; it is null when info has no
			// detail element.
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "Desktop response error:" + detail);
		}

	}
}
