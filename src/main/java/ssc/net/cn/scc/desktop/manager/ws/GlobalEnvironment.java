/*
 * Process-wide tuning values held in static fields with defaults. The instance setters write the
 * static fields, so configuring any one instance changes the values every class reads.
 */
package ssc.net.cn.scc.desktop.manager.ws;

public class GlobalEnvironment {
	/**
	 * Read by SynchronizedDo as the number of seconds to wait for a per-key lock.
	 */
	public transient static int maxTimeout = 60;
	public transient static boolean enableEncryt = true;
	// mem% max usage ratio
	public transient static float maxMemoryLoad = 0.90f;

	public transient static float maxLinuxLoad = 3.0f;
	/**
	 * Read by ServerCache: an entry older than this many milliseconds is discarded when it is
	 * looked up.
	 */
	public transient static long serverCacheValidMillis= 10000;//ms
	// Give the name a range
	public transient static int numberRange = 90;
	
	public transient static float maxGpuLoad = 0.8f;
	
	/**
	 * Has a setter but no getter, so readers use the static field directly.
	 */
	public transient static String privateKey;

	public void setPrivateKey(String privateKey) {
		GlobalEnvironment.privateKey = privateKey;
	}

	public int getMaxTimeout() {
		return maxTimeout;
	}

	public void setMaxTimeout(int maxTimeout) {
		GlobalEnvironment.maxTimeout = maxTimeout;
	}

	public boolean isEnableEncryt() {
		return enableEncryt;
	}

	public void setEnableEncryt(boolean enableEncryt) {
		GlobalEnvironment.enableEncryt = enableEncryt;
	}

	public void setMaxMemoryLoad(float maxMemoryLoad) {
		GlobalEnvironment.maxMemoryLoad = maxMemoryLoad;
	}

	public void setMaxLinuxLoad(float maxLinuxLoad) {
		GlobalEnvironment.maxLinuxLoad = maxLinuxLoad;
	}

	public void setServerCacheValidMillis(long serverCacheValidMillis) {
		GlobalEnvironment.serverCacheValidMillis = serverCacheValidMillis;
	}

	public void setNumberRange(int numberRange) {
		GlobalEnvironment.numberRange = numberRange;
	}

	public void setMaxGpuLoad(float maxGpuLoad) {
		GlobalEnvironment.maxGpuLoad = maxGpuLoad;
	}

}
