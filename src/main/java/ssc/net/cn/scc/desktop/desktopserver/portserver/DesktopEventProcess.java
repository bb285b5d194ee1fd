/*
 * Handles the connect, disconnect and close-desktop events of a desktop's client connection,
 * keeping three things in step: the live connection registry in DesktopConnectionSource, the
 * desktop records in DesktopDataSource, and the status held by the manager through ManagerCaller.
 * Each public handler wraps its work in a SynchronizedDo keyed by getSynKey, so events for one
 * desktop name and number run one at a time while other desktops proceed in parallel. On connect,
 * the host user and session auth are checked against the stored desktop. Then either a new
 * connection is registered and reported, or a previous one is replaced and its socket closed. On
 * disconnect, the connection is removed only if it is still the registered one, and the desktop is
 * then either reported closed or put on a lost-connection list while its desktop still exists.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Service;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.desktopserver.caller.ManagerCaller;
import ssc.net.cn.scc.desktop.desktopserver.ws.DesktopDataSource;

public class DesktopEventProcess {
    private static Log log = LogFactory.getLog(DesktopEventProcess.class);

    /**
     * Builds the lock key "name,number,DesktopEventProcess"; for example "d1" and "3" give
     * "d1,3,DesktopEventProcess". String.valueOf turns a null name into "null". The keys live in
     * SynchronizedDo's static map shared by every user of that class.
     */
    public static String getSynKey(final String desktopName, final String number) {
        return new StringBuilder(String.valueOf(desktopName)).append(",")
                .append(number).append(",DesktopEventProcess").toString();
    }

    /**
     * Returns NEWDESKTOPCONNECTIONOK when no connection was registered for this desktop, or
     * RESERVEDESKTOPCONNECTIONOK when an earlier one was replaced. Any check failure propagates as
     * a DesktopException.
     */
    public int requestConnectionHandler(final DesktopConnectionSource connection,
            final Desktop desktop, Socket socket) throws DesktopException {
        SynchronizedDo<Integer> sync = new SynchronizedDo<Integer>() {
            @Override
            public Integer handler() throws DesktopException {
                int code;
                // Runs first so that a desktop that is not in DesktopDataSource, or has a
                // different host user or session auth, throws DESKTOPOUTOFDATE before the registry
                // or the manager is touched.
                verifySessionAuthProcess(desktop); 
                if (!verifyDesktopExistProcess(connection, desktop)) {
                    addNewDesktopConnection(connection, desktop);
                    code = ProtocolCode.NEWDESKTOPCONNECTIONOK;
                } else {
                    // verifySessionAuthProcess has already shown that the stored record exists.
                    // Its created time is copied into the incoming desktop, so a reconnect keeps
                    // the time the manager gave on the first connect.
                    desktop.setCreatedTime(DesktopDataSource.getDesktop(desktop.getDesktopName(),
                            desktop.getNumber()).getCreatedTime());
                    code = ProtocolCode.RESERVEDESKTOPCONNECTIONOK;
                }
                log.debug(new StringBuilder("current connection source size:"
                        ).append(DesktopConnectionSource.getSize()).toString());
                // Runs on both branches, so a desktop put on the lost-connection list by an
                // earlier disconnect is taken off it once a client is connected again.
                DesktopDataSource.removeLostConnectionDesktop(desktop);
                return code;
            }
        };
        return sync.synchronizedDo(getSynKey(desktop.getDesktopName(), desktop.getNumber()));
    }

    /**
     * The boolean from verifyDesktopConnectionExist is discarded. Reporting and registry cleanup
     * happen inside that call, under the same per-desktop lock as connect.
     */
    public void closeConnectionHandler(final DesktopConnectionSource connection,
            final Desktop desktop) throws DesktopException {
        SynchronizedDo<Boolean> sync = new SynchronizedDo<Boolean>() {
            @Override
            public Boolean handler() throws DesktopException {
                log.debug("closeConnectionHandler has been called.");
                return verifyDesktopConnectionExist(connection, desktop);
            }
        };
        sync.synchronizedDo(getSynKey(desktop.getDesktopName(), desktop.getNumber()));
    }

    /**
     * If no connection is registered for the desktop, this returns without any check or service
     * call. Otherwise it checks auth and calls the published closeDesktop method with the name,
     * host user and number in that order.
     */
    public void closeDesktopHandler(final Desktop desktop) throws DesktopException {
        SynchronizedDo<Boolean> sync = new SynchronizedDo<Boolean>() {
            @Override
            public Boolean handler() throws DesktopException {
                DesktopConnectionSource connectionDesktop = DesktopConnectionSource
                        .getDesktopConnection(desktop.getDesktopName(), desktop.getNumber());
                if (connectionDesktop == null) {
                    return true;
                }
                verifySessionAuthProcess(desktop);
                Service service = new Service();
                String methodNme = "closeDesktop";
                service.setMethodName(methodNme);
                List<String> params = new ArrayList<String>(3);
                params.add(desktop.getDesktopName());
                params.add(desktop.getHostUser());
                params.add(desktop.getNumber());
                service.setParams(params);
                PublishServiceAdaptor psf = new PublishServiceAdaptor();
                // The catch also takes the DesktopException thrown inside the try, so every
                // failure, whether a reflective call error, an unparsable reply or a non-OK code,
                // leaves as DESKTOPINAVAILABLE.
                try {
                    String callResponse = psf.serviceCall(service);
                    Response response = Response.toInstance(callResponse);
                    if (response == null || response.getResponseCode() != ProtocolCode.DESKTOP_REPSONSE_OK_CODE) {
                        throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE, "call listDesktop error");
                    }
                } catch (Exception e) {
                    throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE, "call listDesktop error");
                }
                return true;
            }
        };
        sync.synchronizedDo(getSynKey(desktop.getDesktopName(), desktop.getNumber()));
    }

    /**
     * Reports status "0" before registering, so if the manager call throws, no connection is
     * added. The create time in the manager's reply is then written into both the incoming desktop
     * and the stored record.
     */
    private void addNewDesktopConnection(DesktopConnectionSource connection, Desktop desktop)
            throws DesktopException {
        DesktopStatus mstatus = reportConnectionStatusProcess(desktop, "0");
        desktop.setCreatedTime(mstatus.getManagerCreateTime());
        DesktopDataSource.getDesktop(desktop.getDesktopName(), desktop.getNumber()).setCreatedTime(
                mstatus.getManagerCreateTime());
        replacePreviousConnection(null, connection);
    }

    /**
     * Compares connection times so that a close event from a connection that has already been
     * replaced does not remove its successor. For example, connection A opened at 1000 and
     * replaced by B at 2000: when A closes, the registry holds 2000, not 1000, so false is
     * returned and B stays. Returns true only when the registered connection was this one and has
     * been removed.
     */
    private boolean verifyDesktopConnectionExist(DesktopConnectionSource connection,
            Desktop desktop) throws DesktopException {
        DesktopConnectionSource connectionDesktop = DesktopConnectionSource.getDesktopConnection(
                desktop.getDesktopName(), desktop.getNumber());
        if (connectionDesktop == null) {
            log.debug(new StringBuilder(
                    "verifyDesktopConnectionExist find connectionDesktop is null from DesktopConnectionSource."
                    ).append(desktop.toXml()).toString());
            return false;
        }
        if (connectionDesktop.getConnectionTime() == connection.getConnectionTime()) {
            DesktopConnectionSource.removeConnection(connectionDesktop.getDesktopName(),
                    connectionDesktop.getNumber());
            long now = System.currentTimeMillis();
            // The duration is in milliseconds; a connection opened at 1000 and closed at 61000
            // gives "60000".
            long durationLong = now - connectionDesktop.getConnectionTime();
            desktop.setDuration(String.valueOf(durationLong));
            // If the desktop no longer exists or belongs to another user, the close is reported to
            // the manager with status "0" and the duration.
            if (!verifyDesktopNumberExist(desktop)) {
                log.debug(new StringBuilder(
                        "verifyDesktopNumberExist(desktop) is false.vnc has been closed.normal close"
                        ).append(desktop.toXml()).toString());
                reportConnectionCloseStatusProcess(desktop, durationLong, "0");
                return true;
            }
            log.debug("verifyDesktopConnectionExist, will protect vnc for some time. ");
            // Otherwise the desktop is reported with status "1" and recorded as lost at time now.
            reportConnectionStatusProcess(desktop, "1");
            DesktopDataSource.addLostConnectionDesktop(desktop, now);
            return true;
        }
        log.debug("verifyDesktopConnectionExist find connectionTime is diffrent from currrent time, it has been replaced by another same user");
        return false;
    }

    /**
     * Asks the published listDesktop method for this name and number. A failed call or an
     * unparsable response throws DESKTOPINAVAILABLE. A non-OK response code means the desktop is
     * not there, and true needs the returned desktop's host user to equal this one.
     */
    private boolean verifyDesktopNumberExist(Desktop desktop) throws DesktopException {
        Service service = new Service();
        service.setMethodName("listDesktop");
        List<String> params = new ArrayList<String>(3);
        params.add(desktop.getDesktopName());
        params.add("number");
        params.add(desktop.getNumber());
        service.setParams(params);
        PublishServiceAdaptor psf = new PublishServiceAdaptor();
        String callResponse = null;
        try {
            callResponse = psf.serviceCall(service);
        } catch (Exception e) {
            throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE, "call listDesktop error");
        }
        Response response = Response.toInstance(callResponse);
        if (response == null) {
            throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE, "call listDesktop error");
        }
        if (response.getResponseCode() != ProtocolCode.DESKTOP_REPSONSE_OK_CODE) {
            return false;
        }
        Desktop resultDesktop = Desktop.toInstance(response.getResponseInfo());
        if (resultDesktop != null && resultDesktop.getHostUser().equals(desktop.getHostUser())) {
            return true;
        }
        return false;
    }

    /**
     * Both comparisons use the stored value as the receiver of equals, so the stored host user and
     * session auth must be non-null. A null incoming value then counts as a mismatch.
     */
    private void verifySessionAuthProcess(Desktop desktop) throws DesktopException {
        String userSessionAuth = desktop.getSessionAuth();
        Desktop desktopFromdataSource = DesktopDataSource.getDesktop(desktop.getDesktopName(),
                desktop.getNumber());
        if (desktopFromdataSource == null) {
            throw new DesktopException(ProtocolCode.DESKTOPOUTOFDATE, "Desktop is not ready!");
        }
        verifySameValue(desktopFromdataSource.getHostUser(), desktop.getHostUser());
        String sessionAuth = desktopFromdataSource.getSessionAuth();
        verifySameValue(sessionAuth, userSessionAuth);
    }

    /**
     * Returns true after taking over a previous connection, or false when none exists. The
     * registry is switched to the new connection before the old socket is closed. When the old
     * connection's close event later runs, verifyDesktopConnectionExist sees the new entry and,
     * unless the two connection times are equal, leaves it.
     */
    private boolean verifyDesktopExistProcess(DesktopConnectionSource connection, Desktop desktop)
            throws DesktopException {
        DesktopConnectionSource previousConnectionDesktop = DesktopConnectionSource
                .getDesktopConnection(desktop.getDesktopName(), desktop.getNumber());
        if (previousConnectionDesktop != null) {
            verifySameValue(previousConnectionDesktop.getHostUserName(), desktop.getHostUser());
            replacePreviousConnection(previousConnectionDesktop, connection);
            try {
                if (previousConnectionDesktop.getSocket().isConnected()) {
                    previousConnectionDesktop.getSocket().close();
                }
                log.debug("verifyDesktopExistProcess find previous connection.replace previous connection with current.");
                return true;
            } catch (IOException e) {
                // By this point the registry already points at the new connection, so this
                // exception does not undo the replacement.
                throw new DesktopException(ProtocolCode.DESKTOPOUTOFDATE, new StringBuilder(
                        "can't close previous connection socket!"
                                ).append(e.getMessage()).toString());
            }
        }
        log.debug("verifyDesktopExistProcess find no previous connection.");
        return false;
    }

    /**
     * A null previous connection just adds the current one. Otherwise the current connection
     * inherits the previous create time, and the old entry is removed before the new one is added.
     */
    private void replacePreviousConnection(DesktopConnectionSource previousConnectionDesktop,
            DesktopConnectionSource currentConnectionDesktop) {
        if (previousConnectionDesktop != null) {
            currentConnectionDesktop.setCreateTime(previousConnectionDesktop.getCreateTime());
            DesktopConnectionSource.removeConnection(previousConnectionDesktop.getDesktopName(),
                    previousConnectionDesktop.getNumber());
        }
        DesktopConnectionSource.addConnection(currentConnectionDesktop);
    }

    /**
     * Throws DESKTOPOUTOFDATE on any mismatch; value1 must not be null.
     */
    private void verifySameValue(String value1, String value2) throws DesktopException {
        if (!value1.equals(value2)) {
            throw new DesktopException(ProtocolCode.DESKTOPOUTOFDATE, "Desktop is different!");
        }
    }

    /**
     * Sends the desktop's identity, app details, created time and the given status flag ("0" for a
     * new connection, "1" for a lost one) to the manager, and returns the manager's reply, which
     * addNewDesktopConnection reads for the create time.
     */
    private DesktopStatus reportConnectionStatusProcess(Desktop desktop, String status)
            throws DesktopException {
        DesktopStatus dstatus = new DesktopStatus();
        dstatus.setDesktopName(desktop.getDesktopName());
        dstatus.setHostUser(desktop.getHostUser());
        dstatus.setNumber(desktop.getNumber());
        dstatus.setStatus(status);
        dstatus.setAppName(desktop.getAppName());
        dstatus.setAppVersion(desktop.getAppVersion());
        dstatus.setManagerCreateTime(desktop.getCreatedTime());
        dstatus.setClusterName(desktop.getClusterName());
        DesktopStatus mstatus = ManagerCaller.reportDesktopStatus(dstatus);
        return mstatus;
    }

    /**
     * Like the status report but also carries the duration in milliseconds as a string. The
     * manager's reply is not used.
     */
    private void reportConnectionCloseStatusProcess(Desktop desktop, long duration, String status)
            throws DesktopException {
        DesktopStatus dstatus = new DesktopStatus();
        dstatus.setDesktopName(desktop.getDesktopName());
        dstatus.setHostUser(desktop.getHostUser());
        dstatus.setNumber(desktop.getNumber());
        dstatus.setStatus(status);
        dstatus.setManagerCreateTime(desktop.getCreatedTime());
        dstatus.setDuration(String.valueOf(duration));
        dstatus.setAppName(desktop.getAppName());
        dstatus.setAppVersion(desktop.getAppVersion());
        dstatus.setClusterName(desktop.getClusterName());
        ManagerCaller.reportDesktopCloseStatus(dstatus);
    }
}
