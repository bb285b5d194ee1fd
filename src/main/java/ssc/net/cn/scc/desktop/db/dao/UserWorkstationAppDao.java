/*
 * Records the workstations on which a user may run a given application version, and compares those
 * records with what a cluster's workstations carry. Add, update and delete each run one committed
 * transaction and close the session through HibernateUtil in a finally block. The two list methods
 * load rows with Criteria and then match them in memory on wsName, appName and appVersion against
 * the cluster's WorkstationInfo and WorkstationApp rows. UserAppRightDao uses
 * listUserAvailableWsApp to set restrictWorkstation, treating any non-empty result as a
 * restriction.
 */
package ssc.net.cn.scc.desktop.db.dao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.UserWorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class UserWorkstationAppDao {

	public void addUserWorkstationApp(UserWorkstationApp uwa)throws DbDaoException{
		if(uwa==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.save(uwa);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}
	
	public void updateUserWorkstationApp(UserWorkstationApp uwa)throws DbDaoException{
		if(uwa==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.update(uwa);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}
	
	public void deleteUserWorkstationApp(UserWorkstationApp uwa)throws DbDaoException{
		if(uwa==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.delete(uwa);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Returns the user's entries for the application version whose wsName belongs to a workstation
	 * in the cluster. The query does not filter by cluster, so the cluster check is the in-memory
	 * match below. Example: entries on ws1 and ws9 with only ws1 in the cluster give just the ws1
	 * entry.
	 */
	@SuppressWarnings("unchecked")
	public List<UserWorkstationApp> listUserAvailableWsApp(String userName,String clusterName,String appName,String appVersion)throws DbDaoException{
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			//1.查询该用户指定应用的工作站应用
			Criteria criteria=sess.createCriteria(UserWorkstationApp.class);
			criteria.add(Restrictions.eq("userName", userName));
			criteria.add(Restrictions.eq("appName", appName));
			criteria.add(Restrictions.eq("appVersion", appVersion));
			List<UserWorkstationApp> appList=criteria.list();
			//2.查询指定集群下的所有工作站
			Criteria criteria11=sess.createCriteria(WorkstationInfo.class);
			criteria11.add(Restrictions.eq("clusterName", clusterName));
			List<WorkstationInfo> wsList=criteria11.list();
			//3.去除在该集群下没有对应工作站的工作站信息
			List<UserWorkstationApp> userAllAppList=new ArrayList<UserWorkstationApp>();
			for(UserWorkstationApp uwsApp:appList){
				for(WorkstationInfo ws:wsList){
					// An entry is added once per WorkstationInfo row with the same wsName, so
					// repeated names in the cluster repeat the entry.
					if(uwsApp.getWsName().equals(ws.getWsName())){
						userAllAppList.add(uwsApp);
					}
				}
			}
			t.commit();
			return userAllAppList;
		} finally{
			HibernateUtil.closeSession();
		}
		
	}
	
	/**
	 * Returns 1 when at least one row matches the argument's userName, appName, appVersion and
	 * wsName together, else 0; the argument must be non-null because its fields are read directly.
	 */
	public int UserWorkstationAppExsit(UserWorkstationApp userWorkstationApp) throws DbDaoException{
		try{
		Session sess=HibernateUtil.currentSession();
		Transaction t=sess.beginTransaction();
		Criteria criteria=sess.createCriteria(UserWorkstationApp.class);
		criteria.add(Restrictions.eq("userName", userWorkstationApp.getUserName()));
		criteria.add(Restrictions.eq("appName", userWorkstationApp.getAppName()));
		criteria.add(Restrictions.eq("appVersion", userWorkstationApp.getAppVersion()));
		criteria.add(Restrictions.eq("wsName", userWorkstationApp.getWsName()));
		@SuppressWarnings("unchecked")
		List<UserWorkstationApp> swAppList=criteria.list();
		t.commit();
		if(swAppList!=null&&swAppList.size()>0){
			return 1;
		}else{
			return 0;
		}
		} finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Lists the cluster workstations that carry the application version but have no entry for the
	 * user. Example: ws1 and ws2 in the cluster both carry A 1.0 and the user has an entry only
	 * for ws1, so the result holds one entry for ws2.
	 */
	@SuppressWarnings("unchecked")
	public List<UserWorkstationApp> listUserUnavailableWsApp(String userName,String clusterName,String appName,String appVersion)throws DbDaoException{
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			//1.查询该用户指定应用的工作站应用
			Criteria criteria=sess.createCriteria(UserWorkstationApp.class);
			criteria.add(Restrictions.eq("userName", userName));
			criteria.add(Restrictions.eq("appName", appName));
			criteria.add(Restrictions.eq("appVersion", appVersion));
			List<UserWorkstationApp> swAppList=criteria.list();
			//2.查询指定集群下的所有工作站
			Criteria criteria11=sess.createCriteria(WorkstationInfo.class);
			criteria11.add(Restrictions.eq("clusterName", clusterName));
			List<WorkstationInfo> wsList=criteria11.list();
			//3.查询应用关联工作站
			Criteria criteria21=sess.createCriteria(WorkstationApp.class);
			criteria21.add(Restrictions.eq("appName", appName));
			criteria21.add(Restrictions.eq("appVersion", appVersion));
			List<WorkstationApp> wsAppList=criteria21.list();
			//4.去除在该集群下没有对应工作站的应用工作站信息
			List<WorkstationApp> userAllAppList=new ArrayList<WorkstationApp>();
			// Keeps only installations whose workstation lies in the cluster, one copy per
			// matching WorkstationInfo row.
			for(WorkstationApp wsApp:wsAppList){
				for(WorkstationInfo ws:wsList){
					if(wsApp.getWsName().equals(ws.getWsName())){
						userAllAppList.add(wsApp);
					}
				}
			}
			//5.判断用户工作站应用与集群工作站应用是否相同
			List<UserWorkstationApp> unavailbelWsAppList=new ArrayList<UserWorkstationApp>();
			for(WorkstationApp wsApp:userAllAppList){
				int unavailableTag=1;
				for(UserWorkstationApp userWsApp:swAppList){
					// An installation counts as covered only when the user has an entry with the
					// same application name, version and workstation.
					if(wsApp.getAppName().equals(userWsApp.getAppName())
							&&wsApp.getAppVersion().equals(userWsApp.getAppVersion())
							&&wsApp.getWsName().equals(userWsApp.getWsName())){
						unavailableTag=0;
						break;
					}
				}
				if(unavailableTag==1){
					// The returned objects are new and unsaved, with only appName, appVersion and
					// wsName set; userName is not set on them.
					UserWorkstationApp uwa=new UserWorkstationApp();
					uwa.setAppName(wsApp.getAppName());
					uwa.setAppVersion(wsApp.getAppVersion());
					uwa.setWsName(wsApp.getWsName());
					unavailbelWsAppList.add(uwa);
				}
			}
			return unavailbelWsAppList;
		} finally{
			HibernateUtil.closeSession();
		}
		
	}
}
