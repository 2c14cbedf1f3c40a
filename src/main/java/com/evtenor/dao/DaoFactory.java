/*
 * Lazily creates one shared instance per DAO type and keeps it in static fields for the rest of
 * the process. createInstance switches on DaoType and guards each creation with a double-checked
 * lock on DaoFactory.class. The typed getters call it and cast to the concrete class. The Context
 * given on a type's first request is the one passed to that DAO's constructor; later contexts are
 * ignored for that type. clearDataAll wipes stored preferences and table data but leaves the
 * cached instances in place.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.HFApplication;
import com.evtenor.utils.sp.SpUtils;

public class DaoFactory {
	private static final String TAG = DaoFactory.class.getSimpleName();

	/**
	 * Each of the 11 constants has its own case in createInstance, which picks the field and class
	 * to construct.
	 */
	public enum DaoType {
		ROSTER_DAO,
		ROSTER_GROUP_DAO,
		CHAT_DAO,
		CHAT_MIX_DAO,
		CLASS_BATCH_DAO,
		BATCH_COMMENT_DAO,
		BATCH_PHOTO_DAO,
		CLASS_NAME_DAO,
		BABY_MONTH,
		BABY_PHOTO,
		CARD,
	}

	/**
	 * Each field is null until its type is first requested; no shown code resets them.
	 */
	private static RosterDao mRosterDao = null;
	private static RosterGroupDao mRosterGroupDao = null;
	private static ChatDao mChatDao = null;
	private static ChatMixDao mChatMixDao = null;
	private static ClassBatchDao mClassBatchDao = null;
	private static ClassCommentDao mBatchCommentDao = null;
	private static ClassPhotoDao mBatchPhotoDao = null;
	private static ClassNameDao mClassNameDao = null;
	private static BabyMonthDao mBabyMonthDao = null;
	private static BabyPhotoInfoDao mBabyPtoInfoDao = null;
	private static CardInfoDao cardinfoDao = null;

	/**
	 * The context argument is not used; both calls take the application context from
	 * HFApplication. Preferences are cleared before the tables.
	 */
	public static void clearDataAll(Context context){
		SpUtils.clear(HFApplication.getContext());
		GlobalHelperDao globalHelperDao = new GlobalHelperDao(HFApplication.getContext());
		globalHelperDao.clearAllTable();
	}

	/**
	 * A null type throws NullPointerException at the switch. Every case follows the same pattern:
	 * an unlocked null check as a fast path, then a second check inside the lock, so two racing
	 * threads build at most one instance.
	 */
	public static AbstractDao createInstance(Context context, DaoType type) {
		AbstractDao dao = null;

		switch (type) {
			case ROSTER_GROUP_DAO: {
				if (null == mRosterGroupDao) {
					synchronized (DaoFactory.class) {
						if (null == mRosterGroupDao) {
							mRosterGroupDao = new RosterGroupDao(context);
						}
					}
				}
				dao = mRosterGroupDao;
			}break;
			case ROSTER_DAO: {
				if (null == mRosterDao) {
					synchronized (DaoFactory.class) {
						if (null == mRosterDao) {
							mRosterDao = new RosterDao(context);
						}
					}
				}
				dao = mRosterDao;
			}break;
			case CHAT_DAO:{
				if (null == mChatDao) {
					synchronized (DaoFactory.class) {
						if (null == mChatDao) {
							mChatDao = new ChatDao(context);
						}
					}
				}
				dao = mChatDao;
			}break;
			case CHAT_MIX_DAO:{
				if (null == mChatMixDao) {
					synchronized (DaoFactory.class) {
						if (null == mChatMixDao) {
							mChatMixDao = new ChatMixDao(context);
						}
					}
				}
				dao = mChatMixDao;
			}break;
			case CLASS_BATCH_DAO:
				if (null == mClassBatchDao) {
					synchronized (DaoFactory.class) {
						if (null == mClassBatchDao) {
							mClassBatchDao = new ClassBatchDao(context);
						}
					}
				}
				dao = mClassBatchDao;
				break;
			case BATCH_PHOTO_DAO:
				if (null == mBatchPhotoDao) {
					synchronized (DaoFactory.class) {
						if (null == mBatchPhotoDao) {
							mBatchPhotoDao = new ClassPhotoDao(context);
						}
					}
				}
				dao = mBatchPhotoDao;
				break;
			case BATCH_COMMENT_DAO:
				if (null == mBatchCommentDao) {
					synchronized (DaoFactory.class) {
						if (null == mBatchCommentDao) {
							mBatchCommentDao = new ClassCommentDao(context);
						}
					}
				}
				dao = mBatchCommentDao;
				break;
			case CLASS_NAME_DAO:
				if (null == mClassNameDao) {
					synchronized (DaoFactory.class) {
						if (null == mClassNameDao ) {
							mClassNameDao = new ClassNameDao(context);
						}
					}
				}
				dao = mClassNameDao;
				break;
			case BABY_MONTH:
				if (null == mBabyMonthDao ) {
					synchronized (DaoFactory.class) {
						if (null == mBabyMonthDao) {
							mBabyMonthDao = new BabyMonthDao(context);
						}
					}
				}
				dao = mBabyMonthDao;
                break;
			case BABY_PHOTO:
				if (null == mBabyPtoInfoDao) {
					synchronized (DaoFactory.class) {
						if (null ==  mBabyPtoInfoDao) {
							mBabyPtoInfoDao = new BabyPhotoInfoDao(context);
						}
					}
				}
				dao = mBabyPtoInfoDao;
                break;
			case CARD:
				if (null == cardinfoDao) {
					synchronized (DaoFactory.class) {
						if (null ==  cardinfoDao) {
							cardinfoDao = new CardInfoDao(context);
						}
					}
				}
				dao = cardinfoDao;
                break;
		}
		return dao;
	}


	/**
	 * Each cast matches the class that the corresponding case constructs, so it does not fail for
	 * these getters.
	 */
	public static BabyMonthDao getBabyMonthDao(Context context){
		return (BabyMonthDao) createInstance(context,DaoType.BABY_MONTH);
	}
	public static BabyPhotoInfoDao getBabyPhoto(Context context){
		return (BabyPhotoInfoDao) createInstance(context,DaoType.BABY_PHOTO);
	}
	public static ClassCommentDao getBatchCommentDao(Context context){
		return (ClassCommentDao) createInstance(context, DaoType.BATCH_COMMENT_DAO);

	}

	public static ClassPhotoDao getBatchPhotoDao(Context context){
		return (ClassPhotoDao) createInstance(context, DaoType.BATCH_PHOTO_DAO);

	}

	public static ClassNameDao getClassNameDao(Context context){
		return (ClassNameDao) createInstance(context, DaoType.CLASS_NAME_DAO);
	}

	public static ClassBatchDao getClassBatchDao(Context context) {
		return (ClassBatchDao) createInstance(context, DaoType.CLASS_BATCH_DAO);
	}

	public static ChatMixDao getChatMixDao(Context context) {
		return (ChatMixDao) createInstance(context, DaoType.CHAT_MIX_DAO);
	}

	public static CardInfoDao getCardInfoDao(Context context) {
		return (CardInfoDao) createInstance(context, DaoType.CARD);
	}

	public static ChatDao getChatDao(Context context) {
		return (ChatDao) createInstance(context, DaoType.CHAT_DAO);
	}
	public static RosterDao getRosterDao(Context context) {
		return (RosterDao) createInstance(context, DaoType.ROSTER_DAO);
	}

	public static RosterGroupDao getRosterGroupDao(Context context) {
		return (RosterGroupDao) createInstance(context, DaoType.ROSTER_GROUP_DAO);
	}
}
