/*
 * Starts a new thread for each task; on the second call it joins that thread, so execute returns
 * only when the second task ends.
 */
package cn.net.jalrenex.proxy;

import java.util.concurrent.Executor;

/*****
 * 每个任务启动一个新线程执行;提交第二个任务时,等待该线程结束后才返回
 *
 */
class DefaultExecutorService implements Executor {

	private int count = 0;

	private static final int COUPLE = 2;

	public void execute(Runnable command) {
		Thread t = new Thread(command);
		t.start();
		count++;
		if (count == COUPLE) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	
}
