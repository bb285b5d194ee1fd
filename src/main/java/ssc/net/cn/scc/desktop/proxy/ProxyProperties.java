/*
 * Exposes the proxy's settings as typed static getters over one shared BasicPropertiesWork, read
 * from proxyconfig/desktopproxy.properties. Class initialisation loads the file and, when service
 * encryption is on, generates a key pair into KeyManager. Either failure ends the process with
 * status 1. Each getter reads its value through the shared instance at call time.
 */
package ssc.net.cn.scc.desktop.proxy;

import java.util.Map;

import cn.net.jalrenex.scc.system.util.security.rsa.RsaKeysGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Properties of the proxy server settings.
 */
public class ProxyProperties {

	private static String proxyFileName = "proxyconfig/desktopproxy.properties";
	private static Log log = LogFactory.getLog(ProxyProperties.class);

	// key of properties file
	private static final String MASTERADDRESS = "master_address";
	private static final String MASTERPORT = "master_port";
	private static final String LISTENADDRESS = "listen_address";
	private static final String LISTENPORT = "listen_port";
	private static final String CORE_CONCURRENT_SOCKET_THREADS = "core_concurrent_socket_threads";
	private static final String MAX_CONCURRENT_SOCKET_THREADS = "max_concurrent_socket_threads";
	private static final String CONCURRENT_BLOCK_QUEUE_SIZE = "concurrent_block_queue_size";
	private static final String IDLE_CONCURRENT_THREAD_SECONDS = "idle_concurrent_thread_seconds";
	private static final String REQUEST_TIMEOUT = "request_timeout";
	private static final String ENCRYPTSERVICE = "encryptService";
	private static final String ENCRYPTTARGET = "encryptTarget";


	/**
	 * Shared with every getter. reLoadProperties replaces the Properties inside this instance
	 * rather than creating a new instance.
	 */
	public static final BasicPropertiesWork properties = new BasicPropertiesWork();

	static {
		properties.setPropertiesName(proxyFileName);
		try {
			properties.init();
		} catch (Exception e) {
			log.error("BasicPropertiesWork:" + e.getClass() + ".system.exit(1)!");
			System.exit(1);
		}

		// Keys are generated afresh on every start, so clients must fetch the public key from the
		// running process.
		if (isServiceEncrypt()) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> pairs = RsaKeysGenerator.generateKeyPairs();
				KeyManager.setKeyPairs(pairs);
			} catch (Exception e) {
				log.error("Generate key failed" + e);
				System.exit(1);
			}
		}

	}

	/**
	 * Reload failures are only logged. The key pair is not regenerated, even if encryptService
	 * changes.
	 */
	public static void reLoadProperties() {

		try {
			properties.init();
		} catch (Exception e) {
			log.error("init failed!");
		}
	}

	public static String getMasterAddress() {
		return properties.getPropertyValue(MASTERADDRESS);
	}

	/**
	 * Numeric getters throw NumberFormatException when the key is missing, because its value is
	 * "unknown", or when the load failed and the value is null.
	 */
	public static int getMasterPort() {
		return Integer.valueOf(properties.getPropertyValue(MASTERPORT));
	}

	public static String getListenAddress() {
		return properties.getPropertyValue(LISTENADDRESS);
	}

	public static int getListenPort() {
		return Integer.valueOf(properties.getPropertyValue(LISTENPORT));
	}

	public static int getMaxConcurrentSocketThreads() {
		return Integer.valueOf(properties
				.getPropertyValue(MAX_CONCURRENT_SOCKET_THREADS));
	}

	public static int getCoreConcurrentSocketThreads() {
		return Integer.valueOf(properties
				.getPropertyValue(CORE_CONCURRENT_SOCKET_THREADS));
	}

	public static int getConcurrentBlockQueueSize() {
		return Integer.valueOf(properties
				.getPropertyValue(CONCURRENT_BLOCK_QUEUE_SIZE));
	}

	public static long getIdleConcurrentThreadSeconds() {
		return Long.valueOf(properties
				.getPropertyValue(IDLE_CONCURRENT_THREAD_SECONDS));
	}

	public static int getRequestTimeout() {
		return Integer.valueOf(properties.getPropertyValue(REQUEST_TIMEOUT));
	}

	/**
	 * Boolean.valueOf is true only for "true" in any letter case, so a missing key reads as false.
	 */
	public static boolean isServiceEncrypt() {
		return Boolean.valueOf(properties.getPropertyValue(ENCRYPTSERVICE)
				.trim());
	}

	public static boolean isEncryptTarget() {
		return Boolean.valueOf(properties.getPropertyValue(ENCRYPTTARGET)
				.trim());
	}

}
