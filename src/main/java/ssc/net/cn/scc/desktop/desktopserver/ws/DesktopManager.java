/*
 * Drives the desktop lifecycle on the server. It looks up per-desktop settings and apps in the
 * injected Config set, and reconciles registered desktops with what a host reports. It also
 * releases idle desktops and desktops whose connection stayed lost too long. Every background job
 * goes to one cached thread pool; two jobs loop forever, the idle cleaner polling on a fixed sleep
 * and the active cleaner waiting on DesktopDataSource's condition. configs, publicService and
 * globalEnvironment must be set before the listener or cleaners start, because the jobs read them
 * directly.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.App;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.desktopserver.caller.ManagerCaller;
import ssc.net.cn.scc.desktop.desktopserver.portserver.DesktopConnectionSource;
import ssc.net.cn.scc.desktop.desktopserver.portserver.DesktopEventProcess;
import ssc.net.cn.scc.desktop.desktopserver.portserver.DesktopServerDeamon;
import ssc.net.cn.scc.desktop.desktopserver.portserver.GlobalEnvironment;
import ssc.net.cn.scc.desktop.desktopserver.portserver.SynchronizedDo;

/**
 * 1. 维护桌面状态
 * 
 * 2. 维护桌面连接状态
 * 
 * 3. 监听连接释放事件，并处理事件。
 * 
 * 4. 监听桌面定时释放事件，并处理事件。
 */
public class DesktopManager {
	private static final Log log = LogFactory.getLog(DesktopManager.class);

	private GlobalEnvironment globalEnvironment;

	public void setGlobalEnvironment(GlobalEnvironment globalEnvironment) {
		this.globalEnvironment = globalEnvironment;
	}

	public void setConfigs(Set<Config> configs) {
		this.configs = configs;
	}

	public void setPublicService(PublishServiceInterface publicService) {
		this.publicService = publicService;
	}

	/**
	 * Cached pool: each submitted job gets a free or new thread, so each endless cleaner loop
	 * holds one thread for good.
	 */
	private final ExecutorService managerExecutor = Executors
			.newCachedThreadPool();

	private Set<Config> configs;
	private PublishServiceInterface publicService;

	private DesktopServerDeamon desktopServerDeamon;

	/**
	 * Matches on the "name" entry of each config's desktop map and returns the first hit, or null
	 * if none matches.
	 */
	public Config getDesktopConfig(String name) {
		for (Config c : configs) {
			if (c.getDesktop().get("name").equals(name)) {
				return c;
			}
		}
		return null;
	}

