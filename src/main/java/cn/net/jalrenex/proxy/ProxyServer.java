/*
 * Accepts TCP connections and hands each one, as a DispatchListenedSocket task, to an executor,
 * along with a second executor for the relay threads and the Dispatch class to create per
 * connection. run loops until a shutdown method sets the flag or the listener is closed.
 * Unexpected errors pause the loop for a minute. Both shutdown methods stop the executor first and
 * close the listener last.
 */
package cn.net.jalrenex.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProxyServer implements Runnable {

    /**
     * 60 * 1000 ms, that is 60 seconds of waiting after an unexpected accept or dispatch error.
     */
    private static final int RETRY_MILLIS = 60 * 1000;

    private static Log log = LogFactory.getLog(ProxyServer.class);

    private final ExecutorService executor;

    private final ServerSocket serverSocket;

    private final Class<? extends Dispatch> classType;

    private final Executor disPatchExecutor;

    private volatile boolean ifShutDown;

    /**
     * Listens on port 22 on all local addresses, with one two-thread pool used as both executors;
     * the Dispatch class is loaded by name.
     */
    public static void main(String[] arg) throws IOException, ClassNotFoundException {

        ExecutorService executor = Executors.newFixedThreadPool(2);

        Class<Dispatch> c = (Class<Dispatch>) Class
                .forName("cn.net.jalrenex.license.app.proxy.AppDispatchHandler");
        ProxyServer s = new ProxyServer(executor, executor,
                null, 22, c);

        Thread t = new Thread(s);

        t.start();
    }

    public ProxyServer(ExecutorService executor, Executor disPatchExecutor,
                       InetAddress listenAddr, int listenPort,
                       Class<? extends Dispatch> classType) throws IOException {

        // Backlog of 100 pending connections; a null listenAddr binds all local addresses, and
        // port 0 picks a free port that getProxyLocalPort reports.
        serverSocket = new ServerSocket(listenPort, 100, listenAddr);

        this.disPatchExecutor = disPatchExecutor;
        this.executor = executor;
        this.classType = classType;
    }

    /**
     * Get serverSocket local port
     *
     * @return port
     */
    public int getProxyLocalPort() {
        return serverSocket.getLocalPort();
    }

    public ProxyServer(int listenPort, Class<? extends Dispatch> classType) throws IOException {
        // A null relay executor makes each DefaultDataProxy fall back to DefaultExecutorService,
        // one thread per direction.
        this(Executors.newCachedThreadPool(), null, null,
                listenPort, classType);
    }

    public void closeListener() {
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            GlobalLogWriter.logWriter.debug(log, e.getMessage());
        }
    }

    public boolean isShutDown() {
        if (executor.isShutdown() && serverSocket.isClosed()) {
            return true;
        }
        return false;
    }

    public void run() {

        while (!ifShutDown) {
            if (serverSocket == null || serverSocket.isClosed()) {
                break;
            }

            Socket socket = null;
            try {
                socket = serverSocket.accept();
                GlobalLogWriter.logWriter.debug(log, "accept serverSocket");
                executor.execute((new DispatchListenedSocket(disPatchExecutor,
                        socket, classType)));

            } catch (RejectedExecutionException e) {
                // The executor refused the task, for example after shutdown, so the socket just
                // accepted is closed rather than left open.
                try {
                    socket.close();
                } catch (IOException ie) {
                }
            } catch (Throwable e) {
                // After shutdown has begun, errors such as accept failing on the closed listener
                // end quietly and the loop exits; otherwise the error is logged and the loop waits
                // RETRY_MILLIS.
                if (!ifShutDown) {

                    GlobalLogWriter.logWriter.error(log, e);

                    try {

                        Thread.sleep(RETRY_MILLIS);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    /**
     * Interrupts running dispatch tasks, waits up to 10 seconds for them, then closes the listener
     * whatever the outcome.
     */
    public void shutDownNow() {
        ifShutDown = true;
        executor.shutdownNow();
        try {
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {

                GlobalLogWriter.logWriter.error(log, "terminate executor error");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            closeListener();
        }
    }

    /**
     * Lets running tasks finish for up to 60 seconds, then interrupts them and waits up to 60
     * more. Connections accepted meanwhile are rejected and closed in run, and closing the
     * listener at the end ends the loop.
     */
    public void shutDownAndAwaitTermination() {
        ifShutDown = true;

        executor.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                executor.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                    GlobalLogWriter.logWriter.error(log, "terminate executor error");
                }
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            executor.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        } finally {
            closeListener();
        }

    }
}
