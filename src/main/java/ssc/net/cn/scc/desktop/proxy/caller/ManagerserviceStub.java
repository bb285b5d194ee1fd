/*
 * Calls the remote acquireDesktop operation over Axis2 RPC: the request's XML string is sent as
 * the only argument, and the first returned value is wrapped as the response string. One client is
 * built per stub, pointed at the given endpoint, and reused for every call.
 */
package ssc.net.cn.scc.desktop.proxy.caller;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.rpc.client.RPCServiceClient;

/**
 * 管理端web服务"Managerservice"(manager.ws.PublishService)的Axis2客户端
 */
public class ManagerserviceStub {
	private static final String NAMESPACE = "http://ws.manager.desktop.scc.cn.net.ssc";
	private final RPCServiceClient client;

	public ManagerserviceStub(String targetEndpoint) throws AxisFault {
		client = new RPCServiceClient();
		client.getOptions().setTo(new EndpointReference(targetEndpoint));
	}

	public AcquireDesktopResponse acquireDesktop(AcquireDesktop request) throws RemoteException {
		try {
			// The operation name is qualified with NAMESPACE, and String.class tells Axis2 how to
			// read the reply.
			Object[] result = client.invokeBlocking(new QName(NAMESPACE, "acquireDesktop"),
					new Object[] { request.desktopXml }, new Class[] { String.class });
			return new AcquireDesktopResponse((String) result[0]);
		} finally {
			// Runs even when the call throws, so each call releases the transport of the stub's
			// shared client.
			client.cleanupTransport();
		}
	}

	public static class AcquireDesktop {
		private String desktopXml;

		public void setDesktopXml(String desktopXml) {
			this.desktopXml = desktopXml;
		}
	}

	public static class AcquireDesktopResponse {
		private final String _return;

		AcquireDesktopResponse(String _return) {
			this._return = _return;
		}

		public String get_return() {
			return _return;
		}
	}
}