	public App getDesktopApp(String desktopName, String appname, String version) {
		for (Config c : configs) {
			if (c.getDesktop().get("name").equals(desktopName)) {
				Set<App> apps = c.getApps();
				for (App a : apps) {
					if (a.getName().equals(appname)
							&& a.getVersion().equals(version)) {
						return a;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Releases a desktop whose lost connection expired, on a pool thread. The handler runs through
	 * synchronizedDo with the key from DesktopEventProcess.getSynKey for this name and number. If
	 * a connection for the desktop exists again, it only logs; otherwise it asks the host to close
	 * the desktop and reports the close. In both cases it then drops the lost-connection entry.
	 */
	public void autoReleaseDesktops(final DesktopLostConnection dl) {
		Runnable task = new Runnable() {
			@Override
			public void run() {

				final String desktopName = dl.getDesktop().getDesktopName();
				final String number = dl.getDesktop().getNumber();
				final String hostUser = dl.getDesktop().getHostUser();
				final String managerCreateTime = dl.getDesktop()
						.getCreatedTime();
				SynchronizedDo<Boolean> us = new SynchronizedDo<Boolean>() {
					@Override
					public Boolean handler() throws DesktopException {
						DesktopConnectionSource dcs = DesktopConnectionSource
								.getDesktopConnection(desktopName, number);
						log.debug("try to close desktop:" + desktopName + ","
								+ hostUser + "," + number);
						if (dcs == null) {
							try {

								// The host address comes from the config whose name matches; a
								// failed close is logged and the close report is still sent.
								String host = getDesktopConfig(
										desktopName).getDesktop()
										.get("address");
								publicService.closeDesktop(host, hostUser,
										number);

							} catch (DesktopException e) {
								log.error("implement autoReleaseDesktops error:"
										+ e.getMessage());
							}
							String duration = "0";
							try {
								// Total duration in ms is the stored duration plus the time since
								// the connection closed: stored "5000" and closed 60000 ms ago
								// give 65000. An unparsable stored duration leaves "0".
								long durationLong = Long.valueOf(dl
										.getDesktop().getDuration());
								long totalDuration = System
										.currentTimeMillis()
										- dl.getConnectionCloseTime()
										+ durationLong;

								duration = String.valueOf(totalDuration);
							} catch (Exception e) {
								log.debug(desktopName + ":" + hostUser
										+ " duraton is null");

							}

							DesktopStatus dstatus = new DesktopStatus();
							dstatus.setDesktopName(desktopName);
							dstatus.setHostUser(hostUser);
							dstatus.setManagerCreateTime(managerCreateTime);
							dstatus.setNumber(number);
							dstatus.setStatus("1");
							dstatus.setDuration(duration);
							ManagerCaller.reportDesktopCloseStatus(dstatus);
						} else {
							log.debug("autoReleaseDesktops find exist DesktopConnectionSource,exit."
									+ desktopName + "," + number);
						}

						// Taking desktopLock here waits until the active cleaner releases it in
						// await; the removal then signals that cleaner.
						DesktopDataSource.removeLostConnectionDesktop(dl
								.getDesktop());
						return true;
					}
				};

				try {
					us.synchronizedDo(DesktopEventProcess.getSynKey(
							desktopName, number));
					log.debug("autoReleaseDesktops done: "
							+ dl.getDesktop().toXml());
				} catch (DesktopException e) {
					log.error("autoReleaseDesktops " + desktopName + ","
							+ number + "," + hostUser + ", error,cause:"
							+ e.getCause() + ".message:" + e.getMessage());

				}
			}
		};

		managerExecutor.submit(task);
	}

	/**
	 * Reconciles one desktop name with a host in two passes. First the host closes every desktop
	 * it lists that is not registered under that name. Then every registered desktop missing from
	 * the host's list is unregistered. Desktops are matched by number only, and a DesktopException
	 * at any step is logged and ends the pass.
	 */
	public void updateDesktops(String desktopName, String host) {

		try {
			List<Desktop> desktopsList = publicService.listAllDesktops(host);
			for (Desktop d : desktopsList) {
				if (DesktopDataSource.getDesktop(desktopName, d.getNumber()) == null) {
					publicService
							.closeDesktop(host, d.getHostUser(), d.getNumber());
				}
			}

			for (Desktop d : DesktopDataSource.getDesktops(desktopName)) {
				boolean isExist = false;
				for (Desktop d1 : desktopsList) {
					if (d1.getNumber().equals(d.getNumber())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					DesktopDataSource.removeDesktop(desktopName, d.getNumber());
				}
			}
		} catch (DesktopException e) {
			log.error("updateDesktops exception :" + desktopName + "," + host
					+ ":" + e.getMessage());
		}
	}

	/**
	 * Submits a job that reconciles first, then has the host close its idle desktops and
	 * unregisters each one returned; a null or empty result ends the job.
	 */
	public void autoReleaseIdleDesktops(final String desktopName,
			final String host) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					updateDesktops(desktopName, host);

					List<Desktop> desktops = publicService
							.closeAllIdleDesktops(host);
					if ((desktops == null) || (desktops.size() <= 0)) {
						return;
					}
					for (Desktop d : desktops) {
						DesktopDataSource.removeDesktop(desktopName,
								d.getNumber());
					}
				} catch (DesktopException e) {
					log.error("implement autoReleaseIdleDesktops error:"
							+ e.getMessage());
				}
			}
		};

		managerExecutor.submit(task);
	}

	public Set<Config> getConfigs() {
		return configs;
	}

	public PublishServiceInterface getPublicService() {
		return publicService;
	}

	/**
	 * Endless poll: for each config with at least one registered desktop, it submits an idle
	 * release, then sleeps GlobalEnvironment.maintainVncTime. Any exception, including an
	 * interrupted sleep, is logged and the loop goes on.
	 */
	public void startIdleDesktopCleaner() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				log.debug("startIdleDesktopCleaner");
				while (true) {
					try {
						for (Config config : configs) {
							String host = config.getDesktop().get(
									"address");
							String desktopName = config.getDesktop()
									.get("name");
							if (DesktopDataSource.getDesktops(desktopName).size() > 0) {
								autoReleaseIdleDesktops(desktopName, host);
							}
						}
						Thread.sleep(GlobalEnvironment.maintainVncTime);
					} catch (Exception e) {
						log.error("startIdleDesktopCleaner" + e.getMessage());
					}

				}
			}
		};

