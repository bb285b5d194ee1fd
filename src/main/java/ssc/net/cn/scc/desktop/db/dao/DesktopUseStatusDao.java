/*
 * Reads and writes DesktopUseStatus rows, which are keyed by a workstation name and number,
 * through Hibernate. Every method takes the session from HibernateUtil.currentSession and does its
 * work inside one transaction that it commits itself. It then calls HibernateUtil.closeSession in
 * a finally block, so calls carry no state between them and need no particular order. Whole
 * entities go through save and update, while the delete and the status updates run bulk HQL
 * statements matched on the wsName and wsNumber pair without loading the entity first. Reads
 * return single entities, lists of numbers, status rows paired with the WorkstationInfo rows that
 * share their wsName, or counts.
 */
package ssc.net.cn.scc.desktop.db.dao;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseStatus;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class DesktopUseStatusDao{

	/**
	 * Rejects a null entity before any session is opened; otherwise saves it as a new row in its
	 * own committed transaction.
	 */
	public void addDesktopUseStatus(DesktopUseStatus dus)throws DbDaoException{
		if(dus==null) throw new DbDaoException("DesktopUseHistory is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.save(dus);
			t.commit();
		} finally{
			// Runs on success and on exception alike, so the session is handed back to
			// HibernateUtil whatever the save does.
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Builds a probe holding only wsName and wsNumber and passes it to Session.get as the
	 * identifier, so the lookup is by that pair; Hibernate's get returns null when no row matches.
	 */
	@SuppressWarnings("rawtypes")
	public DesktopUseStatus getDesktopUseStatus(String wsName , String wsNumber)throws DbDaoException{
		DesktopUseStatus du = new DesktopUseStatus();
		du.setWsName(wsName);
		du.setWsNumber(wsNumber);
		
		Session sess=null;
		Transaction t = null;
		try{
			sess=HibernateUtil.currentSession();
			t = sess.beginTransaction();
			DesktopUseStatus ds = (DesktopUseStatus) sess.get(DesktopUseStatus.class, du);
			t.commit();
			return ds;
		}finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Writes every mapped field of the given entity back to its row via Session.update; a null
	 * argument is rejected before a session is opened.
	 */
	public void updateDesktopUseStatus(DesktopUseStatus dus)throws DbDaoException{
		if(dus==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.update(dus);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Deletes by the wsName and wsNumber pair with one HQL statement, so no entity is loaded; both
	 * values must be non-null or a DbDaoException with NOENTITY is thrown and nothing runs.
	 */
	public void deleteDesktopUseStatus(String wsName,String wsNumber)throws DbDaoException{
		if(null!=wsName&&null!=wsNumber){
			
			Session sess=null;
			try{
				sess = HibernateUtil.currentSession();
				Transaction t = sess.beginTransaction();
				String hql = "delete DesktopUseStatus where wsName=:wsName and wsNumber=:wsNumber";
				sess.createQuery(hql).setString("wsName", wsName).setString("wsNumber", wsNumber).executeUpdate();
				t.commit();
			}finally{
				HibernateUtil.closeSession();
			}
		}else {
			throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		}
	}

	/**
	 * Sets only statusCode on the rows matching the pair, leaving createDate and every other
	 * column untouched; updateDesktopUseStatusWithDateAndStatus changes the timestamp as well.
	 */
	public void updateDesktopUseStatusWithStatus(String wsName , String wsNumber , String statusCode)throws DbDaoException{
		if(null!=wsName&&null!=wsNumber){
			Session sess=null;
			try{
				sess = HibernateUtil.currentSession();
				Transaction t = sess.beginTransaction();
				String hql="update DesktopUseStatus a set a.statusCode=:statusCode where a.wsName=:wsName and a.wsNumber=:wsNumber";
				sess.createQuery(hql).setString("statusCode", statusCode).setString("wsName", wsName).setString("wsNumber", wsNumber).executeUpdate();
				t.commit();
			}finally{
				HibernateUtil.closeSession();
			}
		}else {
			throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		}
	}

	public void updateDesktopUseStatusWithDateAndStatus(String wsName , String wsNumber , Date createDate , String statusCode)throws DbDaoException{
		if(null!=wsName&&null!=wsNumber){
			Session sess=null;
			try{
				sess = HibernateUtil.currentSession();
				Transaction t = sess.beginTransaction();
				String hql="update DesktopUseStatus a set a.createDate=:createDate ,a.statusCode=:statusCode where a.wsName=:wsName and a.wsNumber=:wsNumber";
				// createDate is bound with setTimestamp, so its time of day is stored along with
				// its date.
				sess.createQuery(hql).setTimestamp("createDate", createDate).setString("statusCode", statusCode).setString("wsName", wsName).setString("wsNumber", wsNumber).executeUpdate();
				t.commit();
			}finally{
				HibernateUtil.closeSession();
			}
		}else {
			throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		}
	}

	/* Updates only while the record still has beginStatusCode. */
	public void updateDesktopUseStatusAsBegin(String wsName , String wsNumber , Date createDate , String statusCode , String beginStatusCode)throws DbDaoException{
		if(null!=wsName&&null!=wsNumber){
			Session sess=null;
			try{
				sess = HibernateUtil.currentSession();
				Transaction t = sess.beginTransaction();
				// The extra statusCode test makes the change conditional. With beginStatusCode "A"
				// and statusCode "B", a row still holding "A" becomes "B" and takes the new
				// createDate. A row already moved to another code matches nothing, and the call
				// returns normally because the row count from executeUpdate is not passed back.
				String hql="update DesktopUseStatus a set a.createDate=:createDate ,a.statusCode=:statusCode where a.wsName=:wsName and a.wsNumber=:wsNumber and a.statusCode=:beginStatusCode";
				sess.createQuery(hql).setTimestamp("createDate", createDate).setString("statusCode", statusCode).setString("wsName", wsName).setString("wsNumber", wsNumber).setString("beginStatusCode", beginStatusCode).executeUpdate();
				t.commit();
			}finally{
				HibernateUtil.closeSession();
			}
		}else {
			throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		}
	}

	/**
	 * Returns only the wsNumber column of every row with the given wsName, as plain strings; an
	 * unknown name yields an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAllDesktopUseStatusNumber(String wsName){
		Session sess=null;
		try{
			sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			String hql="select wsNumber from DesktopUseStatus  where wsName = :wsName";
			List<String> duslist = (List<String>)sess.createQuery(hql).setString("wsName", wsName).list();
			t.commit();
			return duslist;
		}finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Combines the equality restrictions with AND, so a row is returned only when every listed
	 * field equals its argument.
	 */
	@SuppressWarnings("unchecked")
	public List<DesktopUseStatus> getDesktopUseStatus(String displayName , String userName , String appName , String appVersion){

		Session sess = null;
		try{
			sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();

			List<DesktopUseStatus> duslist = sess.createCriteria(DesktopUseStatus.class).add(Restrictions.eq("userDisplayName", displayName)).add(Restrictions.eq("userName", userName)).add(Restrictions.eq("userDisplayName", displayName)).add(Restrictions.eq("appName", appName)).add(Restrictions.eq("appVersion", appVersion)).list();
			t.commit();
			return duslist;
		} finally {
			HibernateUtil.closeSession();
		}	
	}

	/**
	 * Joins status rows to workstation rows on wsName through a cross join filtered in the where
	 * clause. Each Object[] holds the DesktopUseStatus at index 0 and the WorkstationInfo at index
	 * 1. A status row appears once for each matching workstation row in the cluster.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getDesktopUseStatusAndWorkstationInfo(String userName , String appName , String appVersion , String clusterName){
		Session sess = null;
		try{
			sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();

			String hql = "select a ,b from DesktopUseStatus a , WorkstationInfo b where a.userName = :userName and a.appName =:appName and a.appVersion= :appVersion and b.clusterName =:clusterName and a.wsName=b.wsName";
			List<Object[]> duslist = sess.createQuery(hql).setString("appName", appName).setString("userName", userName).setString("appVersion", appVersion).setString("clusterName", clusterName).list();
			t.commit();
			return duslist;
		} finally {
			HibernateUtil.closeSession();
		}	
	}

	/**
	 * Pages over all rows: with start 20 and limit 10 it returns at most rows 21 to 30 of the
	 * query's result. A limit of zero or less skips paging and returns every row, ignoring start.
	 * No ordering is set, so page contents follow the database's row order.
	 */
	@SuppressWarnings("unchecked")
	public List<DesktopUseStatus> listDesktopUseStatus(int start,int limit)throws DbDaoException{
	Session sess = null;
	try{
		sess = HibernateUtil.currentSession();
		Transaction t = sess.beginTransaction();
		
		Criteria criteria=sess.createCriteria(DesktopUseStatus.class);
		if(limit>0){
			criteria.setFirstResult(start).setMaxResults(limit);
		}
		List<DesktopUseStatus> list=criteria.list();
		t.commit();
		return list;
	} finally {
		HibernateUtil.closeSession();
	}
	}

	/**
	 * Counts by loading every DesktopUseStatus entity and returning the list size; a null or empty
	 * list gives 0.
	 */
	@SuppressWarnings("unchecked")
	public int desktopUseStatusCount()throws DbDaoException{
	Session sess = null;
	try{
		sess = HibernateUtil.currentSession();
		Transaction t = sess.beginTransaction();
		
		Criteria criteria=sess.createCriteria(DesktopUseStatus.class);
		List<DesktopUseStatus> list=criteria.list();
		t.commit();
		if(null==list||list.size()<1){
			return 0;
		}else{
			return list.size();
		}
	} finally {
		HibernateUtil.closeSession();
	}
	}

	/**
	 * Uses the same where clause as getDesktopUseStatusAndWorkstationInfo, so it counts the pairs
	 * that method would return for the same arguments, but lets the database do the counting.
	 */
	public long getDesktopUseStatusCount(String userName , String appName , String appVersion , String clusterName){
		Session sess = null;
		try{
			sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();

			String hql = "select count(*) from DesktopUseStatus a , WorkstationInfo b where a.userName = :userName and a.appName =:appName and a.appVersion= :appVersion and b.clusterName =:clusterName and a.wsName=b.wsName";
			@SuppressWarnings("unchecked")
			List<Long> duslist = sess.createQuery(hql).setString("appName", appName).setString("userName", userName).setString("appVersion", appVersion).setString("clusterName", clusterName).list();
			t.commit();
			// HQL count(*) yields a single Long row; an empty result list is treated as 0.
			if(duslist.size()<=0){
				return 0;
			}else{
				return duslist.get(0);
			}
		} finally {
			HibernateUtil.closeSession();
		}	
	}
	
}
