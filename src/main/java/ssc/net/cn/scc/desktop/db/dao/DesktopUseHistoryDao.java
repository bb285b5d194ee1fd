/*
 * Persists and queries DesktopUseHistory records through Hibernate. Each method takes the thread's
 * session from HibernateUtil, does its work in one transaction and closes the session in a finally
 * block. Besides single-row save, update and delete, it moves a live DesktopUseStatus into
 * history, filled with workstation details, and offers paged listings and counts, over all history
 * or filtered to a set of user identities.
 */
package ssc.net.cn.scc.desktop.db.dao;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseHistory;
import ssc.net.cn.scc.desktop.db.beans.DesktopUseStatus;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class DesktopUseHistoryDao {

	public void addDesktopUseHistory(DesktopUseHistory duh) throws DbDaoException {
		// Rejected before any session is opened, with code NOENTITY.
		if (duh == null) {
			throw new DbDaoException("DesktopUseHistory is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.save(duh);
			t.commit();
		} finally {
		    HibernateUtil.closeSession();
		}
	}

	public void updateDesktopUseHistory(DesktopUseHistory duh) throws DbDaoException {
		if (duh == null) {
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.update(duh);
			t.commit();
		} finally {
		    HibernateUtil.closeSession();
		}
	}

	public void deleteDesktopUseHistory(DesktopUseHistory duh) throws DbDaoException {
		if (duh == null) {
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.delete(duh);
			t.commit();
		} finally {
		    HibernateUtil.closeSession();
		}
	}

	/**
	 * Looks up the status row by the wsName and wsNumber pair and the workstation by wsName, then
	 * saves a history row copied from both and deletes the status row. If no status row exists,
	 * the empty transaction is committed and nothing changes.
	 */
	public void deleteDesktopUseStatusAndAddHistory(String wsName, String wsNumber,
			String closeType, Date closeDate) throws DbDaoException {
		if (wsName == null || wsNumber == null) {
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			
			// A transient object carrying only the two key fields serves as the composite
			// identifier passed to sess.get.
			DesktopUseStatus dus = new DesktopUseStatus();
			dus.setWsName(wsName);
			dus.setWsNumber(wsNumber);
			
			DesktopUseStatus du = (DesktopUseStatus) sess.get(DesktopUseStatus.class, dus);
			// Read even when no status row exists. If a status row exists but its workstation row
			// does not, wi is null and the copy below throws NullPointerException.
			WorkstationInfo wi = (WorkstationInfo)sess.get(WorkstationInfo.class, wsName);
			if (du != null) {
				DesktopUseHistory duh = new DesktopUseHistory();
				
				duh.setAcquirement(du.getAcquirement());
				duh.setAppName(du.getAppName());
				duh.setAppVersion(du.getAppVersion());
				// Close date and type come from the arguments; every other field comes from du or
				// wi.
				duh.setCloseDate(closeDate);
				duh.setCloseType(closeType);
				duh.setCreateDate(du.getCreateDate());
				duh.setUserDisplayName(du.getUserDisplayName());
				duh.setUserName(du.getUserName());
				duh.setWsName(du.getWsName());
				duh.setWsNumber(du.getWsNumber());
				duh.setAppInitParams(du.getAppInitParams());
				duh.setWsDataPort(du.getWsDataPort());
				duh.setWsInitParams(du.getWsInitParams());
				duh.setWsDisplayName(wi.getWsDisplayName());
				duh.setWsPort(wi.getWsPort());
				duh.setWsType(wi.getWsType());
				duh.setClusterName(wi.getClusterName());
				duh.setWsIp(wi.getWsIp());
				
				// Both writes sit in the same transaction, so t.commit applies the new history row
				// and the status removal together.
				sess.save(duh);
				sess.delete(du);
			}
			
			t.commit();
		} finally {
		    HibernateUtil.closeSession();
		}

	}

	/**
	 * Returns history with the latest close date first. A limit of zero or less turns paging off
	 * and returns every row: (0, 0) lists all, while (20, 10) returns rows 21 to 30.
	 */
	public List<DesktopUseHistory> listDesktopUserHistory(int start, int limit) throws DbDaoException {
		try {
			
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			Criteria criteria = sess.createCriteria(DesktopUseHistory.class);
			criteria.addOrder(Order.desc("closeDate"));
			if (limit > 0) {
				criteria.setFirstResult(start).setMaxResults(limit);
			}
			List<DesktopUseHistory> list = (List<DesktopUseHistory>)criteria.list();
			t.commit();
			
			return list;
		} finally {
		    HibernateUtil.closeSession();
		}
	}
	

	/**
	 * Each user entry is a three-element array of display name, host user name and cluster name. A
	 * row matches when all three fields equal those of any one entry. Rows are sorted by
	 * createDate descending, and paging is always applied, unlike in listDesktopUserHistory.
	 */
	public List<DesktopUseHistory> listUserDesktopUserHistory(List<String[]> user, int start, int limit) throws DbDaoException {
		try {
			
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			Criteria criteria = sess.createCriteria(DesktopUseHistory.class);
			
			Disjunction or = Restrictions.disjunction();
			// An entry shorter than three elements throws ArrayIndexOutOfBoundsException here.
			for (String[] u : user) {
				String displayUser = u[0];
				String hostUser = u[1];
				String clusterName = u[2];
				
				Conjunction and = Restrictions.conjunction();
				and.add(Restrictions.eq("userDisplayName", displayUser));
				and.add(Restrictions.eq("userName", hostUser));
				and.add(Restrictions.eq("clusterName", clusterName));
				
				or.add(and);
			}
			criteria.add(or).addOrder(Order.desc("createDate")).
				setFirstResult(start).setMaxResults(limit);
			
			
			List<DesktopUseHistory> list = (List<DesktopUseHistory>)criteria.list();
			t.commit();
			
			return list;
		} finally {
		    HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Applies the same user filter as listUserDesktopUserHistory, without ordering or paging, and
	 * counts the matches in the database with a row-count projection.
	 */
	public int listUserDesktopUserHistoryCount(List<String[]> user) throws DbDaoException {
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			Criteria criteria = sess.createCriteria(DesktopUseHistory.class);
			
			// This filter must stay identical to the one in listUserDesktopUserHistory, or the
			// count will not match the pages shown.
			Disjunction or = Restrictions.disjunction();
			for (String[] u : user) {
				String displayUser = u[0];
				String hostUser = u[1];
				String clusterName = u[2];
				
				Conjunction and = Restrictions.conjunction();
				and.add(Restrictions.eq("userDisplayName", displayUser));
				and.add(Restrictions.eq("userName", hostUser));
				and.add(Restrictions.eq("clusterName", clusterName));
				
				or.add(and);
			}
			criteria.add(or);
			
			criteria.setProjection( Projections.rowCount() );
			// The single projected value is cast to Integer and unboxed into the returned count.
			int count = (Integer)criteria.uniqueResult();
			t.commit();
			return count;
		} finally {
		    HibernateUtil.closeSession();
		}
	}

	/**
	 * Counts all history rows by loading every entity and taking the list size, returning 0 for a
	 * null or empty list.
	 */
	public int desktopUserHistoryCount() throws DbDaoException {
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			Criteria criteria = sess.createCriteria(DesktopUseHistory.class);
			
			List<DesktopUseHistory> list = (List<DesktopUseHistory>)criteria.list();
			t.commit();
			
			if (list == null || list.size() < 1) {
				return 0;
			} else {
				return list.size();
			}
		} finally {
		    HibernateUtil.closeSession();
		}
	}
}
