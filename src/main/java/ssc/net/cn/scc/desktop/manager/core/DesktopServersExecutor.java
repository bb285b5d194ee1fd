/*
 * Polls every configured workstation at once and returns one Server status per workstation. Each
 * WorkstationInfo becomes a MonitorServerTask, and all tasks run on a shared thread pool under one
 * overall deadline. Results are collected in input order, with a failure Server put in place
 * wherever a task threw or was cut off.
 */
package ssc.net.cn.scc.desktop.manager.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;

public class DesktopServersExecutor {
	private static Log log = LogFactory.getLog(DesktopServersExecutor.class);
	private final List<WorkstationInfo> wiList;
	/**
	 * Static, so every executor instance shares one cached pool that creates threads on demand and
	 * reuses idle ones.
	 */
	private static final ExecutorService es = Executors.newCachedThreadPool();
	private final int timeout;


	public DesktopServersExecutor(List<WorkstationInfo> wiList, int timeout) {
		this.wiList = wiList;
		this.timeout = timeout;
	}

	/**
	 * Monitors all workstations in parallel; failed or timed-out ones are
	 * reported with an error status.
	 * 
	 * @throws InterruptedException
	 */
	public List<Server> getServerMonitorList() throws InterruptedException {
		List<MonitorServerTask> tasks = new ArrayList<MonitorServerTask>(wiList.size());
		for (WorkstationInfo wi : wiList) {
			tasks.add(new MonitorServerTask(wi));
		}
		// invokeAll blocks until every task finishes or timeout seconds pass, then cancels the
		// unfinished ones; futures come back in the same order as tasks, which is what lets index
		// i pair each future with its task.
		List<Future<Server>> futures = es.invokeAll(tasks, timeout, TimeUnit.SECONDS);
		List<Server> serverList = new ArrayList<Server>(wiList.size());
		for (int i = 0; i < futures.size(); i++) {
			Future<Server> s = futures.get(i);
			MonitorServerTask task = tasks.get(i);
			try {
				Server server = s.get();
				serverList.add(server);
			} catch (ExecutionException e) {
				serverList.add(task.getFailureServer());
				log.warn(task.getFailureServer().getServerName() + " ExecutionException:" + e.getMessage()
						+ e.getCause());
			}catch (CancellationException e) {
				serverList.add(task.getFailureServer());
				log.warn(task.getFailureServer().getServerName() + " ExecutionException:" + e.getMessage()
						+ e.getCause());
			}
		}
		return serverList;
	}
}
