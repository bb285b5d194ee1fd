/*
 * Extracts and builds tagged text of the form <mark>value</mark> by plain string search, with no
 * nesting or attribute handling. getContext returns one trimmed value, getContextList and
 * getElementList return every value (bare or re-wrapped in its tag), and getElement wraps a value
 * in a tag.
 */
package ssc.net.cn.scc.desktop.communication;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>系统协助类</b>
 */
public class ProtocolHelper {

	
	/**
	 * 获得protocol的context
	 * 
	 * @param protocol
	 * @param mark
	 * @return
	 */
	public final static String getContext(String protocol,String mark) {
		if (protocol == null) {
			return null;
		}
		String tagLetfStart = "<" + mark + ">";
		String tagLetfEnd = "</" + mark + ">";
		// Uses the first opening tag and the first closing tag. For example, "<a> x </a>" with
		// mark "a" gives s=0 and t=6, so substring(3,6) is " x ", which is returned as "x". The
		// result is null when either tag is absent.
		int s = protocol.indexOf(tagLetfStart);
		int t = protocol.indexOf(tagLetfEnd);
		if (s >= 0 && t >= 0) {
			String context = protocol.substring(s + tagLetfStart.length(), t).trim();
			return context;
		}
		return null;
	}
	
	/**
	 * 获得Context 的集合
	 * @param protocol
	 * @param mark
	 * @return
	 */
	public final static List<String> getContextList(String protocol,String mark) {
		List<String> list = new ArrayList<String>();
		String tagLetfStart = "<" + mark + ">";
		String tagLetfEnd = "</" + mark + ">";
		// Splitting on the opening tag leaves each value at the head of a piece. For example,
		// "<a>1</a><a>2</a>" splits into "", "1</a>" and "2</a>". Pieces with no closing tag, like
		// the leading "", are dropped, giving "1" and "2", which are not trimmed. protocol must
		// not be null.
		String[] rightSide = protocol.split(tagLetfStart);
		for (String s : rightSide) {
			if(s!=null && s.indexOf(tagLetfEnd)!=-1){
			String  element=s.substring(0,s.indexOf(tagLetfEnd));
				list.add(element);
			}
		}
		return list;
	}

	/**
	 * 获得Element 的集合
	 * 
	 * @param protocol
	 * @param mark
	 * @return
	 */
	public final static List<String> getElementList(String protocol,String mark) {
		List<String> list = new ArrayList<String>();
		String tagLetfStart = "<" + mark + ">";
		String tagLetfEnd = "</" + mark + ">";
		String[] rightSide = protocol.split(tagLetfStart);
		for (String s : rightSide) {
			if(s!=null && s.indexOf(tagLetfEnd)!=-1){
				// Uses the same split as getContextList, but re-wraps each value, giving
				// "<a>1</a>" and "<a>2</a>".
				String  element=tagLetfStart+s.substring(0,s.indexOf(tagLetfEnd))+tagLetfEnd;
				list.add(element);
			}
		}
		return list;
	}

	/**
	 * 裹上tag 向内填充值
	 * @param mark
	 * @param target
	 * @return
	 */
	public final static String getElement(String mark,Object target) {
		// target goes through string concatenation, so a null target becomes "<mark>null</mark>".
		return "<" + mark + ">" + target + "</" + mark + ">";
	}
}
