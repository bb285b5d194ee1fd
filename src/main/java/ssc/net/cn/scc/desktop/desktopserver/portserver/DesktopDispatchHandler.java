/*
 * Handles one client socket. beforeDispatch reads requests through whichProcess, which allows an
 * optional key exchange first (public key request, then registering a session key decrypted with
 * the private key). The exchange then ends on a desktop-connection, direct-connection, service or
 * close request. Instance fields carry state between calls: userSessionDesKey is used for every
 * later read and write, and desktop, connection and dcvalidate are set by the verification methods
 * for getRemoteConnectInfo and afterDispatch. Connection requests keep the socket open, while
 * service requests, close requests and any failure end with the socket closed.
 */
package ssc.net.cn.scc.desktop.desktopserver.portserver;

import cn.net.jalrenex.proxy.ConnectionInfo;
import cn.net.jalrenex.proxy.Dispatch;
import cn.net.jalrenex.proxy.ValidateConnection;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.SecuritySupport;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.Request;
import ssc.net.cn.scc.desktop.communication.beans.Response;
import ssc.net.cn.scc.desktop.communication.beans.Service;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.desktopserver.ws.DesktopDataSource;

/**
 * 桌面服务
 */
public class DesktopDispatchHandler implements Dispatch {

    private static Log log = LogFactory.getLog(DesktopDispatchHandler.class);

    private String userSessionDesKey;

    private Desktop desktop;

    private DesktopConnectionSource connection;

    private ValidateConnection dcvalidate;

    /**
     * 业务处理完成后调用接口
     */
    @Override
    public void afterDispatch(Socket socket) {
        // The close handler runs only when both desktop and connection are set; connection is
        // assigned only by doConnectionVerificationProcess, and failures here are only logged.
        if (desktop != null) {
            if (connection != null) {
                DesktopEventProcess de = new DesktopEventProcess();
                try {
                    de.closeConnectionHandler(connection, desktop);
                } catch (DesktopException e) {
                    log.error("closeConnectionHandler error :" + e.getCode() + "." + e.getMessage());
                }

            }
        }
    }

    /**
     * 业务处理之前调用接口
     */
    @Override
    public void beforeDispatch(Socket socket) {
        try {
            // false means the request was fully answered (service or close), so the socket is
            // closed here; true leaves it open for the remote connection.
            boolean ifContinue = whichProcess(socket);
            if (!ifContinue) {
                ServiceDelegator.close(socket);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            // Any failure is reported to the client before closing, including a null request, an
            // unknown code or invalid desktop parameters. A DesktopException keeps its own code,
            // other exceptions become SERVICEREQUESTFAILED, and the message goes in responseInfo.
            Response response = new Response();
            if (e instanceof DesktopException) {
                response.setResponseCode(((DesktopException) e).getCode());
            } else {
                response.setResponseCode(ProtocolCode.SERVICEREQUESTFAILED);
            }

            response.setResponseInfo(e.getMessage());
            try {
                // Uses the session key if one was registered before the failure, else null; a
                // write failure is only logged, so the socket is still closed.
                ServiceDelegator.writeResponse(socket, response, userSessionDesKey);
            } catch (Exception e1) {
                log.error(e1.getMessage());
            }
            ServiceDelegator.close(socket);
        }
    }

    public boolean whichProcess(Socket socket) throws Exception {
        // Until a session key is registered userSessionDesKey is null, so the first requests are
        // read with no key.
        Request request = ServiceDelegator.getClientRequest(socket, userSessionDesKey);
        if (request == null) {
            throw new Exception("Not right request,auto shutdown.");
        }
        switch (request.getRequestCode()) {
        // Key-exchange steps recurse to read the next request on the same socket and ignore the
        // boolean result. Public key, then session key, then desktop connection takes three reads
        // and returns true.
        case ProtocolCode.REQUESTPUBLICKEY:
            this.doPublicKeyProcess(socket, request);
            return this.whichProcess(socket);
        case ProtocolCode.REGISTERSESSIONKEYWITHPUBLICKEY:
            this.doDesKeyRegisterProcess(socket, request);
            return this.whichProcess(socket);
        case ProtocolCode.REQUESTDESKTOPCONNECTION:
            this.doConnectionVerificationProcess(socket, request);
            return true;
        case ProtocolCode.REQUESTDIRECTDESKTOPCONNECTION:
            this.doDirectConnectionVerificationProcess(socket, request);
            return true;
        case ProtocolCode.REQUESTDESKTOPSERVICE:
            this.doServiceProcess(socket, request);
            return false;
        case ProtocolCode.REQUESTDESKTOPCLOSESERVICE:
            this.doConnectionCloseProcess(socket, request);
            return false;
        default:
            throw new Exception("Not right request,auto shutdown.");
        }
    }

    

    public boolean doConnectionCloseProcess(Socket socket, Request request) throws Exception {
        if (request.getRequestCode() != ProtocolCode.REQUESTDESKTOPCLOSESERVICE) {
            throw new Exception("Not right doConnectionCloseProcess code");
        }
        // Unlike the connection paths, this also requires a non-blank desktop IP before
        // closeDesktopHandler runs.
        this.desktop = Desktop.toInstance(request.getRequestInfo());
        if (desktop == null || desktop.getDesktopName().trim().equals("") || desktop.getNumber().trim().equals("")
                || desktop.getDesktopIp().trim().equals("")) {
            throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE, "desktop parameters is invalid!");
        }
        Response response = new Response();
        DesktopEventProcess de = new DesktopEventProcess();
        de.closeDesktopHandler(desktop);
        response.setResponseCode(ProtocolCode.DESKTOP_REPSONSE_OK_CODE);
        ServiceDelegator.writeResponse(socket, response, userSessionDesKey);
        return true;
    }

