/*
 * Exposes desktop operations as string-in, string-out calls. Each method parses request XML,
 * delegates to DesktopCore and serializes a Response back to XML. Failures the methods catch are
 * reported inside the Response with a failure code and the exception message, and are logged. The
 * batch methods handle each DesktopStatus element on its own and report only those that succeeded,
 * joined by commas. The setters wire in DesktopCore and configure logging and Hibernate;
 * desktopCore is used without a null check, so it must be set first.
 */
package ssc.net.cn.scc.desktop.manager.ws;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.ProtocolHelper;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.manager.LogWriter;
import ssc.net.cn.scc.desktop.manager.core.DesktopCore;

public class PublishService {
	private static Log log = LogFactory.getLog(PublishService.class);
	private DesktopCore desktopCore;

	public void setDesktopCore(DesktopCore desktopCore) {
		this.desktopCore = desktopCore;
	}

	/**
	 * Sets a static log file in LogWriter, so it affects every user of LogWriter in the process.
	 */
	public void setLogWriter(String logfile) {
		LogWriter.setLogFile(logfile);
	}

	public void setHibernateFile(String file) {
		HibernateUtil.init(file);
	}

	/**
	 * get Desktop from pool
	 * 
	 * @param desktopXml
	 * @return
	 */
	public String acquireDesktop(String desktopXml) {
		// Parsed outside the try, so a parse failure is not turned into a Response.
		Desktop desktop = Desktop.toInstance(desktopXml);
		Response response = new Response();
		// Only DesktopException is caught; any other runtime exception reaches the caller.
		try {
			Desktop targetDesktop = desktopCore.acquireDesktop(desktop);
			if (targetDesktop == null) {
				// A null result from the core becomes DESKTOPINAVAILABLE, so "no desktop" and core
				// errors share one error path.
				throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE, "no desktop");
			}
			response.setResponseCode(ProtocolCode.SERVICEREQUESTOK);
			response.setResponseInfo(targetDesktop.toXml());
		} catch (DesktopException e) {
			response.setResponseCode(e.getCode());
			response.setResponseInfo(e.getMessage());
			LogWriter.error(log, response.toXml());
		}
		return response.toXml();
	}

	/**
	 * update Desktop which user is using .
	 * <p>
	 * begins a new connection or updates an existing one
	 * 
	 * @param desktopStatusListXml
	 * @return
	 */
	public String updateDesktopHappened(String desktopStatusListXml) {
		Response response = new Response();
		try {
			List<String> list = ProtocolHelper.getElementList(desktopStatusListXml, "DesktopStatus");
			StringBuffer sb = new StringBuffer();
			for (String desktopStatusXml : list) {
				boolean ifSuc = false;
				DesktopStatus desktopStatus = DesktopStatus.toInstance(desktopStatusXml);
				if (desktopStatus != null) {
					// An empty or missing manager create time marks a status the manager has not
					// seen before, so a connection is begun; otherwise the existing connection is
					// updated.
					if (desktopStatus.getManagerCreateTime() == null
							|| "".equals(desktopStatus.getManagerCreateTime())) {
						// manager receive a new desktopStatus=new Connection
						// build
						DesktopStatus ds = desktopCore.beginDesktopConnection(desktopStatus);
						// Copies the manager-assigned create time onto the request object so the
						// echoed XML carries it; a status sent back with it set takes the update
						// branch.
						desktopStatus.setManagerCreateTime(ds.getManagerCreateTime());
						ifSuc = true;
					} else {
						// update Connection happened
						ifSuc = desktopCore.updateDesktopConnection(desktopStatus);
					}

				}
				// Statuses that failed to parse or were rejected by the core are left out without
				// notice; e.g. three statuses where the second update returns false give info
				// "xml1,xml3".
				if (ifSuc) {
					if (sb.length() == 0) {
						sb.append(desktopStatus.toXml());
					} else {
						sb.append(",").append(desktopStatus.toXml());
					}
				}
			}
			response.setResponseCode(ProtocolCode.SERVICEREQUESTOK);
			response.setResponseInfo(sb.toString());
		} catch (Exception e) {
			response.setResponseCode(ProtocolCode.SERVICEREQUESTFAILED);
			response.setResponseInfo(e.getMessage());
			LogWriter.error(log, response.toXml());
		}
		return response.toXml();
	}

	/**
	 * when close a desktop , close its connection.
	 * 
	 * @param desktopStatusListXml
	 * @return
	 */
	public String closeDesktopHappened(String desktopStatusListXml) {
		Response response = new Response();
		try {
			List<String> list = ProtocolHelper.getElementList(desktopStatusListXml, "DesktopStatus");
			StringBuffer sb = new StringBuffer();
			for (String desktopStatusXml : list) {
				boolean ifSuc = false;
				DesktopStatus desktopStatus = DesktopStatus.toInstance(desktopStatusXml);
				if (desktopStatus != null) {
					// A false result, or a status that does not parse, leaves that status out of
					// the reply.
					ifSuc = desktopCore.closeDesktopConnection(desktopStatus);
				}
				if (ifSuc) {
					if (sb.length() == 0) {
						sb.append(desktopStatus.toXml());
					} else {
						sb.append(",").append(desktopStatus.toXml());
					}
				}
			}
			response.setResponseCode(ProtocolCode.SERVICEREQUESTOK);
			response.setResponseInfo(sb.toString());
		} catch (Exception e) {
			response.setResponseCode(ProtocolCode.SERVICEREQUESTFAILED);
			response.setResponseInfo(e.getMessage());
			LogWriter.error(log, response.toXml());
		}
		return response.toXml();
	}

	/**
	 * Not implemented; always returns null.
	 * 
	 * @param serverName
	 * @return
	 */
	public String cleanDesktopHappened(String serverName) {
		new Response();
		return null;
	}

	/**
	 * return all desktops xml
	 * 
	 * @return
	 */
	public String monitorAllDesktop() {
		Response response = new Response();
		try {
			List<Server> serverList = desktopCore.monitorAllDesktop();
			// Server XML fragments are concatenated with no separator, unlike the comma-joined
			// batch replies.
			String serverXml = "";
			for (Server s : serverList) {
				serverXml += s.toXml();
			}
			response.setResponseCode(ProtocolCode.SERVICEREQUESTOK);
			response.setResponseInfo(serverXml);
		} catch (Exception e) {
			response.setResponseCode(ProtocolCode.SERVICEREQUESTFAILED);
			response.setResponseInfo(e.getMessage());
			LogWriter.error(log, response.toXml());
		}
		return response.toXml();
	}
}
