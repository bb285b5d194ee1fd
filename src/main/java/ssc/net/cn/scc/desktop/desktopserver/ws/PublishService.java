/*
 * Exposes desktop operations as string-returning service calls whose results are Response objects
 * serialised to XML with a ProtocolCode response code. Most calls look up the named desktop's
 * Config and take its "address" entry as the host. They forward the request to
 * manager.getPublicService() and reconcile the answer with the local DesktopDataSource cache of
 * registered desktops. The DesktopManager is static and shared by every instance, so setManager
 * must run before any other call. A DesktopException from these calls is turned into a response
 * carrying its code and message.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.SecuritySupport;
import ssc.net.cn.scc.desktop.communication.beans.App;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.desktopserver.caller.DesktopUsageLog;
import ssc.net.cn.scc.desktop.desktopserver.portserver.KeyManager;

/**
 * Class PublishService.(发布的webservice服务实现类)
 */
public class PublishService {

	/** The Constant log. */
	private static Log log = LogFactory.getLog(PublishService.class);
	/** The manager. */
	private static DesktopManager manager;

	/**
	 * Gets the desktop manager.
	 * @return the desktop manager
	 */
	public DesktopManager getDesktopManager() {
		return manager;
	}

	/**
	 * Sets the manager.
	 * @param manager the new manager
	 */
	public void setManager(DesktopManager manager) {
		// Only the first call stores a manager and later calls are ignored, so key pair setup, the
		// desktop listener and the usage log are initialised at most once through this method for
		// all instances.
		if(PublishService.manager == null){
			PublishService.manager = manager;
			KeyManager.initKeyPairs();
			PublishService.manager.startDesktopListener();
			DesktopUsageLog.createIfNotExist();
		}
	}

