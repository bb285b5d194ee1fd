/*
 * Relays bytes in both directions between a local socket and its remote peer, optionally through
 * DES cipher streams on either side. init opens the remote socket, wraps the streams and sends any
 * local bytes read beforehand. startDataProxy then runs one copy task per direction and returns
 * when either task ends, closing both sockets so the other task stops too.
 */
package cn.net.jalrenex.proxy;

import cn.net.jalrenex.scc.system.util.security.des.DesStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认的双向数据传输实现类 localInput->remoteOutput remoteInput->local Output
 */
public class DefaultDataProxy implements DataProxy {

	private static Log log = LogFactory.getLog(DefaultDataProxy.class);

	// 本地inputStream
	private InputStream localInputStream;

	private OutputStream localOutputStream;

	// 远程inputStream
	private InputStream remoteInputStream;

	private OutputStream remoteOutputStream;

	private final ProxySocket proxySocket;

	// 本地到远程数据的加密key
	private String localDesKey;

	// 远端到本地的数据加密key
	private String remoteDesKey;

	// 发送和接收数据缓存大小
	private int bufferSize = 1024;

	// 根据executor启动两个线程分别进行两个方向的数据传输
	private Executor executor;

	public static DefaultDataProxy getDefaultDataProxy(ProxySocket proxySocket, Executor executor) {

		return new DefaultDataProxy(proxySocket, executor);
	}

	private DefaultDataProxy(ProxySocket proxySocket, Executor executor) {
		this.proxySocket = proxySocket;
		this.executor = executor;
	}

	public void startDataProxy() throws IOException {
		init();
		try {
			// The completion service lets take() return as soon as either direction finishes;
			// Boolean.TRUE is only a marker result.
			ExecutorCompletionService ec = new ExecutorCompletionService(executor);
			ec.submit(localInputToRemoteOutput(), Boolean.TRUE);
			ec.submit(RemoteInputToLocalOutput(), Boolean.TRUE);

			// 等待其中一个线程结束
			ec.take();
			GlobalLogWriter.logWriter.debug(log, "DataProxy executor quit");
		} catch (InterruptedException e) {
			log.debug("startDataProxy() was interrupted.");
		} finally {
			// Closing both sockets makes the remaining task's blocked read fail, which ends it;
			// its own finally calls closeSocket again, and that call skips sockets already closed.
			proxySocket.closeSocket();
		}
	}

	/**
	 * Assigns the four streams the copy tasks use, so it must run before they are submitted.
	 */
	public void init() throws IOException {
		if (executor == null) {
			// With this executor the second submit blocks until the remote-to-local task ends,
			// before take() is reached.
			executor = new DefaultExecutorService();
		}

		proxySocket.openRemoteSocket();
		localInputStream = new BufferedInputStream(proxySocket.getLocalSocket().getInputStream());
		localOutputStream = proxySocket.getLocalSocket().getOutputStream();
		remoteInputStream = new BufferedInputStream(proxySocket.getRemoteSocket().getInputStream());
		remoteOutputStream = proxySocket.getRemoteSocket().getOutputStream();

		localDesKey = proxySocket.getLocalDesKey();
		remoteDesKey = proxySocket.getRemoteDesKey();

		// A key wraps both streams of its side, so each peer exchanges ciphertext under its own
		// key; bytes are decrypted on read and re-encrypted under the other side's key on write.
		// Cipher setup failures surface as IOException.
		if (localDesKey != null) {
			try {
				DesStream desStream = new DesStream(localDesKey.getBytes("UTF-8"));
				localInputStream = desStream.getCipherInputStream(localInputStream);
				localOutputStream = desStream.getCipherOutputStream(localOutputStream);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		if (remoteDesKey != null) {
			try {
				DesStream desStream = new DesStream(remoteDesKey.getBytes("UTF-8"));
				remoteInputStream = desStream.getCipherInputStream(remoteInputStream);
				remoteOutputStream = desStream.getCipherOutputStream(remoteOutputStream);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}

		// 将localByteBuffer写入remoteOutputStream
		BytesBuffer localBytesBuffer = proxySocket.getLocalByteBuffer();
		// These bytes go out first, through the remote cipher stream when one is set, before
		// either copy task starts.
		if (localBytesBuffer != null && localBytesBuffer.getLength() > 0) {
			remoteOutputStream.write(localBytesBuffer.getBufferBytes(), 0, localBytesBuffer.getLength());
		}
	}

	// 本地输入,远程输出
	public Runnable localInputToRemoteOutput() {
		return new Runnable() {
			public void run() {
				try {
					byte[] buf = new byte[bufferSize];
					int bytesRead;
					// Copies until the local side reaches end of stream (read returns -1) or the
					// thread is interrupted, then flushes whatever is still buffered.
					while (!Thread.currentThread().isInterrupted()
								&& (bytesRead = localInputStream.read(buf)) >= 0) {
						remoteOutputStream.write(buf, 0, bytesRead);
					}

					remoteOutputStream.flush();
				} catch (IOException e) { // ignore
				} catch (Exception e) {
					GlobalLogWriter.logWriter.debug(log, e.getMessage());
				} finally {
					proxySocket.closeSocket();
				}
			}
		};
	}

	// 远程至本地
	public Runnable RemoteInputToLocalOutput() {
		return new Runnable() {
			public void run() {
				try {
					byte[] buf = new byte[bufferSize];
					int bytesRead;
					while (!Thread.currentThread().isInterrupted()
								&& (bytesRead = remoteInputStream.read(buf)) >= 0) {
						localOutputStream.write(buf, 0, bytesRead);
					}

					localOutputStream.flush();
				} catch (IOException e) { // ignore
				} finally {
					proxySocket.closeSocket();
				}
			}
		};
	}

}