    public boolean doServiceProcess(Socket socket, Request request) throws Exception {
        log.debug("doServiceProcess:" + request.toXml());
        if (request.getRequestCode() != ProtocolCode.REQUESTDESKTOPSERVICE) {
            throw new Exception("Not right doServiceProcess code");
        }
        Service service = Service.toInstance(request.getRequestInfo());
        PublishServiceAdaptor psf = new PublishServiceAdaptor();
        String callResponse = psf.serviceCall(service);
        ServiceDelegator.writeResponse(socket, callResponse, userSessionDesKey);
        return true;
    }

    public boolean doDesKeyRegisterProcess(Socket socket, Request sessionKeyRequest) throws Exception {
        if (sessionKeyRequest.getRequestCode() != ProtocolCode.REGISTERSESSIONKEYWITHPUBLICKEY) {
            throw new Exception("Not right doDesKeyRegisterProcess code");
        }
        // With encryption disabled the client gets PUBLICKEYUNSUPPORT and no session key is
        // stored.
        if (!GlobalEnvironment.enableEncryt) {
            Response response = new Response();
            response.setResponseCode(ProtocolCode.PUBLICKEYUNSUPPORT);
            ServiceDelegator.writeResponse(socket, response, null);
            return false;
        }
        // The decrypted request info replaces userSessionDesKey, which every later read and write
        // uses; this reply and all key-exchange replies are written with no key.
        String confidentialString = sessionKeyRequest.getRequestInfo();
        // 解密
        userSessionDesKey = SecuritySupport.decryptWithPrivateKey(KeyManager.getPrivateKey(), confidentialString);
        Response response = new Response();
        response.setResponseCode(ProtocolCode.REGISTERSESSIONKEYOK);
        ServiceDelegator.writeResponse(socket, response, null);
        return true;
    }

    public boolean doPublicKeyProcess(Socket socket, Request request) throws Exception {
        if (request.getRequestCode() != ProtocolCode.REQUESTPUBLICKEY) {
            throw new Exception("Not right doPublicKeyProcess code");
        }
        Response response = new Response();
        if (!GlobalEnvironment.enableEncryt) {
            response.setResponseCode(ProtocolCode.PUBLICKEYUNSUPPORT);
            ServiceDelegator.writeResponse(socket, response, null);
            return false;
        }
        String publicKey = SecuritySupport.getKeyToHexString(KeyManager.getPublicKey());
        if (publicKey == null) {
            response.setResponseCode(ProtocolCode.PUBLICKEYUNSUPPORT);
            ServiceDelegator.writeResponse(socket, response, null);
            return false;
        }
        // Get public key
        response.setResponseCode(ProtocolCode.PUBLICKEYOK);
        response.setResponseInfo(publicKey);
        ServiceDelegator.writeResponse(socket, response, null);
        return true;
    }

