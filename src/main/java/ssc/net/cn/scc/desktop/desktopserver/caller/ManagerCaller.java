/*
 * Sends desktop status XML to the manager web service at GlobalEnvironment.headNodeIp through
 * ManagerserviceStub and parses the XML reply into a DesktopStatus. reportDesktopStatus reports an
 * update and turns AxisFault, RemoteException or an unparseable reply into a DesktopException with
 * SERVICEREQUESTFAILED. reportDesktopCloseStatus reports a close, returns false on those failures
 * instead of throwing, and writes the status to the usage log on every exit path.
 */
package ssc.net.cn.scc.desktop.desktopserver.caller;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.desktopserver.portserver.GlobalEnvironment;

public class ManagerCaller {
	
	private static Log  log = LogFactory.getLog(ManagerCaller.class);

	public static DesktopStatus reportDesktopStatus(DesktopStatus status) throws DesktopException{
		// Serializes the status once for this log line and again on the next use.
		log.debug("reportDesktopStatus"+status.toXml());
		DesktopStatus ds = null;
		String statusXml = status.toXml();
		String serviceEndPoint = GlobalEnvironment.headNodeIp;
		try {
			ManagerserviceStub.UpdateDesktopHappened updateDesktopHappened = new ManagerserviceStub.UpdateDesktopHappened();
			updateDesktopHappened.setDesktopStatusListXml(statusXml);
			ManagerserviceStub stub = new ManagerserviceStub(
					serviceEndPoint);
			ManagerserviceStub.UpdateDesktopHappenedResponse response = stub.updateDesktopHappened(updateDesktopHappened);
			String result = response.get_return();
			ds = DesktopStatus.toInstance(result);
			// If the reply does not parse, the raw reply text becomes the exception message.
			if(ds==null){
				throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED,result);
			}
			return ds;

		} catch (AxisFault e) {
			throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED, "manager AxisFault:"+e.getMessage());
		} catch (RemoteException e) {
			throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED, "RemoteException:"+e.getMessage());
		}
	}
	
	
	/**
	 * Returns true only when the manager replies with parseable status XML; the parsed reply
	 * itself is discarded.
	 */
	public static boolean reportDesktopCloseStatus(DesktopStatus status) {
		log.debug("reportDesktopStatus"+status.toXml());
		DesktopStatus ds = null;
		String statusXml = status.toXml();
		String serviceEndPoint = GlobalEnvironment.headNodeIp;
		try {
			ManagerserviceStub.CloseDesktopHappened closeDesktopHappened = new ManagerserviceStub.CloseDesktopHappened();
			closeDesktopHappened.setDesktopStatusListXml(statusXml);
			ManagerserviceStub stub = new ManagerserviceStub(
					serviceEndPoint);
			ManagerserviceStub.CloseDesktopHappenedResponse response = stub.closeDesktopHappened(closeDesktopHappened);
			String result = response.get_return();
			ds = DesktopStatus.toInstance(result);
			if(ds==null){
				log.error("reportDesktopCloseStatus error:ds result is null."+statusXml);
				return false;
			}

		} catch (AxisFault e) {
			log.error("reportDesktopCloseStatus error:"+e.getMessage()+"."+statusXml);
			return false;
		} catch (RemoteException e) {
			log.error("reportDesktopCloseStatus error:"+e.getMessage()+"."+statusXml);
			return false;
		}finally{
			// Runs after every outcome, including the early false returns, so each close report
			// also gets one line in the usage log.
			DesktopUsageLog.writeToDesktopUsageLog(status);
		}
		return true;
	}


}