	/**
	 * Close all desktops.
	 * @param desktopName the desktop name
	 * @return the string
	 */
	public String closeAllDesktops(String desktopName) {
		Response response = new Response();
		try {
			log.debug("call closeAllDesktops " 
					+ desktopName);
			// An unknown desktop name yields PARAMETER_ERROR_CODE without contacting any host; the
			// same check opens closeDesktop, monitorDesktop and listAllDesktops.
			Config desktop = manager.getDesktopConfig(desktopName);
			if (desktop == null) {
				response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
				response.setResponseInfo("Parameters error");
				return response.toXml();
			}
			String host = desktop.getDesktop()
					.get("address");
			List<Desktop> errorRegisteredDesktops = new ArrayList<Desktop>();
			List<Desktop> desktops = manager.getPublicService().closeAllDesktops(host);

			String errorResponse = "", successResponse = "";
			for (Desktop d : desktops) {
				// The cached registration is preferred because it holds the fields filled in by
				// startDesktop; a desktop unknown to the cache is reported as the host returned
				// it.
				Desktop registerDesktop = DesktopDataSource.getDesktop(
						desktopName, d.getNumber());
				if (registerDesktop == null) {
					registerDesktop = d;
				}

				// 如果promethee返回的状态为error,需要重新将释放失败的桌面重新加入本地缓存
				if ("error".equals(d.getStatus())) {
					errorRegisteredDesktops.add(registerDesktop);
					errorResponse += registerDesktop.toXml();
				} else {
					successResponse += registerDesktop.toXml();
				}
			}
			// Every cached desktop under this name is removed, including ones the host did not
			// report; the re-adding below must come after this loop or the failed desktops would
			// be removed again.
			for (Desktop d : DesktopDataSource.getDesktops(desktopName)) {
				DesktopDataSource.removeDesktop(desktopName, d.getNumber());
			}
			// If any release failed, the response carries only the failed desktops' XML with
			// DESKTOP_REPSONSE_FAILED_CODE and the successful ones are not reported; for example
			// three returned with one in error gives the failed code and one desktop in the info.
			if (errorRegisteredDesktops.size() > 0) {
				for (Desktop e : errorRegisteredDesktops) {
					DesktopDataSource.addDesktop(e);
				}
				response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE);
				response.setResponseInfo(errorResponse);
				return response.toXml();
			}
			response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
			response.setResponseInfo(successResponse);
			return response.toXml();
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			log.error("call closeAllDesktops error"
					+ response.toXml());
			return response.toXml();
		}

	}
	/**
	 * Close desktop.
	 * @param desktopName the desktop name
	 * @param hostUserName the host user name
	 * @param number the number
	 * @return the string
	 */
	public String closeDesktop(String desktopName, String hostUserName,
			String number) {
		Response response = new Response();
		try {
			log.debug("call closeDesktop" + desktopName
					+ "," + hostUserName + "," + number);
			Config desktop = manager.getDesktopConfig(desktopName);
			if (desktop == null) {
				response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
				response.setResponseInfo("Parameters error");
				return response.toXml();
			}
			String host = desktop.getDesktop()
					.get("address");
			// The requested name is set on the returned desktop before the cache removal, since
			// the cache is keyed by desktop name and number.
			Desktop d = manager.getPublicService().closeDesktop(host, hostUserName, number);
			d.setDesktopName(desktopName);
			DesktopDataSource.removeDesktop(d.getDesktopName(), d.getNumber());
			response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
			response.setResponseInfo(d.toXml());
			return response.toXml();

		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			log.error("call closeDesktop error " + response.toXml());
			return response.toXml();
		}
	}

	/**
	 * List all desktop config.
	 * @return the string
	 */
	public String listAllDesktopConfig() {
		log.debug("call listAllDesktopConfig");
		Response response = new Response();
		String serverXml = "";
		for (Config c : manager.getConfigs()) {
			Server server = new Server();
			Map<String, String> map = c.getDesktop();
			String host = c.getDesktop().get("address");
			// A failed monitor call is only logged and the loop keeps the empty Server created
			// above, so an unreachable host still appears with just its name and type, and the
			// list is always returned with the OK code.
			try {
				server = manager.getPublicService().monitorDesktop(host);
			} catch (DesktopException e) {
				log.error("monitor error:" + e.getMessage());
			}
			server.setServerName(map.get("name"));
			server.setType(map.get("type"));
			serverXml += server.toXml();
		}
		response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
		response.setResponseInfo(serverXml);
		return response.toXml();
	}

	/**
	 * Monitor desktop.
	 * @param desktopName the desktop name
	 * @return the string
	 */
	public String monitorDesktop(String desktopName) {
		log.debug("call monitorDesktop " 
				+ desktopName);
		Response response = new Response();
		try {
			Config desktop = manager.getDesktopConfig(desktopName);
			if (desktop == null) {
				response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
				response.setResponseInfo("Parameters error");
				return response.toXml();
			}
			String host = desktop.getDesktop()
					.get("address");
			Server server = manager.getPublicService().monitorDesktop(host);
			// Name and type are taken from the local config, not from the host's answer.
			server.setServerName(desktopName);
			server.setType(desktop.getDesktop().get(
					"type"));
			response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
			response.setResponseInfo(server.toXml());
			return response.toXml();
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			log.error("call DesktopException error "
					+ response.toXml());
			return response.toXml();
		}
	}

	/**
	 * List all desktops.
	 * @param desktopName the desktop name
	 * @return the string
	 */
	public String listAllDesktops(String desktopName) {
		log.debug("call listAllDesktops "
				+ desktopName);
		Response response = new Response();
		try {
			Config desktop = manager.getDesktopConfig(desktopName);
			if (desktop == null) {
				response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
				response.setResponseInfo("Parameters error");
				return response.toXml();
			}
			String host = desktop.getDesktop()
					.get("address");

			List<Desktop> registeredAllDesktops = manager.getPublicService()
					.listAllDesktops(host);
			String desktopXml = "";

			// The host's list decides which desktops are returned; for each one the cached
			// registration with the same number is used if present, otherwise the host's own
			// record.
			for (Desktop d : registeredAllDesktops) {
				Desktop cacheDesktop = DesktopDataSource.getDesktop(
						desktopName, d.getNumber());
				if (cacheDesktop != null) {
					desktopXml += cacheDesktop.toXml();
				} else {
					desktopXml += d.toXml();
				}
			}
			response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
			response.setResponseInfo(desktopXml);
			return response.toXml();
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			log.error("call listAllDesktops error "
					+ response.toXml());
			return response.toXml();
		}
	}

	/**
	 * List all published apps.
	 * @param desktopName the desktop name
	 * @return the string
	 */
	public String listAllPublishedApps(String desktopName) {
		log.debug("call listAllPublishedApps "
				+ desktopName);
		Response response = new Response();
		Config desktop = manager.getDesktopConfig(desktopName);
		if (desktop == null) {
			response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
			response.setResponseInfo("Parameters error");
			return response.toXml();
		}
		// Apps come from the local config only, with no call to the host; an empty set gives the
		// OK code with empty info.
		Set<App> appSet = desktop.getApps();
		StringBuffer buffer = new StringBuffer();
		for (App app : appSet) {
			buffer.append(app.toXml());
		}
		response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
		response.setResponseInfo(buffer.toString());
		return response.toXml();
	}

	/**
	 * List desktop.
	 * @param desktopName the desktop name
	 * @param field the field
	 * @param value the value
	 * @return the string
	 */
	public String listDesktop(String desktopName, String field, String value) {
		log.debug("call listDesktop " 
				+ desktopName + "," + field + "," + value);
		Response response = new Response();
		try {
			Config desktop = manager.getDesktopConfig(desktopName);

			if (desktop == null) {
				response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
				response.setResponseInfo("Parameters error");
				return response.toXml();
			}
			// A null or blank field or value is rejected with PARAMETER_ERROR_CODE; an unknown
			// name has already been rejected by the config check above.
			if (desktopName != null && field != null  && value !=null
					&& !desktopName.trim().equals("")
					&& !field.trim().equals("")
					&& !value.trim().equals("")) {
				List<Desktop> registeredDesktop = DesktopDataSource
						.getDestktop(desktopName, field, value);
				String desktopXml = "";
				String host = desktop.getDesktop()
						.get("address");
				List<Desktop> desktopsList = manager.getPublicService().listAllDesktops(host);
				// keep only registered desktops that are still running on the host
				for (Desktop d : registeredDesktop) {
					// Matching is by desktop number with a linear scan of the host list; for
					// example cache matches numbered 2 and 5 checked against a host running 5 and
					// 7 return only desktop 5.
					for(Desktop dd : desktopsList){
						if(dd.getNumber().equals(d.getNumber())){
							desktopXml += d.toXml();
							break;
						}
					}
					
				}
				response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
				response.setResponseInfo(desktopXml);
				return response.toXml();
			} else {
				response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
				response.setResponseInfo("Parameters error");
				return response.toXml();
			}
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			log.error("call listDesktop error "
					+ response.toXml());
			return response.toXml();
		}
	}

	/**
	 * Start desktop.
	 * @param desktopName the desktop name
	 * @param hostUserName the host user name
	 * @param userDir the userDir
	 * @param desktopParams the desktop params
	 * @param appname the appname
	 * @param appversion the appversion
	 * @param appParams the app params
	 * @param number the number
	 * @param protectTime the protect time
	 * @return the string
	 */
	public String startDesktop(String desktopName, String hostUserName,
			String userDir,
			String desktopParams, String appname, String appversion,
			String appParams, String number, String protectTime) {
		log.debug("call startDesktop :"
				+ number + desktopName + "," + hostUserName + ","
				+ desktopParams + "," + appname + "," + appversion + ","
				+ appParams + "," + protectTime);
		Response response = new Response();
		// All validation happens before the host is contacted: the app must exist for this name
		// and version and have a non-blank path, and the desktop config must exist; otherwise
		// PARAMETER_ERROR_CODE is returned and nothing is started.
		App app = manager.getDesktopApp(desktopName, appname, appversion);
		if (app == null) {
			response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
			response.setResponseInfo("Parameters error");
			return response.toXml();
		}
		String appPath = app.getPath();
		if(appPath == null || appPath.trim().equals("")){
			response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
			response.setResponseInfo("Parameters error");
			return response.toXml();
		}
		Config desktop = manager.getDesktopConfig(desktopName);

		if (desktop == null) {
			response.setResponseCode(ProtocolCode.PARAMETER_ERROR_CODE);
			response.setResponseInfo("Parameters error");
			return response.toXml();
		}
		String host = desktop.getDesktop().get(
				"address");
		try {
			Desktop d = manager.getPublicService()
					.startDesktop(host, hostUserName, desktopParams, appPath,
							appParams, userDir, number);
			// A null result is turned into a DesktopException so the catch below reports it with
			// the failed code and the user@host text.
			if(d == null){
				throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,hostUserName+"@"+host +" desktop start is null");
			}
			// Request values not sent to the host are copied onto the desktop so later cache
			// lookups, such as in listAllDesktops, return them; protectTime is stored as the given
			// string without parsing.
			d.setInitParams(desktopParams);
			d.setAppName(appname);
			d.setDesktopName(desktopName);
			d.setAppInitParams(appParams);
			d.setAppVersion(appversion);
			//设置IP地址
			d.setDesktopIp(host);
			//设置protecttime
			d.setProtectTime(protectTime);
			//随机产生session key
			d.setSessionAuth(SecuritySupport.createRandomeDesKey());
			// The new desktop is recorded both in the lost-connection table, stamped with the
			// current time, and in the main cache.
			DesktopDataSource.addLostConnectionDesktop(d,System.currentTimeMillis());
			DesktopDataSource.addDesktop(d);
			response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
			response.setResponseInfo(d.toXml());

			return response.toXml();
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			log.error("call startDesktop error "
					+ response.toXml());
			return response.toXml();
		}
	}
}