    public boolean doConnectionVerificationProcess(Socket socket, Request request) throws DesktopException, Exception {
        if (request.getRequestCode() != ProtocolCode.REQUESTDESKTOPCONNECTION) {
            throw new Exception("Not right doPublicKeyProcess code");
        }
        this.desktop = Desktop.toInstance(request.getRequestInfo());
        if (desktop == null || desktop.getDesktopName().trim().equals("") || desktop.getNumber().trim().equals("")) {
            throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE, "desktop parameters is invalid!");
        }
        // The source captures the client socket and the current time; it is not added to the
        // static registry here.
        this.connection = new DesktopConnectionSource(desktop.getDesktopName(), desktop.getHostUser(),
                desktop.getNumber(), System.currentTimeMillis(), socket);
        // The validator receives the session key as it stands now; a later change to
        // userSessionDesKey does not reach it.
        this.dcvalidate = new DesktopConnectionValidate(connection, desktop, this.userSessionDesKey);
        return true;
    }

    public boolean doDirectConnectionVerificationProcess(Socket socket, Request request) throws DesktopException,
            Exception {
        if (request.getRequestCode() != ProtocolCode.REQUESTDIRECTDESKTOPCONNECTION) {
            throw new Exception("Not right doPublicKeyProcess code");
        }

        this.desktop = Desktop.toInstance(request.getRequestInfo());
        if (desktop == null || desktop.getDesktopName().trim().equals("") || desktop.getNumber().trim().equals("")) {
            throw new DesktopException(ProtocolCode.PARAMETER_ERROR_CODE, "desktop parameters is invalid!");
        }
        // The direct path requires the desktop to be recorded in DesktopDataSource already, with
        // the same host user; otherwise it fails with DESKTOPOUTOFDATE.
        Desktop running = DesktopDataSource.getDesktop(desktop.getDesktopName(), desktop.getNumber());
        if (running == null || !running.getHostUser().equals(desktop.getHostUser())) {
            throw new DesktopException(ProtocolCode.DESKTOPOUTOFDATE, "Desktop is different!");
        }
        this.dcvalidate = new ValidateConnection() {

            @Override
            public void validate(Socket connectionSocket) throws Exception {
                Response response = new Response();
                response.setResponseCode(ProtocolCode.DESKTOPCONNECTIONOPEN);
                ServiceDelegator.writeResponse(socket, response, userSessionDesKey);
            }

            @Override
            public String getConnectionSessionDesKey() {
                return null;
            }
        };
        return true;
    }

    /**
     * 获得远程链接信息
     */
    @Override
    public ConnectionInfo getRemoteConnectInfo() {
        // Needs desktop set by a verification method; the address comes from the published desktop
        // config's "address" entry, the port from the DesktopDataSource record.
        String desktopIp = new PublishServiceAdaptor().getDesktopConfig(desktop.getDesktopName()).getDesktop()
                .get("address");
        String portStr = DesktopDataSource.getDesktop(desktop.getDesktopName(), desktop.getNumber()).getPort();
        // Integer.valueOf turns "5901" into 5901 and throws NumberFormatException for a
        // non-numeric port.
        int port = Integer.valueOf(portStr);
        log.debug("getRemoteConnectInfo : " + desktopIp + "@" + port);
        ConnectionInfo ci = new ConnectionInfo();
        ci.setRemoteAddr(desktopIp);
        ci.setRemotePort(port);
        // Hands over the validator built by the verification path and the session key, which is
        // null if none was registered.
        ci.setValidate(dcvalidate);
        ci.setLocalDesKey(userSessionDesKey);
        return ci;
    }
}
