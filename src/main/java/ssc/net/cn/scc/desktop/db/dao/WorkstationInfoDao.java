/*
 * Manages WorkstationInfo entities with Hibernate and removes UserAppRight entries that no
 * workstation still offers. Each method gets the current session from HibernateUtil, begins a
 * transaction, does one save, update, delete, lookup or query, commits, and closes the session in
 * finally. The three write methods throw a NOENTITY DbDaoException for a null entity before
 * touching the session. The list queries narrow workstations by cluster and by app name and
 * version, optionally also by a user's assignment in UserWorkstationApp.
 */
package ssc.net.cn.scc.desktop.db.dao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.UserAppRight;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class WorkstationInfoDao {

	
	
	public void addWorkstationInfo(WorkstationInfo wi) throws DbDaoException{
		if(wi==null){
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.save(wi);
		    t.commit();
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	public void updateWorkstationInfo(WorkstationInfo wi) throws DbDaoException{
		if(wi==null){
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.update(wi);
		    t.commit();
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	public void deleteWorkstationInfo(WorkstationInfo wi) throws DbDaoException{
		if(wi==null){
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.delete(wi);
		    t.commit();
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	
	/**
	 * Example: a right for app X version 1 in cluster A is deleted when no workstation in A has a
	 * WorkstationApp row for X version 1, even if a workstation in another cluster does.
	 */
	public void workstationAndUserApp() throws DbDaoException{
		Session sess = HibernateUtil.currentSession();
		Transaction ts = sess.beginTransaction();
		try{
			// The subquery is correlated on u: the cluster is matched through WorkstationInfo,
			// name and version through WorkstationApp, and the two are tied together by wsName.
			String hql = "from UserAppRight u where not EXISTS (from WorkstationInfo b,WorkstationApp c where u.clusterName=b.clusterName and u.appName=c.appName and u.appVersion=c.appVersion and b.wsName=c.wsName)";
			List<UserAppRight> userAppRightList = sess.createQuery(hql).list();
			if(userAppRightList!=null&&userAppRightList.size()>0){
			for(UserAppRight userAppRight:userAppRightList){
				if(userAppRight!=null){
				// All deletions run in the one transaction, so they take effect together at the
				// commit that follows the loop.
				sess.delete(userAppRight); 
				}
			}
			}
			
			
			ts.commit();
		}finally{
			
			HibernateUtil.closeSession();
			
		}
		
		
	}
	
	public WorkstationInfo getWorkStationInfo(String name){
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			// Looks the workstation up by identifier; Session.get returns null when no row has
			// that identifier, so callers must handle a null result.
			WorkstationInfo wi = (WorkstationInfo) sess.get(WorkstationInfo.class, name);
			t.commit();
			return wi;
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	
	
	public List<WorkstationInfo> listWorkStationUnderUserWorkstationAppRight(String appName,String appVersion,String userName,String clusterName){
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			// Keeps only workstations in the given cluster that are assigned to this user for this
			// app name and version.
			String hql = "select w from WorkstationInfo w,UserWorkstationApp u where w.wsName=u.wsName and w.clusterName=:clusterName and u.appName=:appName and u.appVersion=:appVersion and u.userName=:userName";
			List<WorkstationInfo> wiList=sess.createQuery(hql).setString("clusterName", clusterName).setString("appName", appName).setString("appVersion", appVersion).setString("userName", userName).list();
			t.commit();
			return wiList;
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	
	
	public List<WorkstationInfo> listWorkStationUnderWorkstationApp(String appName,String appVersion,String clusterName){
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			// Same cluster and app filter as the user-specific query, but it goes through
			// WorkstationApp, so every workstation that hosts the app qualifies.
			String hql = "select w from WorkstationInfo w,WorkstationApp u where w.wsName=u.wsName and w.clusterName=:clusterName and u.appName=:appName and u.appVersion=:appVersion";
			List<WorkstationInfo> wiList=sess.createQuery(hql).setString("clusterName", clusterName).setString("appName", appName).setString("appVersion", appVersion).list();
			t.commit();
			return wiList;
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	
	
	public List<WorkstationInfo> listAllWorkstation() throws DbDaoException{
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction ts = sess.beginTransaction();
			// A criteria with no restrictions, so every WorkstationInfo row is loaded.
			Criteria criteria = sess.createCriteria(WorkstationInfo.class);
			List<WorkstationInfo> list = criteria.list();
			ts.commit();
			return list;
		}finally{
			
			HibernateUtil.closeSession();
			
		}
		
	}
}