		managerExecutor.submit(task);
	}

	/**
	 * Endless loop that holds desktopLock while scanning lost connections and gives it up only
	 * inside await.
	 */
	public void startActiveDesktopsCleaner() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				log.debug("startActiveDesktopsCleaner");
				while (true) {

					try {
						DesktopDataSource.desktopLock.lock();
						log.debug("startActiveDesktopsCleaner is notified,lostconnection size:"
								+ DesktopDataSource.lostConnectionMap.size());
						// Wait cap in seconds: with no entries, or none expiring sooner, the loop
						// rechecks after 120 s.
						long shortestRemainTime = 120;
						if (DesktopDataSource.lostConnectionMap.size() > 0) {

							for (DesktopLostConnection dl : DesktopDataSource.lostConnectionMap
									.values()) {

								// Elapsed seconds since the close are compared with the desktop's
								// protectTime in seconds, or with maxReserveTime when that does
								// not parse. Example: closed 30 s ago with protectTime "100"
								// leaves 70, so the wait shrinks to 70 s.
								Long elapseTime = (System
										.currentTimeMillis() - Long
										.valueOf(dl.getConnectionCloseTime())) / 1000;
								long cDMaxTime = GlobalEnvironment.maxReserveTime;
								try {
									cDMaxTime = Long.valueOf(dl.getDesktop()
											.getProtectTime());
								} catch (Exception e) {
									log.debug("cmaxtime is null,cast to default time:"
											+ GlobalEnvironment.maxReserveTime);
								}
								long remainTime = cDMaxTime - elapseTime;
								log.debug("startActiveDesktopsCleaner is notified,remainTime :"
										+ remainTime
										+ "."
										+ dl.getDesktop().getDesktopName()
										+ ","
										+ dl.getDesktop().getNumber());
								if (remainTime <= 0) {
									// Removing through values() during iteration is allowed on a
									// ConcurrentHashMap; the match uses
									// DesktopLostConnection.equals, i.e. name and number. The
									// release itself runs on another pool thread.
									DesktopDataSource.lostConnectionMap.values().remove(dl);
									autoReleaseDesktops(dl);
								} else {
									if (shortestRemainTime > remainTime) {
										shortestRemainTime = remainTime;
									}
								}
							}
						}
						try {
							// await releases desktopLock, so add/removeLostConnectionDesktop can
							// run, and their signalAll ends the wait early; an interrupt just
							// starts the next pass.
							DesktopDataSource.desktopLockcondition.await(
									shortestRemainTime, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							log.debug("listconnectionList condition interrupt."
									+ e.getMessage());
						}
					} catch (Exception e) {
						log.error(e.getMessage());
					} finally {
						DesktopDataSource.desktopLock.unlock();
					}
				}
			}
		};
		managerExecutor.submit(task);
	}

	/**
	 * Reads the listen settings from globalEnvironment and starts the daemon, exiting the process
	 * with status 1 if that fails. Only then does it start the active cleaner; the idle cleaner is
	 * not started here.
	 */
	public void startDesktopListener() {

		int port = globalEnvironment.getListenPort();
		String listenAddress = globalEnvironment.getListenAddress();
		int maxThreads = globalEnvironment.getMaxThreads();
		int maxTimeout = globalEnvironment.getMaxTimeout();
		try {
			desktopServerDeamon = new DesktopServerDeamon(listenAddress, port,
					maxThreads, maxTimeout);

			desktopServerDeamon.startDeamon();
		} catch (Exception e) {
			log.error("startDesktopListener failed: " + e.getMessage());
			System.exit(1);
		}

		startActiveDesktopsCleaner();
	}
}
