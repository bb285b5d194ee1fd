/*
 * Checks that protocol beans become single-line XML and read back with nested beans, null and
 * empty values handled. It also checks that an encrypted line written by ResponseWrite reads back
 * through RequestRead with the same session key. The last test covers key exchange against a peer
 * that never answers and one that closes at once.
 */
package ssc.net.cn.scc.desktop.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Service;

/**
 * 协议bean的单行XML,以及加密的请求/响应行
 */
public class ProtocolTest {

	@Test
	public void requestCarriesNestedServiceOnOneLine() {
		Service service = new Service();
		service.setMethodName("startDesktop");
		// The null parameter must read back as an empty string, not null.
		service.setParams(Arrays.asList("ws1", null, "5"));
		Request request = new Request();
		request.setRequestCode(1100);
		request.setRequestInfo(service.toXml());
		String xml = request.toXml();
		// The request, including the Service XML nested inside it, must stay on one line, because
		// the protocol is read one line at a time.
		assertFalse(xml.contains("\n"));
		Request read = Request.toInstance(xml);
		assertEquals(1100, read.getRequestCode());
		Service readService = Service.toInstance(read.getRequestInfo());
		assertEquals("startDesktop", readService.getMethodName());
		assertEquals(Arrays.asList("ws1", "", "5"), readService.getParams());
	}

	@Test
	public void serviceWithoutParamsReadsBackEmpty() {
		Service service = new Service();
		service.setMethodName("listAllDesktopConfig");
		// With no parameters set, the list reads back empty rather than null.
		assertTrue(Service.toInstance(service.toXml()).getParams().isEmpty());
	}

	@Test
	public void nullFieldIsLeftOutAndReadsBackNull() {
		DesktopStatus status = new DesktopStatus();
		status.setDesktopName("ws1");
		// A null field is left out of the XML entirely and reads back as null.
		assertFalse(status.toXml().contains("managerCreateTime"));
		assertNull(DesktopStatus.toInstance(status.toXml()).getManagerCreateTime());
		// A Response without a Desktop element yields null from Desktop.toInstance.
		assertNull(Desktop.toInstance("<Response><responseCode>2014</responseCode></Response>"));
	}

	@Test
	public void beanIsFoundInsideAWholeResponse() {
		Desktop desktop = new Desktop();
		desktop.setDesktopName("ws1");
		desktop.setNumber("3");
		Response response = new Response();
		response.setResponseCode(2100);
		response.setResponseInfo(desktop.toXml());
		String xml = response.toXml();
		assertEquals(2100, Response.toInstance(xml).getResponseCode());
		// Desktop.toInstance finds the Desktop nested inside a whole Response.
		assertEquals("3", Desktop.toInstance(xml).getNumber());
	}

	@Test
	public void encryptedLineReadsBackWithTheSessionKey() throws Exception {
		String key = SecuritySupport.createRandomeDesKey();
		// The random session key is 8 characters, which is the DES key size.
		assertEquals(8, key.length());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ResponseWrite(out, key).write("<Response><responseInfo>桌面</responseInfo></Response>");
		String line = new String(out.toByteArray(), "UTF-8");
		// The written line is upper-case hex ending in a newline, even for non-ASCII content.
		assertTrue(line.matches("[0-9A-F]+\n"));
		// The line ResponseWrite produced must decode through RequestRead with the same key, so
		// both directions share one line format.
		String read = new RequestRead(new ByteArrayInputStream(out.toByteArray()), key).read();
		assertEquals("<Response><responseInfo>桌面</responseInfo></Response>", read);
	}

	@Test
	public void keyExchangeWithASilentOrClosedPeerEnds() throws Exception {
		try (ServerSocket server = new ServerSocket(0);
				Socket socket = new Socket("127.0.0.1", server.getLocalPort());
				Socket peer = server.accept()) {
			try {
				// With a 1 s timeout and a peer that never answers, the exchange throws
				// TimeoutException and closes the socket.
				new RequestSecurity(1, socket, null).requestPublicKey();
				throw new AssertionError("no timeout");
			} catch (TimeoutException e) {
				assertTrue(socket.isClosed());
			}
		}
		try (ServerSocket server = new ServerSocket(0);
				Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
			// When the peer closes immediately, the exchange returns null instead of throwing.
			server.accept().close();
			assertNull(new RequestSecurity(5, socket, null).requestPublicKey());
		}
	}
}
