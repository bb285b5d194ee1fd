/*
 * Runs an external script for each desktop operation (start, close, close all, close idle, list,
 * list all, monitor) and turns what it prints into Desktop or Server objects. Every operation
 * takes the same path. First, checkParamValid confirms operatorMap holds both the script path and
 * that operation's word. Next, getScriptPath resolves the script file. Then a command array of
 * script path, operation word and caller values goes to NativeRuntime.exec. Any non-empty
 * ERROR_OUT_PUT becomes a DesktopException, and otherwise OUT_PUT is parsed. operatorMap is the
 * only state, and setOperatorMap must run before any operation.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;

/**
 * 
 * 控制轻量级虚拟桌面组件
 *
 */
public class PublishServiceLinux implements PublishServiceInterface {

	/**
	 * Keys into operatorMap; each one maps to the operation word that is placed in command[1],
	 * right after the script path.
	 */
	public static final String CLOSE = "close";
	public static final String CLOSEALL = "closeall";

	public static final String LIST = "list";
	public static final String LISTALL = "listall";

	/**
	 * PORT is the key whose value is handed to DesktopTransform.ResponseToDesktop. The methods
	 * look it up with the literal "port", which is the same key. SCRITPPATH is the key holding the
	 * script file location.
	 */
	public static final String PORT = "port";
	public static final String SCRITPPATH = "scriptpath";

	public static final String START = "start";

	/**
	 * Keys for the monitor and close-idle operation words, used the same way as the keys above.
	 */
	public static final String MONITOR = "monitor";
	public static final String CLOSEALLIDLE = "closeallidle";
	/**
	 * Key whose value is passed to ResponseToDesktop together with the raw output of each list or
	 * close operation.
	 */
	public static final String SUCCESSRETURNCODE = "successReturnCode";

	private static Log log = LogFactory.getLog(PublishServiceLinux.class);

	/**
	 * Configuration read on every call and stored as the reference given to setOperatorMap, not a
	 * copy. While it is null, every operation fails with a NullPointerException.
	 */
	private Map<String, String> operatorMap;

