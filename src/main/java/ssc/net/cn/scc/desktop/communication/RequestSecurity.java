/*
 * Runs the key exchange on a socket owned by the caller. requestPublicKey fetches the server's
 * public key. requestSessionKey or requestSessionKeyWithDeskKey then sends a DES key encrypted
 * with that public key and returns the key once the server accepts it. Each exchange is a
 * ResponseAwaitCallable run on the executor, and await bounds it to timeout seconds.
 */
package ssc.net.cn.scc.desktop.communication;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;

/**
 * <b>请求安全</b>
 */
public class RequestSecurity {
	/**
	 * 秒读取等待
	 */
	private int timeout; // 等待时间
	/**
	 * 套接字连接
	 */
	private final Socket socket; // 套接字

	private final ExecutorService executor;

	/**
	 * 请求安全
	 * 
	 * @param timeout
	 * @param socket
	 * @param executor
	 */
	public RequestSecurity(int timeout, Socket socket, ExecutorService executor) {
		this.timeout = timeout;
		this.socket = socket;
		if (executor == null) {
			// When no executor is given, one daemon worker thread is created, so a pending read
			// does not keep the JVM alive.
			this.executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			});
		} else {
			this.executor = executor;
		}
	}

	/**
	 * 请求公钥
	 * 
	 * @return
	 * @throws Exception
	 */
	public String requestPublicKey() throws Exception {
		Request request = new Request();
		request.setRequestCode(ProtocolCode.REQUESTPUBLICKEY);
		ResponseAwaitCallable rac = new ResponseAwaitCallable(socket, request);
		Response response = await(rac);
		// A missing response, or any code other than PUBLICKEYOK, gives null. The key arrives
		// hex-encoded and is decoded back to text.
		if (response != null && response.getResponseCode() == ProtocolCode.PUBLICKEYOK) {
			String publicKeyHexString = response.getResponseInfo();
			String publicKey = SecuritySupport
					.getKeyFromHexString(publicKeyHexString);
			return publicKey;
		}
		return null;
	}

	/**
	 * publicKey must be non-null, because encrytWithPublicKey throws otherwise. Returns the plain
	 * DES key the server has just registered, or null if the server answered anything but
	 * REGISTERSESSIONKEYOK.
	 */
	public String requestSessionKey(String publicKey) throws Exception {
		/**
		 * 产生des 秘钥
		 */
		String desKey = SecuritySupport.createRandomeDesKey();
		String encrytDesKey = SecuritySupport.encrytWithPublicKey(publicKey,
				desKey);

		Request sessionkeyRequest = new Request();
		sessionkeyRequest.setRequestCode(ProtocolCode.REGISTERSESSIONKEYWITHPUBLICKEY);
		sessionkeyRequest.setRequestInfo(encrytDesKey);
		ResponseAwaitCallable rac = new ResponseAwaitCallable(socket,
				sessionkeyRequest);
		Response response = await(rac);
		if (response != null && response.getResponseCode() == ProtocolCode.REGISTERSESSIONKEYOK) {
			return desKey;
		}
		return null;
	}

	/**
	 * Performs the same exchange as requestSessionKey but registers a desKey chosen by the caller
	 * instead of a random one.
	 */
	public String requestSessionKeyWithDeskKey(String publicKey, String desKey)
			throws Exception {
		String encrytDesKey = SecuritySupport.encrytWithPublicKey(publicKey,
				desKey);

		Request sessionkeyRequest = new Request();
		sessionkeyRequest.setRequestCode(ProtocolCode.REGISTERSESSIONKEYWITHPUBLICKEY);
		sessionkeyRequest.setRequestInfo(encrytDesKey);
		ResponseAwaitCallable rac = new ResponseAwaitCallable(socket,
				sessionkeyRequest);
		Response response = await(rac);
		if (response != null && response.getResponseCode() == ProtocolCode.REGISTERSESSIONKEYOK) {
			return desKey;
		}
		return null;
	}

	/**
	 * 等待回应,超时则关闭套接字以结束读取任务
	 */
	private Response await(ResponseAwaitCallable rac) throws Exception {
		try {
			// On timeout, cancel closes the socket, which ends the blocked read in the worker, and
			// the TimeoutException is rethrown. After that, the shared socket can no longer be
			// used by later calls on this object.
			return executor.submit(rac).get(timeout, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			rac.cancel();
			throw e;
		}
	}

}
