/*
 * Starts the desktop server process and wraps the proxy server that accepts client connections.
 * main configures log4j from a fixed file and loads the Spring context. It then ensures the usage
 * log exists and exits with status 1 when no PublishService has been set in GlobalEnvironment by
 * then. An instance builds a ProxyServer over a fixed thread pool with DesktopDispatchHandler as
 * its dispatch class. startDeamon runs it on its own thread, and the shutdown methods delegate to
 * it.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import cn.net.jalrenex.proxy.Dispatch;
import cn.net.jalrenex.proxy.ProxyServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import ssc.net.cn.scc.desktop.desktopserver.caller.DesktopUsageLog;
import ssc.net.cn.scc.desktop.desktopserver.ws.PublishService;

public class DesktopServerDeamon {
    private static Log log = LogFactory.getLog(DesktopServerDeamon.class);
    private ProxyServer proxyServer;

    public static void main(String[] args) {
        PropertyConfigurator.configure("desktopconfig/log4j.properties");
        ApplicationContext ctx = null;
        String configXmlFile = "applicationContext.xml";
        // Exactly one argument is taken as the context location. Any other count falls back to
        // desktopconfig/applicationContext.xml if that file exists, and otherwise to
        // applicationContext.xml on the classpath.
        if (args.length == 1) {
            configXmlFile = args[0];
        } else {
            File configfile = new File("desktopconfig/applicationContext.xml");
            if (configfile.exists()) {
                configXmlFile = new StringBuilder("file:///"
                        ).append(configfile.getAbsolutePath()).toString();
            }
        }
        ctx = new ClassPathXmlApplicationContext(configXmlFile);
        DesktopUsageLog.createIfNotExist();
        PublishService ps = GlobalEnvironment.publishService;
        if (ps == null) {
            System.exit(1);
        }
    }

    /**
     * A null or empty listenAddress leaves listenAddr null. newFixedThreadPool rejects an nThreads
     * of zero or less, and Class.forName throws ClassNotFoundException if the dispatch class is
     * absent.
     */
    public DesktopServerDeamon(String listenAddress, int port, int nThreads, int maxTimeout)
            throws ClassNotFoundException, IOException {
        ExecutorService es = Executors.newFixedThreadPool(nThreads);
        InetAddress listenAddr = null;
        if (listenAddress != null && !listenAddress.equals("")) {
            listenAddr = InetAddress.getByName(listenAddress);
        }
        @SuppressWarnings("unchecked")
        Class<Dispatch> dispatchClass = (Class<Dispatch>) Class
                .forName("ssc.net.cn.scc.desktop.desktopserver.portserver.DesktopDispatchHandler");
        proxyServer = new ProxyServer(es, null, listenAddr, port, dispatchClass);
    }

    /**
     * Returns at once; ProxyServer is run as a Runnable on a new thread.
     */
    public void startDeamon() {
        Thread t = new Thread(proxyServer);
        t.start();
        log.debug("ServerDeamon start");
    }

    public void shutDownNow() {
        proxyServer.shutDownNow();
    }

    public void shutDownAndAwaitTermination() {
        proxyServer.shutDownAndAwaitTermination();
    }
}