	/**
	 * 获取脚本地址
	 * 
	 * @return
	 * @throws DesktopException
	 */
	public String getScriptPath() throws DesktopException {
		// Every operation calls checkParamValid before this, so the value is known to be non-null
		// here; new File(null) would throw a NullPointerException.
		String scriptPath = getOperatorMap().get(SCRITPPATH);
		File file = new File(scriptPath);
		// A configured path that does not exist is reported as a parameter error before any
		// process is started.
		if (!file.exists()) {
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"path is not exists: " + scriptPath);
		}
		// The absolute form is returned, so a relative entry such as scripts/desktop.sh is
		// resolved against the working directory.
		return file.getAbsolutePath();
	}

	/**
	 * 检查参数列表是否合法
	 * 
	 * @param operatorKey
	 * @return
	 */
	public boolean checkParamValid(String operatorKey) {
		// Returns true only when both the script path and the value for operatorKey are present.
		// An empty string still counts as present, and whether the file exists is checked later in
		// getScriptPath.
		String scriptPath = getOperatorMap().get(SCRITPPATH);
		if (scriptPath == null) {
			return false;
		}
		String operatorValue = getOperatorMap().get(operatorKey);
		if (operatorValue == null) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see ssc.net.cn.scc.desktop.desktopserver.ws.PublishServiceInterface#closeAllDesktops(java.lang.String)
	 */
	@Override
	public List<Desktop> closeAllDesktops(final String host)
			throws DesktopException {
		log.debug("closeDesktop has been closeAllDesktops," + host);

		// Validation runs before getScriptPath, so a missing scriptpath entry yields
		// PARAMETER_ERROR_CODE rather than a NullPointerException.
		boolean check = checkParamValid(CLOSEALL);
		if (!check) {
			log.error("checkParamValid(CLOSEALL) is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// Three arguments in fixed order: script path, configured close-all word, host.
		String[] command = new String[3];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(CLOSEALL);
		command[2] = host;

		Map<String, String> resultMap = null;
		try {
			// Any exception from the native call is rethrown as DESKTOP_REPSONSE_FAILED_CODE, and
			// only its message is passed on.
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Native runtime error");
		}

		// Any non-empty error text fails the call even if standard output also holds results; null
		// or "" counts as success.
		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("closeAllDesktops errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		// The raw output is parsed together with the configured success code and port; the parsing
		// rules are in DesktopTransform.
		List<Desktop> desktopList = DesktopTransform.ResponseToDesktop(
				stdResult, getOperatorMap().get(SUCCESSRETURNCODE),
				getOperatorMap().get("port"));

		return desktopList;
	}

	@Override
	public Desktop closeDesktop(final String host, final String hostName,
			final String number) throws DesktopException {
		log.debug("closeDesktop has been called," + host + "," + hostName + ","
				+ number);

		boolean check = checkParamValid(CLOSE);
		if (!check) {
			log.error("checkParamValid(CLOSE) is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// Five arguments in fixed order: script path, close word, host, hostName, number.
		String[] command = new String[5];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(CLOSE);
		command[2] = host;
		command[3] = hostName;
		command[4] = number;

		Map<String, String> resultMap = null;
		try {
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Desktop response error");
		}

		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("closeDesktop errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		List<Desktop> desktopList = DesktopTransform.ResponseToDesktop(
				stdResult, getOperatorMap().get(SUCCESSRETURNCODE),
				getOperatorMap().get("port"));

		// Exactly one parsed desktop is expected. Zero or several entries return null instead of
		// throwing, so callers must check for null.
		if (desktopList.size() == 1) {
			return desktopList.get(0);
		}
		return null;
	}

	public Map<String, String> getOperatorMap() {
		return operatorMap;
	}

	/* (non-Javadoc)
	 * @see ssc.net.cn.scc.desktop.desktopserver.ws.PublishServiceInterface#listAllDesktops(java.lang.String)
	 */
	@Override
	public List<Desktop> listAllDesktops(final String host)
			throws DesktopException {

		boolean check = checkParamValid(LISTALL);
		if (!check) {
			log.error("checkParamValid(LISTALL) is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// Same flow as closeAllDesktops with the list-all word; the parsed list is returned as it
		// is.
		String[] command = new String[3];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(LISTALL);
		command[2] = host;

		Map<String, String> resultMap = null;
		try {
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Desktop response error");
		}

		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("listAllDesktops errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		List<Desktop> desktopList = DesktopTransform.ResponseToDesktop(
				stdResult, getOperatorMap().get(SUCCESSRETURNCODE),
				getOperatorMap().get("port"));

		return desktopList;
	}

	@Override
	public List<Desktop> listDesktop(final String host, final String hostname)
			throws DesktopException {

		boolean check = checkParamValid(LIST);
		if (!check) {
			log.error("checkParamValid(LIST) is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// Four arguments in fixed order: script path, list word, host, hostname.
		String[] command = new String[4];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(LIST);
		command[2] = host;
		command[3] = hostname;

		Map<String, String> resultMap = null;
		try {
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Desktop response error");
		}

		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("listDesktop errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		List<Desktop> desktopList = DesktopTransform.ResponseToDesktop(
				stdResult, getOperatorMap().get(SUCCESSRETURNCODE),
				getOperatorMap().get("port"));

		return desktopList;

	}

	/**
	 * Must run before any other method here, because each operation reads this map first.
	 */
	public void setOperatorMap(Map<String, String> operatorMap) {
		this.operatorMap = operatorMap;
	}

	/**
	 * {@inheritDoc} 把OUT_PUT中的信息作为Desktop对象返回
	 */
	@Override
	public Desktop startDesktop(final String host, final String hostname,
			String desktopParams, String apppath, String appparam,
			String userdir, String number) throws DesktopException {

		boolean check = checkParamValid(START);
		if (!check) {
			log.error("checkParamValid(START) apppath is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// apppath is the one caller value that must be non-blank: null, "" and "   " are all
		// rejected.
		if (null == apppath || apppath.trim().isEmpty()) {
			log.error(apppath + " apppath is null");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// Optional values become empty strings, so the script still receives them in their fixed
		// positions. userdir is passed exactly as given.
		if (desktopParams == null) {
			desktopParams = "";
		}

		if (appparam == null) {
			appparam = "";
		}

		if (number == null) {
			number = "";
		}

		// Nine arguments in fixed order: script path, start word, host, hostname, desktopParams,
		// apppath, appparam, userdir, number.
		String[] command = new String[9];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(START);
		command[2] = host;
		command[3] = hostname;
		command[4] = desktopParams;
		command[5] = apppath;
		command[6] = appparam;
		command[7] = userdir;
		command[8] = number;

		Map<String, String> resultMap = null;
		try {
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Desktop response error");
		}

		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("START errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		List<Desktop> desktopList = DesktopTransform.ResponseToDesktop(
				stdResult, getOperatorMap().get(SUCCESSRETURNCODE),
				getOperatorMap().get("port"));

		// As in closeDesktop, only a single parsed desktop is returned; any other count gives
		// null.
		if (desktopList.size() == 1) {
			return desktopList.get(0);
		}
		return null;

	}

	@Override
	public Server monitorDesktop(final String host) throws DesktopException {

		boolean check = checkParamValid(MONITOR);
		if (!check) {
			log.error("checkParamValid(MONITOR) is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		String[] command = new String[3];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(MONITOR);
		command[2] = host;

		Map<String, String> resultMap = null;
		try {
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Desktop response error");
		}

		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("listAllDesktops errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		// Server.toInstance builds the object from the raw output. Its fields may still carry a
		// label before a colon, which the steps below strip.
		Server server = Server.toInstance(stdResult);
		// Keeps the trimmed text after the first colon, so "model name : abc" becomes "abc"; a
		// value with no colon is kept unchanged.
		if (server.getCpuModel().indexOf(":") != -1) {
			server.setCpuModel(server.getCpuModel()
					.substring(server.getCpuModel().indexOf(":") + 1).trim());
		}

		if (server.getCpus().indexOf(":") != -1) {
			server.setCpus(server.getCpus()
					.substring(server.getCpus().indexOf(":") + 1).trim());
		}

		// Memory values keep only the text between the colon and "kB", so "MemFree:   2048 kB"
		// becomes "2048". If such a value has a colon but no "kB" after it, substring throws
		// StringIndexOutOfBoundsException.
		if (server.getFreeMemo().indexOf(":") != -1) {
			server.setFreeMemo(server
					.getFreeMemo()
					.substring(server.getFreeMemo().indexOf(":") + 1,
							server.getFreeMemo().indexOf("kB")).trim());
		}

		if (server.getTotalMemo().indexOf(":") != -1) {
			server.setTotalMemo(server
					.getTotalMemo()
					.substring(server.getTotalMemo().indexOf(":") + 1,
							server.getTotalMemo().indexOf("kB")).trim());
		}

		return server;
	}

	@Override
	public List<Desktop> closeAllIdleDesktops(String host)
			throws DesktopException {
		boolean check = checkParamValid(CLOSEALLIDLE);
		if (!check) {
			log.error("checkParamValid(CLOSEALLIDLE) is invalid");
			throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE,
					"Parameters error");
		}

		// Same three-argument shape as closeAllDesktops, using the configured close-idle word.
		String[] command = new String[3];
		command[0] = getScriptPath();
		command[1] = getOperatorMap().get(CLOSEALLIDLE);
		command[2] = host;

		Map<String, String> resultMap = null;
		try {
			resultMap = NativeRuntime.exec(command, null);
		} catch (Exception e) {
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					e.getMessage());
		}
		if (resultMap == null) {
			log.error(Arrays.toString(command) + " resultMap is null");
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					"Native runtime error");
		}

		String errorResult = resultMap.get("ERROR_OUT_PUT");
		if (null != errorResult && !errorResult.equals("")) {
			log.error("closeAllIdleDesktops errorResult : " + errorResult);
			throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,
					errorResult);
		}

		String stdResult = resultMap.get("OUT_PUT");

		List<Desktop> desktopList = DesktopTransform.ResponseToDesktop(stdResult,
				getOperatorMap().get(SUCCESSRETURNCODE),
				getOperatorMap().get("port"));

		return desktopList;
	}

}
