/*
 * Keeps per-cluster application rights for users and works out, for a user and cluster, which
 * applications they hold rights for and which applications installed in the cluster they lack.
 * Add, update and delete each run one committed transaction on the session from HibernateUtil and
 * close it in a finally block. The two list methods tag each result with restrictWorkstation: they
 * ask UserWorkstationAppDao.listUserAvailableWsApp whether the user has workstation-level entries
 * for that application inside the cluster, setting 1 if any exist and 0 if none. Those nested
 * calls take and close sessions through HibernateUtil themselves, and they run only after the
 * calling method's own queries have finished.
 */
package ssc.net.cn.scc.desktop.db.dao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

import ssc.net.cn.scc.desktop.db.HibernateUtil;
import ssc.net.cn.scc.desktop.db.beans.UserAppRight;
import ssc.net.cn.scc.desktop.db.beans.UserWorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationApp;
import ssc.net.cn.scc.desktop.db.beans.WorkstationInfo;
import ssc.net.cn.scc.desktop.db.exception.DbDaoException;
import ssc.net.cn.scc.desktop.db.exception.DbDaoExceptionCode;

public class UserAppRightDao {

	public void addUserAppRight(UserAppRight uar)throws DbDaoException{
		if(uar==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.save(uar);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}

	public void updateUserAppRight(UserAppRight uar)throws DbDaoException{
		if(uar==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.update(uar);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}

	public void deleteUserAppRight(UserAppRight uar)throws DbDaoException{
		if(uar==null) throw new DbDaoException("WorkstationInfo is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			sess.delete(uar);
			t.commit();
		} finally{
			HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Requires a non-blank userName and clusterName, then gathers every WorkstationApp on the
	 * cluster's workstations. It drops those whose name and version match any right the user
	 * already holds there, and folds the rest into one UserAppRight per distinct name and version.
	 * Example: ws1 carries A 1.0 and B 2.0, ws2 carries A 1.0 and C 1.0, and the user holds A 1.0;
	 * both A entries go and the result is B 2.0 and C 1.0.
	 */
	@SuppressWarnings("unchecked")
	public List<UserAppRight> listHostUserUnavailableAppList(String userName,String clusterName)throws DbDaoException{
		if(null==userName||userName.trim().equals("")||null==clusterName||clusterName.trim().equals("")) throw new DbDaoException("userName or clusterName is null",DbDaoExceptionCode.NOENTITY);
		
			Session sess=HibernateUtil.currentSession();
			try{
				//1.获取指定集群下所有工作站
				Criteria c1=sess.createCriteria(WorkstationInfo.class);
				c1.add(Restrictions.eq("clusterName", clusterName));
				List<WorkstationInfo> wsList=c1.list();
				//2.获取指定集群下所有的工作站应用
				List<WorkstationApp> wsAppList=new ArrayList<WorkstationApp>();
				for(WorkstationInfo wsInfo:wsList){
					Criteria c2=sess.createCriteria(WorkstationApp.class);
					c2.add(Restrictions.eq("wsName", wsInfo.getWsName()));
					List<WorkstationApp> wsAppListT=c2.list();
					if(null!=wsAppListT&&wsAppListT.size()>0){
						wsAppList.addAll(wsAppListT);
					}
				}
				//3.去除该用户在指定集群下已有权限的应用
				List<WorkstationApp> userUnavailabelWsApp=new ArrayList<WorkstationApp>();
				// Removals go to this copy while the loop below walks wsAppList, so the list being
				// iterated is never modified.
				userUnavailabelWsApp.addAll(wsAppList);
				if(null!=wsAppList&&wsAppList.size()>0){
					Criteria c3=sess.createCriteria(UserAppRight.class);
					c3.add(Restrictions.eq("userName", userName));
					c3.add(Restrictions.eq("clusterName", clusterName));
					List<UserAppRight> appRightList=c3.list();
					if(null!=appRightList&&appRightList.size()>0){
						for(WorkstationApp wsApp:wsAppList){
							for(UserAppRight userAppRight:appRightList){
								// Rights are matched on application name and version only, so one
								// right covers that application on every workstation in the
								// cluster.
								if(wsApp.getAppName().equals(userAppRight.getAppName())&&wsApp.getAppVersion().equals(userAppRight.getAppVersion())){
									userUnavailabelWsApp.remove(wsApp);
									break;
								}
							}
						}
					}
				}
				//4.应用去重
				List<UserAppRight> userUnavailabelAppList=new ArrayList<UserAppRight>();
				if(null!=userUnavailabelWsApp&&userUnavailabelWsApp.size()>0){
					for(WorkstationApp wa:userUnavailabelWsApp){
						int unavailabelTag=1;
						// A name and version already added is skipped, so an application installed
						// on several workstations appears once.
						for(UserAppRight ua:userUnavailabelAppList){
							if(wa.getAppName().equals(ua.getAppName())&&wa.getAppVersion().equals(ua.getAppVersion())){
								unavailabelTag=0;
								break;
							}
						}
						if(unavailabelTag==1){
							// Each result is a new, unsaved UserAppRight filled from the
							// application and the method's arguments.
							UserAppRight uar=new UserAppRight();
							uar.setAppName(wa.getAppName());
							uar.setAppVersion(wa.getAppVersion());
							uar.setClusterName(clusterName);
							uar.setUserName(userName);
							uar.setMaxNumber(-1);
							int restrictWorkstation=0;//默认不限制主机访问
							//查询该用户工作站应用表中有该用户记录，则为限制主机访问
							UserWorkstationAppDao userWsAppDao=new UserWorkstationAppDao();
							List<UserWorkstationApp> userAppList=userWsAppDao.listUserAvailableWsApp(userName, clusterName, wa.getAppName(), wa.getAppVersion());
							if(null!=userAppList&&userAppList.size()>0){
								restrictWorkstation=1;//限制主机访问
							}
							uar.setRestrictWorkstation(restrictWorkstation);
							userUnavailabelAppList.add(uar);
						}
					}		
				}
				return userUnavailabelAppList;
				
			}catch(Exception e){
				// Any exception from the block, including a DbDaoException from the nested DAO
				// call, is rethrown as a DbDaoException with NOENTITY.
				throw new DbDaoException("listHostUserUnavailabelAppList error!",DbDaoExceptionCode.NOENTITY);
			}finally{
				HibernateUtil.closeSession();
			}
	}
	
	/**
	 * Loads the user's stored rights in the cluster, then, after the commit, sets
	 * restrictWorkstation on each loaded right with one nested DAO call per right; blank arguments
	 * are rejected before a session is taken.
	 */
	@SuppressWarnings("unchecked")
	public List<UserAppRight> listHostUserAvailableAppList(String userName,String clusterName)throws DbDaoException{
		if(null==userName||userName.trim().equals("")||null==clusterName||clusterName.trim().equals("")) throw new DbDaoException("hostUserName or clusterName is null",DbDaoExceptionCode.NOENTITY);
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			Criteria criteria=sess.createCriteria(UserAppRight.class);
			criteria.add(Restrictions.eq("userName", userName));
			criteria.add(Restrictions.eq("clusterName", clusterName));
			List<UserAppRight> list=criteria.list();
			t.commit();
			//查询该用户对该应用是否工作站应用限制
			for(UserAppRight userAppRight:list){
				int restrictWorkstation=0;//默认不限制主机访问
				//查询该用户工作站应用表中有该用户记录，则为限制主机访问
				UserWorkstationAppDao userWsAppDao=new UserWorkstationAppDao();
				List<UserWorkstationApp> userAppList=userWsAppDao.listUserAvailableWsApp(userName, clusterName, userAppRight.getAppName(), userAppRight.getAppVersion());
				if(null!=userAppList&&userAppList.size()>0){
					restrictWorkstation=1;//限制主机访问
				}
				userAppRight.setRestrictWorkstation(restrictWorkstation);
			}
			
			return list;
		} finally{
			HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Each array must hold a userName at index 0 and a clusterName at index 1. The pairs are ANDed
	 * inside and ORed together, so [[u1, c1], [u2, c2]] becomes (userName=u1 and clusterName=c1)
	 * or (userName=u2 and clusterName=c2).
	 */
	@SuppressWarnings("unchecked")
	public List<UserAppRight> listUserAppRight(List<String[]> userApp)throws DbDaoException{
		Session sess=null;
		try{
			sess=HibernateUtil.currentSession();
			Transaction t=sess.beginTransaction();
			Criteria criteria=sess.createCriteria(UserAppRight.class);
			Disjunction or = Restrictions.disjunction();
			for (String[] ua : userApp) {		
				Conjunction and = Restrictions.conjunction();
				and.add(Restrictions.eq("userName", ua[0]));
				and.add(Restrictions.eq("clusterName", ua[1]));
				or.add(and);
			}
			criteria.add(or);
			List<UserAppRight> list=criteria.list();
			t.commit();
			return list;
		} finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Passes a probe carrying appName, appVersion, userName and clusterName to Session.get as the
	 * identifier, so the lookup is by all four; null comes back when no row has that combination.
	 */
	public UserAppRight getUserAppRight(String appName , String appVersion ,  String clusterName, String userName){
		Session sess = null;
		try{
			UserAppRight ua = new UserAppRight();
			ua.setAppName(appName);
			ua.setAppVersion(appVersion);
			ua.setUserName(userName);
			ua.setClusterName(clusterName);
			 sess = HibernateUtil.currentSession();
			Transaction t = sess.beginTransaction();
			UserAppRight uar = (UserAppRight) sess.get(UserAppRight.class, ua);
			t.commit();
			return uar;
		}finally {
			HibernateUtil.closeSession();
		}
		
	}

}
