/*
 * Manages remote desktop sessions for users of clustered workstations: acquiring, starting,
 * monitoring and closing them, with session state kept in database use-status rows. acquireDesktop
 * first tries to resume a matching session the user already holds, then checks the per-user
 * concurrency limit, picks a lightly loaded workstation, claims a free session number on it and
 * asks that workstation through DesktopCaller to start the desktop. A static counter map of
 * in-flight acquisitions is shared by all instances, so requests that are still starting count
 * toward the limit. The connection callbacks (begin, update, close) run under the same
 * cluster/user/app/version key as the limit check.
 */
package ssc.net.cn.scc.desktop.manager.core;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ssc.net.cn.scc.desktop.communication.DesktopException;
import ssc.net.cn.scc.desktop.communication.beans.Desktop;
import ssc.net.cn.scc.desktop.communication.beans.DesktopStatus;
import ssc.net.cn.scc.desktop.communication.beans.Server;
import ssc.net.cn.scc.desktop.communication.ProtocolCode;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseStatus;
import ssc.net.cn.scc.desktop.db.beans.GlobalDesktopStatus;
import ssc.net.cn.scc.desktop.db.beans.UserAppRight;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseHistoryDao;
import ssc.net.cn.scc.desktop.db.dao.DesktopUseStatusDao;
import ssc.net.cn.scc.desktop.db.dao.UserAppRightDao;
import ssc.net.cn.scc.desktop.db.dao.WorkstationInfoDao;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;
import ssc.net.cn.scc.desktop.manager.LogWriter;
import ssc.net.cn.scc.desktop.manager.caller.DesktopCaller;
import ssc.net.cn.scc.desktop.manager.ws.GlobalEnvironment;

public class DesktopCoreAuto implements DesktopCore {
    private static Log log = LogFactory.getLog(DesktopCoreAuto.class);
    /**
     * In-flight acquisition counts keyed by getTmpDesktopKey. checkAndApplyDesktop increments a
     * count after its limit check, and acquireDesktop's finally block decrements it, so a count
     * covers requests between those two points. Entries are set back to zero rather than removed.
     */
    private static Map<String,Integer> tmpDesktopMap = new ConcurrentHashMap<String,Integer>();

    /**
     * Joins cluster, host user, app name and version with "|", e.g. "c1|u1|app|1.0"; a null
     * cluster becomes "null" through String.valueOf.
     */
    private static String getTmpDesktopKey(Desktop desktop){
        String key=new StringBuilder(String.valueOf(desktop.getClusterName()))
            .append("|").append(desktop.getHostUser())
            .append("|").append(desktop.getAppName())
            .append("|").append(desktop.getAppVersion()).toString();
        return key;
    }
    /**
     * Read-increment-write under the class lock, so concurrent acquisitions for the same key do
     * not lose an increment; a missing key starts at zero, so the first call stores 1.
     */
    private static synchronized void addTmpDesktop(Desktop desktop){
        String key = getTmpDesktopKey(desktop);
        Integer count = tmpDesktopMap.get(key);
        if(count==null){
            count = 0;
        }
        tmpDesktopMap.put(key,++count);
        LogWriter.debug(log,"addTmpDesktop, current count:"+count);
    }
    /**
     * Decrements only a positive count, so the value never goes negative; an absent key stays
     * absent and the log shows null.
     */
    private static synchronized void rmTmpDesktop(Desktop desktop){
        String key = getTmpDesktopKey(desktop);
        Integer count = tmpDesktopMap.get(key);
        if(count!=null && count>0){
            tmpDesktopMap.put(key,--count);
        }
        LogWriter.debug(log,"rmTmpDesktop, current count:"+count);
    }
    /**
     * Not synchronized; returns 0 for an absent key, otherwise the count read from the map a
     * second time.
     */
    private static int getTmpDesktopTotalCount(Desktop desktop){
        String key=getTmpDesktopKey(desktop);
        Integer count = tmpDesktopMap.get(key);
        if(count==null){
            return 0;
        }
        return tmpDesktopMap.get(key).intValue();
    }
    public void setGlobalEnvironment(GlobalEnvironment globalEnvironment){

    }
    /**
     * 由cluster名称、用户名称、应用名称、应用版本组成
     */
    public static String getConcurrentUserKey(String clusterName,String userName,String appName,String appVersion){
        // Uses commas, unlike getTmpDesktopKey, e.g. ("c1","u1","app","1.0") gives
        // "c1,u1,app,1.0". This key is passed to synchronizedDo by checkAndApplyDesktop and by the
        // three connection callbacks, so all of them use one key for the same user and app.
        String key = new StringBuilder(String.valueOf(clusterName))
                .append(",").append(userName)
                .append(",").append(appName)
                .append(",").append(appVersion).toString();
        return key;
    }
    public void closeDesktop(String desktopName, String hostUserName, String number) throws DesktopException {
        // The workstation record must exist; otherwise DESKTOPINAVAILABLE is thrown before
        // anything changes.
        WorkstationInfoDao wid=new WorkstationInfoDao();
        WorkstationInfo wi = wid.getWorkStationInfo(desktopName);
        if(wi==null){
            throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE,"No this desktop");
        }

