/*
 * Keeps one process-wide Hibernate SessionFactory, built from a configuration file path, and gives
 * each thread its own Session held in a ThreadLocal. init must run before currentSession, which
 * otherwise dereferences a null factory; later init calls keep the first factory.
 */
package ssc.net.cn.scc.desktop.db;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {
	private static SessionFactory sessionFactory;
	
	private final static ThreadLocal<Session> m_session = new ThreadLocal<Session>();
    
	public static void init(String hibernateFile) {
		try {	    
			if (sessionFactory == null) {
				sessionFactory = new Configuration().configure(new File(hibernateFile)).buildSessionFactory();
			}
		} catch (HibernateException ex) {
			ex.printStackTrace();
			throw new RuntimeException("create SessionFactory error: " + ex.getMessage(), ex);
		}	    
	}
	
	public static Session currentSession() throws HibernateException {
		Session session = m_session.get();
		if (session == null) {
			session = sessionFactory.openSession();
			m_session.set(session);
		}
		return session;
	}
	
	public static void closeSession() throws HibernateException {
		Session session = m_session.get();
		// The slot is cleared before closing, so the next currentSession on this thread opens a
		// fresh Session.
		m_session.set(null);
		if (session != null) {
			session.close();
		}
	}
	
}
