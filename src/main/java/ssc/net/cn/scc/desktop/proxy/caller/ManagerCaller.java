/*
 * Asks the master service, at the address from ProxyProperties, to acquire a desktop matching the
 * given one, and returns the desktop parsed from the reply. The same reply string is read twice:
 * first as a Response to check its code, then as a Desktop. A null reply, an unparsable reply, a
 * code other than SERVICEREQUESTOK and any transport error all end as DesktopException.
 */
package ssc.net.cn.scc.desktop.proxy.caller;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.proxy.ProxyProperties;

public class ManagerCaller {
	private static Log log = LogFactory.getLog(ManagerCaller.class);

	/**
	 * 通知master获取桌面
	 * 
	 * @param desktop
	 * @return
	 * @throws DesktopException
	 */
	public static Desktop acquireDesktop(Desktop desktop) throws DesktopException {

		try {

			Desktop resultDesktop = null;
			String serviceEndPoint = ProxyProperties.getMasterAddress(); // 获得master服务地址

			ManagerserviceStub.AcquireDesktop acquireDesktop = new ManagerserviceStub.AcquireDesktop();
			acquireDesktop.setDesktopXml(desktop.toXml());
			// The stub is built on each call, so the master address is read fresh every time.
			ManagerserviceStub stub = new ManagerserviceStub(serviceEndPoint);
			ManagerserviceStub.AcquireDesktopResponse desktopResponse = stub.acquireDesktop(acquireDesktop);
			String result = desktopResponse.get_return();
			if(result == null){
				throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED, "acquire desktop is null");			}
			Response response = Response.toInstance(result);
			if (response == null) {
				throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED, "acquire desktop is null");
			}
			if (response.getResponseCode() != ProtocolCode.SERVICEREQUESTOK) {
				throw new DesktopException(response.getResponseCode(),
						response.getResponseInfo());
			} else {
				// Parses the whole reply string, not just its response info.
				resultDesktop = Desktop.toInstance(result);
			}
			return resultDesktop;

		
		} catch (AxisFault e) {
			log.error(e.getCause());
			throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED,
					"manager AxisFault:" + e.getMessage());
		} catch (RemoteException e) {
			log.error(e.getCause());
			throw new DesktopException(ProtocolCode.SERVICEREQUESTFAILED,
					"RemoteException:" + e.getMessage());
		}

	}
}
