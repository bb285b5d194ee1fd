/*
 * Stores, changes, removes and queries WorkstationApp entities through Hibernate. Each method gets
 * the current session from HibernateUtil, starts a transaction, does one save, update, delete or
 * query, commits, and then closes the session in a finally block, so the session is released even
 * when the work throws. The three write methods reject a null entity with a NOENTITY
 * DbDaoException before any session is opened.
 */
package ssc.net.cn.scc.desktop.db.dao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.WorkstationApp;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class WorkstationAppDao {


	
	
	/**
	 * If save or commit throws, the exception propagates without a commit, and the finally block
	 * still closes the session.
	 */
	public void addWorkstationApp(WorkstationApp wa) throws DbDaoException{
		if(wa==null){
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.save(wa);
		    t.commit();
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	public void updateWorkstationApp(WorkstationApp wa) throws DbDaoException{
		if(wa==null){
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.update(wa);
		    t.commit();
		}finally{
			HibernateUtil.closeSession();
		}
		
	}
	public void deleteWorkstationApp(WorkstationApp wa) throws DbDaoException{
		if(wa==null){
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try{
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.delete(wa);
		    t.commit();
		}finally{
			HibernateUtil.closeSession();
		}
		
		
	}
	
	
	/**
	 * On success, list always holds the query result; on failure the exception propagates after
	 * the session is closed, so the initial null is never returned.
	 */
	public List<WorkstationApp> listWsAppByWsName(String wsName) throws DbDaoException{
		List<WorkstationApp> list = null;
		
		try{
			 Session sess = HibernateUtil.currentSession();
			 Transaction t = sess.beginTransaction();
			 Criteria criteria = sess.createCriteria(WorkstationApp.class);
			 // Equality match on the wsName property, so only apps recorded for exactly this
			 // workstation name are returned.
			 criteria.add(Restrictions.eq("wsName", wsName));
			list = criteria.list();
		    t.commit();
		}finally{
			
			HibernateUtil.closeSession();
			
		}
		
		return list;
	}
	
	/**
	 * Each element of the returned raw list is an Object[] pair of WorkstationInfo and
	 * WorkstationApp, as produced by a two-item HQL select.
	 */
	public List getUserWorkstationAppDetails(String appName,String appVersion,String userName){
		try{
			 Session sess = HibernateUtil.currentSession();
			 Transaction t = sess.beginTransaction();
			 // Starts from the user's UserWorkstationApp rows for this app and version, then joins
			 // the workstation by wsName and the WorkstationApp row with the same workstation,
			 // name and version.
			 String hql = "select b,c from UserWorkstationApp a , WorkstationInfo b ,WorkstationApp c where a.userName = :userName and a.appName =:appName and a.appVersion= :appVersion and  a.wsName=b.wsName and a.appName=c.appName and a.appVersion=c.appVersion and b.wsName=c.wsName"; 
			 List uwaList=sess.createQuery(hql).setString("appName", appName).setString("userName", userName).setString("appVersion", appVersion).list();
			 t.commit();
			 return uwaList;
			 
		}finally{
			HibernateUtil.closeSession();
		}

	}

}
