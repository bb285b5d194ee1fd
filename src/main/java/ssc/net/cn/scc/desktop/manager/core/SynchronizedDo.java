/*
 * Runs a subclass's handler() while holding a lock chosen by a string key, so calls with the same
 * key never overlap while calls with different keys run in parallel.
 */
package ssc.net.cn.scc.desktop.manager.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.manager.ws.GlobalEnvironment;

public abstract class SynchronizedDo<T> {
	public static Map<String, Lock> synMap = new ConcurrentHashMap<String, Lock>();

	public abstract T handler() throws DesktopException;

	final public T synchronizedDo(String key) throws DesktopException {
		// Doing the check-and-put under the map's monitor makes concurrent first callers for a key
		// share one lock; locks stay in the map for the life of the process.
		synchronized (synMap) {
			if (!synMap.containsKey(key)) {
				Lock lock = new ReentrantLock();
				synMap.put(key, lock);
			}
		}
		try {
			Lock lock = synMap.get(key);
			// Waits up to GlobalEnvironment.maxTimeout seconds (60 by default); the lock is
			// reentrant, so a handler may nest a call with the same key on the same thread.
			if (!lock.tryLock(GlobalEnvironment.maxTimeout, TimeUnit.SECONDS)) {
				throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "synchronizedDo acquire lock Time out."
						+ "key:" + key);
			}
			try {
				return handler();
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, "synchronizedDo InterruptedException happened");
		}

	}
}
