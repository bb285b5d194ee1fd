/*
 * Calls the remote Managerservice through an Axis2 RPC client, sending the XML from the request
 * wrapper and returning the XML text it gets back in a response wrapper.
 */
package ssc.net.cn.scc.desktop.desktopserver.caller;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.rpc.client.RPCServiceClient;

/**
 * 管理端web服务"Managerservice"(manager.ws.PublishService)的Axis2客户端
 */
public class ManagerserviceStub {
	/**
	 * Each operation's QName is built from this namespace, so it must match the namespace the
	 * service is published under.
	 */
	private static final String NAMESPACE = "http://ws.manager.desktop.scc.cn.net.ssc";
	/**
	 * One client is shared by every call on this stub, and its target endpoint is set once in the
	 * constructor.
	 */
	private final RPCServiceClient client;

	public ManagerserviceStub(String targetEndpoint) throws AxisFault {
		client = new RPCServiceClient();
		client.getOptions().setTo(new EndpointReference(targetEndpoint));
	}

	private String call(String operation, String xml) throws RemoteException {
		try {
			// Sends the XML as the only argument and asks for a single String result.
			Object[] result = client.invokeBlocking(new QName(NAMESPACE, operation), new Object[] { xml },
					new Class[] { String.class });
			// The first element of the result array is the return value; it is cast to String.
			return (String) result[0];
		} finally {
			// The transport is cleaned up after every call, whether it succeeds or fails, so the
			// shared client can send the next request.
			client.cleanupTransport();
		}
	}

	public UpdateDesktopHappenedResponse updateDesktopHappened(UpdateDesktopHappened request) throws RemoteException {
		// The enclosing class can read the wrapper's private field directly; a null XML value is
		// passed on as it is.
		return new UpdateDesktopHappenedResponse(call("updateDesktopHappened", request.desktopStatusListXml));
	}

	public CloseDesktopHappenedResponse closeDesktopHappened(CloseDesktopHappened request) throws RemoteException {
		return new CloseDesktopHappenedResponse(call("closeDesktopHappened", request.desktopStatusListXml));
	}

	public static class UpdateDesktopHappened {
		private String desktopStatusListXml;

		public void setDesktopStatusListXml(String desktopStatusListXml) {
			this.desktopStatusListXml = desktopStatusListXml;
		}
	}

	public static class CloseDesktopHappened {
		private String desktopStatusListXml;

		public void setDesktopStatusListXml(String desktopStatusListXml) {
			this.desktopStatusListXml = desktopStatusListXml;
		}
	}

	public static class UpdateDesktopHappenedResponse {
		/**
		 * Holds the raw XML text returned by the service, which this class does not parse.
		 */
		private final String _return;

		UpdateDesktopHappenedResponse(String _return) {
			this._return = _return;
		}

		public String get_return() {
			return _return;
		}
	}

	public static class CloseDesktopHappenedResponse {
		private final String _return;

		CloseDesktopHappenedResponse(String _return) {
			this._return = _return;
		}

		public String get_return() {
			return _return;
		}
	}
}