        DesktopCaller dc=new DesktopCaller(wi.getWsIp(),wi.getWsPort(),Boolean.valueOf(wi.getWsSecurity()));
        try {
            // The use-status row is moved to history with NORMAL status before the remote close is
            // attempted, so the slot is freed in the database even if the workstation cannot be
            // reached; a database failure aborts before any remote call.
            deleteUseStatusAndAddHistory(desktopName, number,GlobalDesktopStatus.NORMAL_STATUS_CODE, new Date());
        }catch (DbDaoException e1){
            throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE, e1.getMessage());
        }
        // Remote close failures are only logged; the caller sees success once the database step
        // has succeeded.
        try {
            dc.closeDesktop(desktopName, hostUserName, number);
        }catch(Exception e){
            LogWriter.error(log,"closeDesktop error:"+e.getCause()+"."+e.getMessage());
        }
    }

    /**
     * Copies the workstation's IP and port (as a string) onto the desktop and returns the same
     * object; an unknown desktop name raises DESKTOPINAVAILABLE.
     */
    private Desktop setDesktopAddressAndPort(Desktop desktop) throws DesktopException {
        WorkstationInfoDao wid=new WorkstationInfoDao();
        WorkstationInfo wi =wid.getWorkStationInfo(desktop.getDesktopName());
        if(wi!=null) {
            desktop.setDesktopIp(wi.getWsIp());
            desktop.setPort(String.valueOf(wi.getWsPort()));
            return desktop;
        }else{
            throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE,"No this desktop");
        }
    }
    /**
     * Looks for a session this user already holds for the same app, version and cluster, so a
     * repeated request reconnects instead of starting another desktop. Each row pairs a use-status
     * record with its workstation; only rows whose stored display name equals the request's are
     * considered, and CLOSING rows are skipped. The first row whose workstation still reports the
     * desktop is returned. Rows whose workstation throws or returns null are moved to history with
     * UNKNOWN status and the search goes on. Returns null when no row qualifies.
     */
    private Desktop getResumeDesktop(Desktop desktop) throws DesktopException {
        String appName=desktop.getAppName();
        String appVersion=desktop.getAppVersion();
        String clusterName=desktop.getClusterName();
        String displayName=desktop.getDisplayUserName();
        String userName=desktop.getHostUser();
        DesktopUseStatusDao dusd=new DesktopUseStatusDao();
        List<Object[]> list=dusd.getDesktopUseStatusAndWorkstationInfo(userName,appName,appVersion,clusterName);
        for(Object[] row:list){
            DesktopUseStatus du=(DesktopUseStatus)row[0];
            WorkstationInfo wi=(WorkstationInfo)row[1];
            if(ifReserveDesktopExists(displayName, du.getUserDisplayName())) {
                String statusCode=du.getStatusCode();
                if(statusCode.equals(GlobalDesktopStatus.CLOSING_STATUS_CODE)){
                    continue;
                }
                String desktopName=du.getWsName();
                DesktopCaller dc = new DesktopCaller(wi.getWsIp(), wi.getWsPort(), Boolean.valueOf(wi.getWsSecurity()));
                Desktop targetDesktop=null;
                try {
                    targetDesktop=dc.getDesktop(desktopName, userName, du.getWsNumber());
                }catch(Exception e){
                    LogWriter.error(log, desktopName + " getDesktop error:" + e.getMessage());
                    try {
                        deleteUseStatusAndAddHistory(desktopName, du.getWsNumber(), GlobalDesktopStatus.UNKNOWN_STATUS_CODE, new Date());
                    }catch(DbDaoException dbe){
                        // A database failure while discarding a stale row stops the whole search
                        // instead of moving on to the next row.
                        throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE,"Internal data to db error");
                    }
                    continue;
                }
                if(targetDesktop!=null) {
                    // Any status other than NORMAL is rewritten to APPLYING, both on the returned
                    // desktop and in the stored row; e.g. a READY row comes back as APPLYING,
                    // while a NORMAL row stays NORMAL.
                    if(!statusCode.equals(GlobalDesktopStatus.NORMAL_STATUS_CODE)) {
                        statusCode = GlobalDesktopStatus.APPLYING_STATUS_CODE;
                    }
                    targetDesktop.setAcquirement(du.getAcquirement());
                    targetDesktop.setClusterName(wi.getClusterName());
                    targetDesktop.setStatus(statusCode);
                    // Creation time is sent as epoch milliseconds in string form.
                    targetDesktop.setCreatedTime(String.valueOf(du.getCreateDate().getTime()));
                    try {
                        // The status update is the last step. If it fails, the resume fails with
                        // DESKTOPINAVAILABLE rather than trying the next row.
                        dusd.updateDesktopUseStatusWithStatus(du.getWsName(), du.getWsNumber(),statusCode);
                        return targetDesktop;
                    }catch(Exception e){
                        LogWriter.error(log, new StringBuilder(String.valueOf(targetDesktop.toXml())).append(" is error:").append(e.getMessage()).toString());
                        throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE, "get resource error!");
                    }
                }else{
                    try {
                        deleteUseStatusAndAddHistory(desktopName, du.getWsNumber(), GlobalDesktopStatus.UNKNOWN_STATUS_CODE, new Date());
                    }catch(DbDaoException e){
                        throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE,"Internal data to db error");
                    }
                }
            }
        }
        return null;
    }
    /**
     * Checks the user's concurrent-session limit from their app right and reserves an in-flight
     * slot, with the handler run through synchronizedDo under the concurrent-user key. A missing
     * right raises DESKTOPNORESOURCE. The limit counts stored use-status rows plus in-flight
     * acquisitions, and a maximum of -1 means unlimited. E.g. with maximum 2, one stored row and
     * one in-flight request, 1+1>=2 and the request is refused; with none in flight, 1<2, the
     * counter becomes 1 and true is returned. Failure is always an exception, never false.
     */
    public boolean checkAndApplyDesktop(Desktop desktop) throws DesktopException{
        final String appName=desktop.getAppName();
        final String appVersion=desktop.getAppVersion();
        final String clusterName=desktop.getClusterName();
        final String userName=desktop.getHostUser();

        SynchronizedDo<Boolean> us = new SynchronizedDo<Boolean>() {
            @Override
            public Boolean handler()  throws DesktopException {
                UserAppRightDao uard=new UserAppRightDao();
                UserAppRight uar= uard.getUserAppRight(appName,appVersion,clusterName,userName);
                if(uar==null){
                    throw new DesktopException(ProtocolCode.DESKTOPNORESOURCE,"No user app right");
                }
                DesktopUseStatusDao dusd=new DesktopUseStatusDao();
                long count=dusd.getDesktopUseStatusCount(userName, appName, appVersion, clusterName);

                if(uar.getMaxNumber()!=-1 && (count+getTmpDesktopTotalCount(desktop))>=uar.getMaxNumber()){
                    throw new DesktopException(ProtocolCode.DESKTOPNORESOURCE,
                            "Simultaneous users at top limit:"+uar.getMaxNumber());
                }
                addTmpDesktop(desktop);
                return true;
            }
        };
        return us.synchronizedDo(getConcurrentUserKey(clusterName, userName, appName, appVersion)).booleanValue();

    }
    /**
     * Resumes an existing session when one is found, without touching the in-flight counter.
     * Otherwise the limit check adds an in-flight count, and the finally block removes it whether
     * starting succeeds, returns null or throws, so the count only covers the time spent starting.
     */
    @Override
    public Desktop acquireDesktop(Desktop desktop) throws DesktopException {
        Desktop targetDesktop=getResumeDesktop(desktop);
        if(targetDesktop!=null){
            return setDesktopAddressAndPort(targetDesktop);
        }
        //如果发现冲突，checkAndApplyDesktop会抛出冲突异常，不会引起下面的rmTmpDesktop
        checkAndApplyDesktop(desktop);
        try {
            targetDesktop=getPreparedDesktop(desktop);
            if(targetDesktop==null){
                return null;
            }
            return setDesktopAddressAndPort(targetDesktop);
        }finally {
            rmTmpDesktop(desktop);
        }
    }

    /**
     * Prefers workstations on which the user has a specific right; only when that list is empty
     * does it fall back to every workstation offering the app and version in the cluster. An empty
     * fallback list makes prepareDesktop return null at once.
     */
    private Desktop getPreparedDesktop(Desktop desktop) throws DesktopException {
        String appName=desktop.getAppName();
        String appVersion=desktop.getAppVersion();
        String clusterName=desktop.getClusterName();
        String userName=desktop.getHostUser();
        WorkstationInfoDao wid=new WorkstationInfoDao();
        List<WorkstationInfo> wilist = wid.listWorkStationUnderUserWorkstationAppRight(appName, appVersion,userName,clusterName);
        if(wilist.size()>0){
            return prepareDesktop(wilist,desktop);
        }else{
            List<WorkstationInfo> wilistall =wid.listWorkStationUnderWorkstationApp(appName,appVersion,clusterName);
            return prepareDesktop(wilistall, desktop);
        }

    }

    /**
     * Stores the data port reported by the started desktop and moves the row to READY.
     */
    private void setDesktopStatusReady(DesktopUseStatus dus,Desktop resultDesktop) throws DbDaoException {
        DesktopUseStatusDao dud=new DesktopUseStatusDao();
        dus.setWsDataPort(resultDesktop.getPort());
        dus.setStatusCode(GlobalDesktopStatus.READY_STATUS_CODE);
        dud.updateDesktopUseStatus(dus);
    }
    /**
     * Tries servers until one starts a desktop, removing each failed server from wilist, so the
     * list passed in is modified. Having no free number on a server, or any start failure, moves
     * on to the next server. An exception is thrown only when no remaining server passes the load
     * check. Returns null once every server has been removed.
     */
    private Desktop prepareDesktop(List<WorkstationInfo> wilist,Desktop desktop) throws DesktopException {
        while(wilist.size()>0) {
            //如果sever全部down或负载很重，则返回null
            WorkstationInfo optimalWi = getOptimalServer(wilist, desktop);
            if (optimalWi == null) {
                throw new DesktopException(ProtocolCode.DESKTOPNORESOURCE, "no available server");
            }
        //先占位，占位成功则进行启动
            DesktopUseStatus dus=null;
            dus=registerUseStatusOnLock(optimalWi, desktop);
            if(dus==null){
                wilist.remove(optimalWi);
                continue;
            }
            DesktopCaller dc = new DesktopCaller(optimalWi.getWsIp(), optimalWi.getWsPort(), Boolean.valueOf(optimalWi.getWsSecurity()));
            Desktop resultDesktop=null;
            try {
                resultDesktop = dc.startDesktop(dus.getWsName(), dus.getUserName(),
                        desktop.getWorkDir(), dus.getWsInitParams(), dus.getAppName(), dus.getAppVersion(), dus.getAppInitParams(), dus.getWsNumber(),
                        desktop.getProtectTime());
                // The IP comes from the workstation record, not from the start reply.
                resultDesktop.setDesktopIp(optimalWi.getWsIp());
                //set ready status after the desktop has prepared
                setDesktopStatusReady(dus,resultDesktop);
                return resultDesktop;
            } catch (Exception e) {
                // On any failure after the slot was claimed, including a failure to mark it READY,
                // the claimed row is deleted so its number is free again; a failed delete is only
                // logged.
                try {
                    removeUseStatus(dus.getWsName(), dus.getWsNumber());
                } catch (DbDaoException e1) {
                    LogWriter.error(log, "removeUseStatus exception " + e1.getCause() + "." + e1.getMessage());
                }
                LogWriter.error(log, dus.getWsName() + " get desktop error:" + e.getMessage());
                wilist.remove(optimalWi);
            }
        }
        return null;
    }
    private static void removeUseStatus(String wsName,String wsNumber) throws DbDaoException {
        DesktopUseStatusDao dusd=new DesktopUseStatusDao();
        dusd.deleteDesktopUseStatus(wsName, wsNumber);
    }
    /**
     * Polls every server in the list, waiting up to GlobalEnvironment.maxTimeout, then maps the
     * chosen Server back to its record by comparing workstation name with server name. Returns
     * null if no server qualifies or no name matches. An interrupt during polling is reported as
     * DESKTOP_REPSONSE_FAILED_CODE.
     */
    private WorkstationInfo getOptimalServer(List<WorkstationInfo> wilist,Desktop desktop) throws DesktopException {
        //获得所有服务器状态
        DesktopServersExecutor dse=new DesktopServersExecutor(wilist, GlobalEnvironment.maxTimeout);
        List<Server> serverList;
        try{
            serverList = dse.getServerMonitorList();
        }catch(InterruptedException e)
        {
            LogWriter.debug(log,"getServerList InterruptedException :"+e.getMessage());
            throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,"Internal interrupt");
        }
        Server optimalServer=getTargetServer(serverList,desktop);
        if(optimalServer==null){
            return null;
        }
        for(WorkstationInfo wi:wilist){
            if(wi.getWsName().equals(optimalServer.getServerName())){
                return  wi;
            }
        }
        return null;
    }

    /**
     * The first server whose load passes becomes the choice, whatever its type. A later server
     * replaces it only if it passes the load check, has an empty type string and reports more free
     * memory. Free memory is parsed as an integer after removing "kb"; e.g. a choice with "1000kb"
     * gives way to an empty-type server with "3000 kb". If a value fails to parse, that server is
     * skipped. Returns null if no server passes.
     */
    private static Server getTargetServer(List<Server> serverList,Desktop desktop) throws DesktopException {
        Server optimalServer =null;

        for(Server server:serverList){
            if(optimalServer == null){
                boolean loadOk=ifServerLoadOk(server);
                if(loadOk){
                    optimalServer=server;
                }
            }else{
                try {
                    int freeMemo =Integer.valueOf(server.getFreeMemo().replace("kb","").trim());
                    int optimalFreeMemo=Integer.valueOf(optimalServer.getFreeMemo().replace("kb","").trim());
                    boolean loadOk=ifServerLoadOk(server);
                    if(loadOk && server.getType().equals("") && (freeMemo)>(optimalFreeMemo)){
                        optimalServer = server;
                    }
                }catch(Exception e){
                    LogWriter.debug(log,"getOptimalServer can't compare."+e.getMessage());
                }
            }
        }
        return optimalServer;
    }

    /**
     * Claims the lowest free session number on the workstation by inserting an APPLYING use-status
     * row. The search and insert run through synchronizedDo with a per-workstation key, separate
     * from the per-user key. Numbers run from 1 to GlobalEnvironment.numberRange and are compared
     * as strings; e.g. with "1" and "3" taken, "2" is chosen. Returns null when every number is
     * taken; an insert failure raises DESKTOPINAVAILABLE.
     */
    private DesktopUseStatus registerUseStatusOnLock(final WorkstationInfo wi, final Desktop desktop) throws DesktopException {
        SynchronizedDo<DesktopUseStatus>us =new SynchronizedDo<DesktopUseStatus>(){
            @Override
            public DesktopUseStatus  handler() throws DesktopException {
                DesktopUseStatusDao dusd=new DesktopUseStatusDao();
                List<String> list = dusd.getAllDesktopUseStatusNumber(wi.getWsName());
                String availableNumber=null;
                for(int num=1;num<= GlobalEnvironment.numberRange;num++){
                    String numStr=String.valueOf(num);
                    if(!list.contains(numStr)){
                        availableNumber=numStr;
                        break;
                    }
                }
                if(availableNumber==null){
                    return null;
                }
                DesktopUseStatus dus=new DesktopUseStatus();
                dus.setWsNumber(availableNumber);
                dus.setAcquirement(desktop.getAcquirement());
                dus.setAppInitParams(desktop.getAppInitParams());
                dus.setAppName(desktop.getAppName());
                dus.setAppVersion(desktop.getAppVersion());
                dus.setUserDisplayName(desktop.getDisplayUserName());
                dus.setUserName(desktop.getHostUser());
                dus.setWsInitParams(desktop.getInitParams());
                dus.setWsName(wi.getWsName());
                dus.setStatusCode(GlobalDesktopStatus.APPLYING_STATUS_CODE);
                try {
                    dusd.addDesktopUseStatus(dus);
                }catch (DbDaoException e){
                    throw new DesktopException(ProtocolCode.DESKTOPINAVAILABLE,"Db error Server");
                }
                return dus;
            }//end handler()
        };//end new
        String synchronizedKey=new StringBuilder(String.valueOf(wi.getWsName())).append(",DesktopUseStatus").toString();
        DesktopUseStatus dus=us.synchronizedDo(synchronizedKey);
        return dus;
    }
    /**
     * Accepts a server unless one of three ratios exceeds its GlobalEnvironment limit. A value
     * that cannot be parsed makes that check pass, so a server with unreadable metrics is
     * accepted.
     */
    private static Boolean ifServerLoadOk(Server server){
        try {
            // Used memory fraction, e.g. total "8000kb" and free "2000kb" give (8000-2000)/8000 =
            // 0.75, compared with maxMemoryLoad.
            float usedMemo = (Float.valueOf(server.getTotalMemo().replace("kb","").trim()) - Float.valueOf(server.getFreeMemo().replace("kb","").trim())) / Float.valueOf(server.getTotalMemo().replace("kb","").trim());
            if (usedMemo > GlobalEnvironment.maxMemoryLoad) {
                LogWriter.debug(log, "ignore.cause:load is heavy,max usedMemo " + GlobalEnvironment.maxMemoryLoad + server.toXml());
                return false;
            }
        }catch (Exception e){
            log.debug("ignore: get used memo error:"+e.getMessage());
        }
        try{
            float cpucores=Float.valueOf(server.getCpuCores().trim());
            // Load is read from the fourth comma-separated field of the load text, after its
            // colon, and divided by the core count; e.g. a value of 6 on 4 cores gives 1.5,
            // compared with maxLinuxLoad.
            float load=Float.valueOf(server.getLoadInfo().split(",")[3].split(":")[1].trim());
            float loadRate=load/cpucores;
            if (loadRate > GlobalEnvironment.maxLinuxLoad) {
                LogWriter.debug(log, "ignore.cause:maxLinuxLoad is heavy,max maxLinuxLoad " + GlobalEnvironment.maxLinuxLoad + server.toXml());
                return false;
            }
        }catch (Exception e){
            LogWriter.debug(log, "ignore: get load :" + server.getLoadInfo()+",get core:"+server.getCpuCores()+".error:" + e.getMessage());
        }
        try{
            // GPU text after the first colon has "MB" removed and is split on "/" into used and
            // total; e.g. "x: 2048MB/8192MB" gives 0.25, compared with maxGpuLoad.
            String[] gpuMemo=server.getGpu().split(":")[1].replace("MB","").split("/");
            float usedGpu=Float.valueOf(gpuMemo[0].trim())/Float.valueOf(gpuMemo[1].trim());
            if (usedGpu > GlobalEnvironment.maxGpuLoad) {
                LogWriter.debug(log, "ignore.cause:load is heavy,max maxGpuLoad " + GlobalEnvironment.maxGpuLoad + server.toXml());
                return false;
            }
        }catch (Exception e){
            LogWriter.debug(log, "ignore: get gpu :" + server.getGpu()+".error:" + e.getMessage());
        }
        return true;
    }
    /**
     * Exact, case-sensitive comparison; the request's display name must not be null, because
     * equals is called on it.
     */
    private Boolean ifReserveDesktopExists(String displayName,String userDisplayName) {
        return displayName.equals(userDisplayName);
    }
    /**
     * Polls every registered workstation with the configured timeout. Any failure, including a
     * database error, is logged and rethrown as DESKTOP_REPSONSE_FAILED_CODE.
     */
    @Override
    public List<Server> monitorAllDesktop() throws DesktopException{
        try {
            WorkstationInfoDao wd = new WorkstationInfoDao();
            List<WorkstationInfo> wsList = wd.listAllWorkstation();
            DesktopServersExecutor ese = new DesktopServersExecutor(wsList,GlobalEnvironment.maxTimeout);

            List<Server> serverList = ese.getServerMonitorList();
            return serverList;
        }catch(Exception e){
            LogWriter.error(log,"monitorAllDesktop error"+e.getCause()+"."+e.getMessage());
            throw new DesktopException(ProtocolCode.DESKTOP_REPSONSE_FAILED_CODE,e.getMessage());
        }
    }
    /**
     * Delegates to DesktopUseHistoryDao. A failure is logged with the desktop, number and status,
     * then rethrown as a new DbDaoException with code DELETEERROR that carries the original
     * message.
     */
    private void deleteUseStatusAndAddHistory(String desktopName,String number,String statusCode,Date closeDate) throws DbDaoException {
        DesktopUseHistoryDao duhd=new DesktopUseHistoryDao();
        try {
            duhd.deleteDesktopUseStatusAndAddHistory(desktopName, number,statusCode,closeDate);
        }catch(DbDaoException e){
            LogWriter.error(log, "updateDesktopUseStatusWithStatus error:" + e.getMessage() + ".Info: "
                    + desktopName + "," + number + "," + statusCode);
            throw new DbDaoException("Data to db error:" + e.getMessage(), DbDaoExceptionCode.DELETEERROR);
        }

    }
    /**
     * Moves the session's row to history with the reported status, under the concurrent-user key.
     * Returns false rather than throwing when the database step fails.
     */
    @Override
    public boolean closeDesktopConnection(final DesktopStatus desktopStatus) throws DesktopException{
        final String desktopName=desktopStatus.getDesktopName();
        final String number=desktopStatus.getNumber();
        final String statusCode=desktopStatus.getStatus();
        SynchronizedDo<Boolean> us =new SynchronizedDo<Boolean>(){
            @Override
            public Boolean  handler() throws DesktopException {
                try {
                    Date closeDate=new Date();
                    try {
                        // Close time is the manager creation time plus the duration, both in
                        // milliseconds; e.g. "1000" and "500" give Date(1500). If either is
                        // missing or not a number, the current time is kept.
                        closeDate = new Date(Long.valueOf(desktopStatus.getManagerCreateTime()) + Long.valueOf(desktopStatus.getDuration()));
                    }catch (Exception e){
                        log.debug("closeDesktopConnection,parse closeDate error. createTime:"
                                +desktopStatus.getManagerCreateTime()+".duration:"
                                +desktopStatus.getDuration());
                    }
                    deleteUseStatusAndAddHistory(desktopName, number, statusCode, closeDate);
                    return true;
                }catch (DbDaoException e){
                    return false;
                }
            }//end handler()
        };//end new
        return us.synchronizedDo(getConcurrentUserKey(desktopStatus.getClusterName(), desktopStatus.getHostUser(),
                desktopStatus.getAppName(), desktopStatus.getAppVersion())).booleanValue();
    }

    /**
     * Writes the reported status onto the use-status row for the desktop and number, under the
     * concurrent-user key; a database failure is logged and reported as false.
     */
    @Override
    public boolean updateDesktopConnection(final DesktopStatus desktopStatus) throws DesktopException{

        final String number=desktopStatus.getNumber();
        final String wsName=desktopStatus.getDesktopName();
        final String statusCode=desktopStatus.getStatus();
        SynchronizedDo<Boolean> us =new SynchronizedDo<Boolean>(){
            @Override
            public Boolean  handler() throws DesktopException {
                DesktopUseStatusDao dusd=new DesktopUseStatusDao();
                try {
                    dusd.updateDesktopUseStatusWithStatus(wsName, number,statusCode);
                    return true;
                }catch(DbDaoException e){
                    LogWriter.error(log, "updateDesktopUseStatusWithStatus error:" + e.getMessage());
                    return false;
                }
            }//end handler()
        };//end new
        return us.synchronizedDo(getConcurrentUserKey(desktopStatus.getClusterName(), desktopStatus.getHostUser(),
                desktopStatus.getAppName(), desktopStatus.getAppVersion())).booleanValue();
    }
    /**
     * Marks a session as begun and returns its stored state. The creation time is taken when the
     * call starts, before synchronizedDo runs the handler.
     */
    @Override
    public DesktopStatus beginDesktopConnection(final DesktopStatus desktopStatus) throws DesktopException{

        final String wsNumber=desktopStatus.getNumber();
        final String wsName=desktopStatus.getDesktopName();
        final String statusCode=desktopStatus.getStatus();
        final Date createDate = new Date(System.currentTimeMillis());
        SynchronizedDo<DesktopStatus> us =new SynchronizedDo<DesktopStatus>(){
            @Override
            public DesktopStatus  handler() throws DesktopException {
                DesktopUseStatusDao dusd=new DesktopUseStatusDao();
                try {
                    // Passes the new status together with READY to the DAO's begin update, then
                    // reads the row back, so the result carries what was stored rather than what
                    // was requested.
                    dusd.updateDesktopUseStatusAsBegin(wsName,wsNumber,createDate,statusCode,GlobalDesktopStatus.READY_STATUS_CODE);
                    DesktopUseStatus dus=dusd.getDesktopUseStatus(wsName,wsNumber);
                    DesktopStatus ds=new DesktopStatus();
                    ds.setAppName(dus.getAppName());
                    ds.setAppVersion(dus.getAppVersion());
                    ds.setDesktopName(dus.getWsName());
                    ds.setHostUser(dus.getUserName());
                    ds.setManagerCreateTime(String.valueOf(dus.getCreateDate().getTime()));
                    ds.setNumber(dus.getWsNumber());
                    ds.setStatus(dus.getStatusCode());
                    return ds;
                }catch(DbDaoException e){
                    // A database failure yields null instead of an exception.
                    LogWriter.error(log, "updateDesktopUseStatusWithStatus error:" + e.getMessage());
                    return null;
                }
            }//end handler()
        };//end new
        return us.synchronizedDo(getConcurrentUserKey(desktopStatus.getClusterName(),desktopStatus.getHostUser(),
                desktopStatus.getAppName(),desktopStatus.getAppVersion()));
    }
}
