/*
 * Converts beans to and from XML by reflection: each non-static declared field becomes an element
 * named after the field, inside an element named after the class's simple name, with element
 * building and lookup done by ProtocolHelper.
 */
package ssc.net.cn.scc.desktop.communication.beans;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ssc.net.cn.scc.desktop.communication.ProtocolHelper;

/**
 * <b>协议bean与单行XML的转换</b>:&lt;类名&gt;包裹每个非空字段的&lt;字段名&gt;值&lt;/字段名&gt;
 */
final class BeanXml {

	private BeanXml() {
	}

	static String toXml(Object bean) {
		StringBuilder fields = new StringBuilder();
		try {
			for (Field f : bean.getClass().getDeclaredFields()) {
				// Static fields such as serialVersionUID are not part of the bean's data, so they
				// are skipped.
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(bean);
				// Null fields are left out, so after a round trip they come back as null.
				if (value != null) {
					fields.append(ProtocolHelper.getElement(f.getName(), value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return ProtocolHelper.getElement(bean.getClass().getSimpleName(), fields);
	}

	static <T> T toInstance(String text, Class<T> type) {
		String context = ProtocolHelper.getContext(text, type.getSimpleName());
		if (context == null) {
			return null;
		}
		try {
			// The type needs a no-argument constructor; without one this throws, and the error is
			// rethrown as IllegalStateException.
			T bean = type.getDeclaredConstructor().newInstance();
			for (Field f : type.getDeclaredFields()) {
				String value = ProtocolHelper.getContext(context, f.getName());
				if (value == null || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				// Only int and String fields are filled; a field of any other type, such as a
				// List, stays at its default.
				if (f.getType() == int.class) {
					f.setInt(bean, Integer.parseInt(value));
				} else if (f.getType() == String.class) {
					f.set(bean, value);
				}
			}
			return bean;
		} catch (NumberFormatException e) {
			// A non-numeric value for an int field makes the whole call return null, not a partly
			// filled bean.
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
