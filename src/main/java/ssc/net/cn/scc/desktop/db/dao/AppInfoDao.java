/*
 * Saves, updates and deletes AppInfo rows, each call in its own Hibernate transaction on the
 * thread's session from HibernateUtil. A null argument raises DbDaoException with code NOENTITY
 * before any session is used. If save, update, delete or commit throws, the exception propagates
 * after the finally block has closed the session.
 */
package ssc.net.cn.scc.desktop.db.dao;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.AppInfo;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class AppInfoDao {

	public void addAppInfo(AppInfo appInfo) throws DbDaoException {
		if (appInfo == null) {
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			// HibernateUtil.init must have run earlier, or obtaining the session fails.
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.save(appInfo);
			t.commit();
		} finally {
		    // Closing also clears the thread's ThreadLocal slot, so no session state carries over
		    // to the next DAO call.
		    HibernateUtil.closeSession();
		}
	}

	public void updateAppInfo(AppInfo appInfo) throws DbDaoException {
		if (appInfo == null) {
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.update(appInfo);
			t.commit();
		} finally {
		    HibernateUtil.closeSession();
		}
	}

	public void deleteAppInfo(AppInfo appInfo) throws DbDaoException {
		if (appInfo == null) {
			throw new DbDaoException("WorkstationInfo is null", DbDaoExceptionCode.NOENTITY);
		}
		try {
			Session sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			sess.delete(appInfo);
			t.commit();
		} finally {
		    HibernateUtil.closeSession();
		}
	}
	


}
