/*
 * Runs an external OS command as a child process and captures its standard output and error output
 * as strings. exec starts the process and hands both streams to StreamGobbler tasks, which run
 * together on a shared cached thread pool. It waits up to GlobalEnvironment.maxTimeout seconds and
 * returns the two texts in a map keyed by the RESPONSE_* constants. commandToline only builds the
 * single-line form of the command used in log messages.
 */
package ssc.net.cn.scc.desktop.desktopserver.ws;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.desktopserver.portserver.GlobalEnvironment;

/**
 * get native os command output content
 */
public class NativeRuntime {
	/** The Constant log. */
	private static Log log = LogFactory.getLog(NativeRuntime.class);

	/** The executor that reads the process streams. */
	private static ExecutorService es = Executors.newCachedThreadPool();

	/** The Constant RESPONSE_ERROROUTPUT_TYPE. */
	public static final String RESPONSE_ERROROUTPUT_TYPE = "ERROR_OUT_PUT";

	/** The Constant RESPONSE_OUTPUT_TYPE. */
	public static final String RESPONSE_OUTPUT_TYPE = "OUT_PUT";

	/**
	 * Command to line.
	 * @param command The command
	 * @return the string
	 */
	public static String commandToline(String[] command) {
		// Puts a trailing space after each argument, so {"ls", "-l"} becomes "ls -l ", and a null
		// element adds an extra blank, as in {"a", null, "b"} giving "a  b ".
		StringBuffer buffer = new StringBuffer(command.length);
		for (String s : command) {
			if (s == null)
				s = "";
			buffer.append(s).append(" ");
		}
		return buffer.toString();
	}

	/**
	 * Exec.
	 * @param cmdParams The cmdparams
	 * @param homeDir the home dir
	 * @return the map
	 * @throws Exception the exception
	 */
	public static Map<String, String> exec(String cmdParams[], String homeDir)
			throws Exception {
		Process execProcess = null;
		try {
			// A null homeDir makes the child run in this JVM's working directory, and the null
			// environment argument in both branches makes it inherit this process's environment.
			if (homeDir == null) {
				execProcess = Runtime.getRuntime().exec(cmdParams, null, null);
				log.debug("[v]execute " + commandToline(cmdParams)
						+ " call done wait for get inputStream");
			} else {
				execProcess = Runtime.getRuntime().exec(cmdParams, null,
						new File(homeDir));
				log.debug("[v]execute " + commandToline(cmdParams)
						+ " call done wait for get inputStream");
			}
			String stdout = null, errout = null;
			stdout = "";
			log.debug("get ErrorStream is :"
					+ execProcess.getErrorStream());
			log.debug("get StdStream is :"
					+ execProcess.getInputStream());
			// Each gobbler gets the process's stdin, the stream it drains and a type tag; error
			// and standard output are read by separate tasks in parallel rather than one after the
			// other.
			StreamGobbler errorGobbler = new StreamGobbler(
					execProcess.getOutputStream(),
					execProcess.getErrorStream(), RESPONSE_ERROROUTPUT_TYPE);
			StreamGobbler outputGobbler = new StreamGobbler(
					execProcess.getOutputStream(),
					execProcess.getInputStream(), RESPONSE_OUTPUT_TYPE);

			List<StreamGobbler> streamList = new ArrayList<StreamGobbler>(2);
			streamList.add(errorGobbler);
			streamList.add(outputGobbler);
			// invokeAll returns futures in the order of streamList, so index 0 is stderr and index
			// 1 is stdout; tasks not done when the timeout elapses are cancelled, and get() on
			// them then throws CancellationException, which reaches the catch below.
			List<Future<String>> futures = es.invokeAll(streamList,
					GlobalEnvironment.maxTimeout, TimeUnit.SECONDS);
			Future<String> errorFuture = futures.get(0);
			Future<String> stdoutFuture = futures.get(1);

			log.debug("start to get outputmessage");
			stdout = stdoutFuture.get();
			log.debug("output string is:" + stdout);
			errout = errorFuture.get();
			log.debug("error string is " + errout);
			Map<String, String> resultMap = new HashMap<String, String>();
			resultMap.put(RESPONSE_OUTPUT_TYPE, stdout);
			resultMap.put(RESPONSE_ERROROUTPUT_TYPE, errout);
			return resultMap;
		} catch (Exception e) {
			log.error("EXEC:(cmdline)" + commandToline(cmdParams)
					+ e.toString() + "\n" + e.getMessage()
					+ e.getStackTrace());
			throw e;
		} finally {
			log.debug("exit command is " + commandToline(cmdParams));
			if (execProcess != null) {
				try {
					execProcess.getInputStream().close();
				} catch (Exception ex) {
					log.error("EXEC:(cmdline)" + commandToline(cmdParams)
							+ ex.toString() + "\n" + ex.getMessage());
				}
				try {
					execProcess.getOutputStream().close();
				} catch (Exception ex) {
					log.error("EXEC:(cmdline)" + commandToline(cmdParams)
							+ ex.toString() + "\n" + ex.getMessage());
				}
				try {
					execProcess.getErrorStream().close();
				} catch (Exception ex) {
					log.error("EXEC:(cmdline)" + commandToline(cmdParams)
							+ ex.toString() + "\n" + ex.getMessage());
				}
				try {
					execProcess.destroy();
					execProcess = null;
				} catch (Exception ex) {
					log.error("EXEC:(cmdline)" + commandToline(cmdParams)
							+ ex.toString() + "\n" + ex.getMessage());
				}
			}
		}
	}
}
