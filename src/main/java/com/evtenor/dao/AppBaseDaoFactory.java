/*
 * Hands out one shared DAO per table type for the app's base database, creating each lazily on
 * first request with double-checked locking on the factory class. The typed getters all go through
 * createInstance and cast its result, so each getter relies on the switch mapping its type to the
 * matching DAO class. clearDataAll resets both the stored public preferences and every table the
 * base adapter lists.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.HFApplication;
import com.evtenor.utils.sp.SpUtilsPublic;

public class AppBaseDaoFactory {
	/**
	 * CARD has no case in createInstance, so it falls to default and yields null.
	 */
	public enum DaoType {
		RES, AREA, KINDERGARTEN, USER_INO, CONTACT_USER, IP_CONF, CARD
	}

	private static final String TAG = AppBaseDaoFactory.class.getSimpleName();
	/**
	 * Cached instances; the Context passed on the first request for a type is the one that DAO
	 * keeps, and contexts passed later are ignored.
	 */
	private static ResDao mResDao = null;
	private static AreaDao mAreaDao = null;
	private static KindergartenDao kindergartenDao = null;
	private static UserDao mUserDao = null;
	private static ContactUserModelDao contactUserDao = null;
	private static IpConfigurationDao mIpConfDao = null;

	public static AppBaseAbstractDao createInstance(Context context,
			DaoType daoType) {
		AppBaseAbstractDao dao = null;
		switch (daoType) {
		case RES:
			// The outer check avoids locking once the DAO exists; the inner check stops two
			// threads that both saw null from building two instances.
			if (mResDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mResDao == null) {
						mResDao = new ResDao(context);
					}
				}
			}
			dao = mResDao;
			break;
		case AREA:
			if (mAreaDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mAreaDao == null) {
						mAreaDao = new AreaDao(context);
					}
				}
			}
			dao = mAreaDao;
			break;
		case KINDERGARTEN:
			if (kindergartenDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (kindergartenDao == null) {
						kindergartenDao = new KindergartenDao(context);
					}
				}
			}
			dao = kindergartenDao;
			break;
		case CONTACT_USER:
			if (contactUserDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (contactUserDao == null) {
						contactUserDao = new ContactUserModelDao(context);
					}
				}
			}
			dao = contactUserDao;
			break;
		case USER_INO:
			if (mUserDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mUserDao == null) {
						mUserDao = new UserDao(context);
					}
				}
			}
			dao = mUserDao;
			break;
		case IP_CONF:
			if (mIpConfDao == null) {
				synchronized (AppBaseDaoFactory.class) {
					if (mIpConfDao == null) {
						mIpConfDao = new IpConfigurationDao(context);
					}
				}
			}
			dao = mIpConfDao;
			break;

		default:
			break;
		}
		return dao;

	}

	public static ResDao getResDao(Context context) {
		return (ResDao) createInstance(context, DaoType.RES);
	}

	public static AreaDao getAreaDao(Context context) {
		return (AreaDao) createInstance(context, DaoType.AREA);
	}

	public static KindergartenDao getKindergartenDao(Context context) {
		return (KindergartenDao) createInstance(context, DaoType.KINDERGARTEN);
	}

	public static ContactUserModelDao getContactUserDao(Context context) {
		return (ContactUserModelDao) createInstance(context, DaoType.CONTACT_USER);
	}

	public static UserDao getUserDao(Context context) {
		return (UserDao) createInstance(context, DaoType.USER_INO);
	}

	public static IpConfigurationDao getIpConfigurationDao(Context context) {
		return (IpConfigurationDao) createInstance(context, DaoType.IP_CONF);
	}

	/**
	 * Both steps use HFApplication.getContext(): shared preferences are cleared first, then each
	 * table is emptied through a fresh AppGlobalHelperDao.
	 */
	public static void clearDataAll(Context context) {
		SpUtilsPublic.clear(HFApplication.getContext());
		AppGlobalHelperDao globalHelperDao = new AppGlobalHelperDao(
				HFApplication.getContext());
		globalHelperDao.clearAllTable();
	}

}
