/*
 * Starts a Spring context from applicationContext.xml on the classpath and fetches the
 * springAwareService bean as a PublishService, which creates the context's singleton beans.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MainTest {

	public static void main(String[] args) {

		ApplicationContext ctx = null;
		if (ctx == null) {
			String configXmlFile = "applicationContext.xml";
			ctx = new ClassPathXmlApplicationContext(configXmlFile);
			PublishService bean = ctx.getBean("springAwareService",
					PublishService.class);
		}
	}

}
