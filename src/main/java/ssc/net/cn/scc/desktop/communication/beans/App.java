/*
 * A bean with name, version and path text that converts to and from XML through BeanXml, using App
 * as the outer element name.
 */
package ssc.net.cn.scc.desktop.communication.beans;

/**
 * <b>发布的应用</b>
 */
public class App {

	private String name;
	private String version;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String toXml() {
		return BeanXml.toXml(this);
	}

	/**
	 * Returns null when the text has no App element; all fields are String, so no number parsing
	 * can fail here.
	 */
	public static App toInstance(String xml) {
		return BeanXml.toInstance(xml, App.class);
	}
}
