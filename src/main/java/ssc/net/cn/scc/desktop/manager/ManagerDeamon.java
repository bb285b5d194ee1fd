/*
 * Starts the manager by loading a Spring XML context and taking its ManagerDeamon bean, then
 * publishes PublishService as the Axis2 web service Managerservice on the configured HTTP port.
 * Spring must inject the port and PublishService before startDeamon runs, because Axis2 later gets
 * the service object from getServiceObject.
 */
package ssc.net.cn.scc.desktop.manager;

import org.apache.axis2.Constants;
import org.apache.axis2.ServiceObjectSupplier;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.ListenerManager;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import ssc.net.cn.scc.desktop.manager.ws.PublishService;

/**
 * 管理端启动:加载Spring配置,把其中的PublishService发布为Axis2 web服务"Managerservice"
 */
public class ManagerDeamon implements ServiceObjectSupplier {
	private static Log log = LogFactory.getLog(ManagerDeamon.class);
	/**
	 * The field is static because Axis2 receives only this class name and creates its own
	 * ManagerDeamon, which must still return the bean that Spring injected.
	 */
	private static PublishService publishService;
	private int port;

	public void setPort(int port) {
		this.port = port;
	}

	public void setPublishService(PublishService publishService) {
		ManagerDeamon.publishService = publishService;
	}

	public static void main(String[] args) throws Exception {
		// Exactly one argument names the context file; with no arguments or with several, the
		// default relative path is used.
		String configXmlFile = args.length == 1 ? args[0] : "managerconfig/applicationContext.xml";
		new FileSystemXmlApplicationContext(configXmlFile).getBean(ManagerDeamon.class).startDeamon();
	}

	public ListenerManager startDeamon() throws Exception {
		ConfigurationContext cc = ConfigurationContextFactory.createDefaultConfigurationContext();
		AxisConfiguration ac = cc.getAxisConfiguration();
		// The port is written into the HTTP transport before the listener starts; if Spring never
		// set it, the value is 0.
		ac.getTransportIn("http").getParameter("port").setValue(String.valueOf(port));
		AxisService service = AxisService.createService(PublishService.class.getName(), ac);
		service.setName("Managerservice");
		// This parameter makes Axis2 ask this class for the service object rather than create a
		// PublishService itself.
		service.addParameter(Constants.SERVICE_OBJECT_SUPPLIER, ManagerDeamon.class.getName());
		ac.addService(service);
		ListenerManager listenerManager = new ListenerManager();
		listenerManager.init(cc);
		listenerManager.start();
		log.debug("ManagerDeamon start on port " + port);
		// Returns the running listener so a caller could stop it; main ignores the return value.
		return listenerManager;
	}

	/**
	 * Axis2调用的服务对象为Spring中的PublishService
	 */
	public Object getServiceObject(AxisService service) {
		// Returns null if setPublishService was never called.
		return publishService;
	}
}
