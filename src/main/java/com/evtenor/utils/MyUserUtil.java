/*
 * Keeps the signed-in user's profile and the chat and upload bookkeeping as static state for the
 * whole process, and runs the login, roster and logout flows. Login is kept in the private
 * "myUser" preferences file as a flag and the stored user id. getUserInfo loads the user row from
 * the DAO by id and copies its fields into the static fields, so the profile getters return
 * defaults until getUserInfo, getLoginUser or saveMyUserModelAndGetRosterId has run. autoLogin
 * either replays the stored credentials through LoginParse or asks for the area list. logout
 * clears notifications, the service, the activities and the preferences, then ends the process.
 */
package com.evtenor.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.BaseColumns;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.HfService;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.EventCenter;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.AreaSelectParse;
import com.evtenor.event.parse.GetCardListParse;
import com.evtenor.event.parse.GetClassListReqAndResParse;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.event.parse.NewRosterParse;
import com.evtenor.event.parse.PublishPtoParse2;
import com.evtenor.event.parse.RosterParse;
import com.evtenor.event.parse.SendChatPhotoParse;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyUserUtil implements SharedPrefConstant, BaseColumns,Serializable{
	
	private static final String TAG = MyUserUtil.class.getSimpleName();

	/**
	 * The profile fields from here to classId are filled together by getUserInfo from one DAO row;
	 * being static, one current user is shared process-wide and the fields hold 0 or null until
	 * that runs.
	 */
	private static int userId;

	private static String iconUrl;
	private static int kindergartenId;
	/**用户类型*/
	private static int userType;
	private static String account;
	private static String userName;
	private static String phone;
	private static String passWord;
	private static int classId;
	/**系统设置消息提示音*/
	private static int isSound;
	/**
	 * Both KEY_IS_LOGIN and the stored user id live in this one private file; clearLoginInfo wipes
	 * the whole file, so any other key written here is lost on logout too.
	 */
	public static final String FILE_NAME = "myUser";;
	/**
	 * setLoginUser stores the user id under this key; getLoginUser reads it back with 0 as the
	 * default when nothing was saved.
	 */
	public static final String KET_SUCCESS_LOGIN_USER_ID = "key_success_login_info";
	/**是否已登录*/
	public static final String KEY_IS_LOGIN = "key_is_login";
	private static boolean canExit = true;
	private static boolean needRefresh = false;
	/**当前聊天窗口对象ID*/
	public static String FRIENDID = "";
	/**当前聊天窗口对象类型*/
	public static int FRIENDID_TYPE = 0;
	/**好友联系人是否在更新中 true:更新中;false:没更新*/
	public static boolean isOnRefresh = false;
	/**是否有发送过对话消息和图片*/
	public static boolean tansmitMixMsg = false;
	/**是否有发送过对话消息*/
	public static boolean tansmitMsg = false;
	/**是否需要重连*/
	public static boolean needReconnection = false;
	
	/**初始化数据管理*/
	/**保存发过的聊天图片的parse*/
	public static Map<String, SendChatPhotoParse> sendChatPhotoMap = new ConcurrentHashMap<String, SendChatPhotoParse>();
	/**消息发送失败列表*/
	public static List<String> sendFailChatList = new ArrayList<String>();
	/**消息ID队列*/
	public static List<Integer> msgItemIdList = new ArrayList<Integer>();
	/**图文混排消息ID队列*/
	public static List<Integer> mixMsgItemIdList = new ArrayList<Integer>();
	/**发送聊天图片ID队列*/
	public static List<Long> uploadImageIdList = new ArrayList<Long>();
	/**上传聊天图片成功ID列表*/
	public static List<Integer> uploadChatPhotoIdList = new ArrayList<Integer>();
	/**上传消息图片进度Map*/
	public static Map<Long, Double> chatProgressMsgMap = new HashMap<Long, Double>();
	/**上传图文混排进度Map*/
	public static Map<Long, Double> chatProgressMixMap = new HashMap<Long, Double>();
	/**解析回复消息ACK的Map*/
	public static Map<String, Integer> chatParseMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * The upload host and port have no default and stay null and 0 until their setters are called.
	 */
	public static String uploadFileHost;
	public static int uploadFilePort;
	public static int photoCounts;
	/**
	 * dirList stays null until setDirList; unlike uploadBatchList, its getter does not create it.
	 */
	public static List<String> dirList;
	
	/**
	 * Created lazily by getUploadBatchList, so read it through that getter rather than the field.
	 */
	public static List<Long> uploadBatchList;

	public static int getUserId() {
		return userId;
	}

	public static void setUserId(int userId) {
		MyUserUtil.userId = userId;
	}

	public static String getIconUrl() {
		return iconUrl;
	}

	public static void setIconUrl(String iconUrl) {
		MyUserUtil.iconUrl = iconUrl;
	}

	public static int getKindergartenId() {
		return kindergartenId;
	}

	public static void setKindergartenId(int kindergartenId) {
		MyUserUtil.kindergartenId = kindergartenId;
	}

	public static int getUserType() {
		return userType;
	}

	public static void setUserType(int userType) {
		MyUserUtil.userType = userType;
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		MyUserUtil.account = account;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		MyUserUtil.userName = userName;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		MyUserUtil.phone = phone;
	}

	public static String getPassWord() {
		return passWord;
	}

	public static void setPassWord(String passWord) {
		MyUserUtil.passWord = passWord;
	}

	public static int getClassId() {
		return classId;
	}

	public static void setClassId(int classId) {
		MyUserUtil.classId = classId;
	}
	public static int getIsSound() {
		return isSound;
	}

	public static void setIsSound(int isSound) {
		MyUserUtil.isSound = isSound;
	}

	/**
	 * A replayed login needs both the saved flag and HfService.isReady(); a saved login whose
	 * service is not ready yet takes the else branch and requests the area list instead.
	 */
	public static void autoLogin() {
		// 自动登录
		if (isLogin(HFApplication.getContext()) && HfService.isReady()) {//判断是否登录
			//获取偏好中保持登录信息
			UserModel user = getLoginUser(HFApplication.getContext());
			// With no stored user, only a log line is written: neither a login nor an area-list
			// request is sent.
			if (null != user) {//非空判断
				Log.e(TAG, "正在自动登陆");
				//自动登录信息
				LoginParse.getInstance().loginAction(user.getAccount(), user.getPassWord(),
						user.getKindergartenId(), user.getClientVersion(),
						user.getClientType());
				Log.e(TAG, "帐号"+user.getAccount());
			} else {
				Log.e(TAG, "数据库没有此信息");
			}
		} else {
			//地区列表请求
			Log.e(TAG, "地区列表请求");
			AreaSelectParse.getInstance(HFApplication.getContext()).getAreaListReq();
		}
	}

	/**
	 * 是否保存了登陆信息
	 */
	public static boolean isLogin(Context context) {
		// Returns false when the flag was never written, after setLogin(false), and after
		// clearLoginInfo.
		return  context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_IS_LOGIN, false);
	}

	public static void setLogin(Context context, boolean isLogin) {
		// commit() writes synchronously before returning; its boolean result is ignored.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_IS_LOGIN, isLogin).commit();
	}

	public static void clearLoginInfo(Context context) {
		// Removes every key in the file, the login flag and the stored user id alike.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.clear().commit();

	}

	/**
	 * The only caller is saveMyUserModelAndGetRosterId, after the user row has been inserted.
	 */
	private static void setLoginUser(Context context, int UserID) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KET_SUCCESS_LOGIN_USER_ID, UserID).commit();
	}

	public static UserModel getLoginUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// When no id was saved this is 0, and getUserInfo then looks up the row for id 0.
		int id = preferences.getInt(KET_SUCCESS_LOGIN_USER_ID, 0);
		// getUserInfo also overwrites all static profile fields, so reading the login user resets
		// the session state to the stored row as a side effect.
		UserModel model = getUserInfo(id);
		Log.e(TAG, "登陆的信息:" + model.getAccount() + "名字：" + model.getUserName());
		return model;
	}

	public static boolean isCanExit() {
		return canExit;
	}

	public static void setCanExit(boolean canExit) {
		MyUserUtil.canExit = canExit;
	}
	public static boolean isNeedRefresh() {
		return needRefresh;
	}

	public static void setNeedRefresh(boolean needRefresh) {
		MyUserUtil.needRefresh = needRefresh;
	}

	public static boolean isOnRefresh() {
		return isOnRefresh;
	}

	public static void setOnRefresh(boolean isOnRefresh) {
		MyUserUtil.isOnRefresh = isOnRefresh;
	}

	/**
	 * 获取联系人
	 */
	public static void getRosterIds() {
		// Called for its side effects only; the returned instance is discarded before the request
		// is built.
		RosterParse.getInstance(HFApplication.getContext());
		HfProtocol.GetRosterReq.Builder builder = HfProtocol.GetRosterReq
				.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		/**加载缓存中的联系人更新时间*/
		int contact_mark = (Integer) SpUtils.get(HFApplication.getContext(),
				"contact_mark", 0);
		if (0 == contact_mark) {
			builder.setListMark(0);
		} else {
			builder.setListMark(0);
		}
		// The serialized GetRosterReq becomes the packet body and is handed to EventCenter as a
		// PacketEvent, not written to a socket here.
		Packet pt = new Packet((short) 265);
		byte[] getRoster = builder.build().toByteArray();
		pt.setBody(getRoster);
		EventCenter.dispatch(new PacketEvent(pt));
		
	}
	/**
	 * 获取群组成员列表
	 */
	public static void  newGetRosterId() {
		NewRosterParse.getInstance(HFApplication.getContext()).getGroupListReq();
	}
	/**保存用戶信息 更新/获取群组列表*/
	public static void saveMyUserModelAndGetRosterId(UserModel model) {
		// The row must be inserted first so that getUserInfo below can read it back by the same
		// id; the id saved to preferences lets getLoginUser find it on later starts.
		AppBaseDaoFactory.getUserDao(HFApplication.getContext()).addUser(model);//插入用户信息数据
		setLoginUser(HFApplication.getContext(), model.getUserId());//保存偏好
		// The return value is unused; the call fills the static profile fields from the freshly
		// stored row.
		getUserInfo(model.getUserId());
		/**注册接口 */
		HfReqAndResRigiter.regiterNotifyListener(HFApplication.getContext());
		//更新群组列表
		MyUserUtil.newGetRosterId();
	}
	/**获取用戶信息*/
	public static UserModel getUserInfo(int userId) {
		/** 保留数据操作到本地以备使用*/
		UserModel item = AppBaseDaoFactory.getUserDao(HFApplication.getContext()).getUserById(userId);
		// Each profile field is copied from the row; note that the row's type becomes userType.
		MyUserUtil.setUserId(item.getUserId());
		MyUserUtil.setIconUrl(item.getIconUrl());
		MyUserUtil.setKindergartenId(item.getKindergartenId());
		MyUserUtil.setUserType(item.getType());
		MyUserUtil.setAccount(item.getAccount());
		MyUserUtil.setUserName(item.getUserName());
		MyUserUtil.setPhone(item.getPhone());
		MyUserUtil.setPassWord(item.getPassWord());
		MyUserUtil.setClassId(item.getClassId());
		/**系统设置消息提示音*/
		int sound = (Integer) SpUtils.get(HFApplication.getContext(),
				"open_the_sound", 0);
		MyUserUtil.setIsSound(sound);
		return item;
	}

	public static boolean isTansmitMsg() {
		return tansmitMsg;
	}

	public static void setTansmitMsg(boolean tansmitMsg) {
		MyUserUtil.tansmitMsg = tansmitMsg;
	}

	public static boolean isNeedReconnection() {
		return needReconnection;
	}

	public static void setNeedReconnection(boolean needReconnection) {
		MyUserUtil.needReconnection = needReconnection;
	}
	public static boolean isTansmitMixMsg() {
		return tansmitMixMsg;
	}

	public static void setTansmitMixMsg(boolean tansmitMixMsg) {
		MyUserUtil.tansmitMixMsg = tansmitMixMsg;
	}
	
	/**
	 * 退出登录
	 */
	public static void logout(Context context) {
		// Order of teardown: notifications cancelled, login flag cleared, service stopped,
		// activities finished, preference file wiped, and process exit queued last.
		NotificationManager nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		setLogin(context, false);
		context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, HfService.class));
		CommonActivityManager.getActivityManager().exitApp();
		// This also drops the KEY_IS_LOGIN value just written as false; isLogin reads false either
		// way.
		clearLoginInfo(context);
		// System.exit(0) is handed to runInBackground as the final step, after every cleanup call
		// above has been issued.
		HFApplication.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
				System.exit(0);
			}
		});
	}

	public static String getUploadFileHost() {
		return uploadFileHost;
	}

	public static void setUploadFileHost(String uploadFileHost) {
		MyUserUtil.uploadFileHost = uploadFileHost;
	}

	public static int getUploadFilePort() {
		return uploadFilePort;
	}

	public static void setUploadFilePort(int uploadFilePort) {
		MyUserUtil.uploadFilePort = uploadFilePort;
	}
	public static int getPhotoCounts() {
		return photoCounts;
	}
	public static void setPhotoCounts(int photoCounts) {
		MyUserUtil.photoCounts = photoCounts;
	}
	public static List<String> getDirList() {
		return dirList;
	}
	public static void setDirList(List<String> dirList) {
		MyUserUtil.dirList = dirList;
	}
	/**获取已有班级信息*/
	public static void  getClassList() {
		GetClassListReqAndResParse.getInstance(HFApplication.getContext()).getClassListReq();
	}
	/**获取绑定的卡列表*/
	public static void getCardList() {
		GetCardListParse.getInstance(HFApplication.getContext()).getBindCardListReq();
	}
	public static List<Long> getUploadBatchList() {
		// Created on first access so callers never get null back, even after
		// setUploadBatchList(null).
		if (null == uploadBatchList) {
			uploadBatchList = new ArrayList<Long>();
		}
		return uploadBatchList;
	}
	public static void setUploadBatchList(List<Long> uploadBatchList) {
		MyUserUtil.uploadBatchList = uploadBatchList;
	}
	/**重置数据管理*/
	public static void resetListData () {
		// Empties every chat tracking collection; uploadBatchList, dirList, photoCounts, FRIENDID
		// and the boolean flags are left as they are.
		sendFailChatList.clear();
		sendChatPhotoMap.clear();
		msgItemIdList.clear();
		mixMsgItemIdList.clear();
		uploadImageIdList.clear();
		uploadChatPhotoIdList.clear();
		chatProgressMsgMap.clear();
		chatProgressMixMap.clear();
		chatParseMap.clear();
		// Called for its side effects only; the returned instance is not used.
		PublishPtoParse2.getInstance(HFApplication.getContext());
	}
}
