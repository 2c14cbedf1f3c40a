/*
 * Shows one user's profile and lets the viewer start a single chat with them. initView reads the
 * id from the intent and subscribes to event 40. initData first fills the page from local data,
 * the contact table and then the in-memory roster, and asks the server for fresh details only
 * while the socket is connected. When the reply arrives, update filters it by user id and hands it
 * to showInfo on the UI thread. showInfo also records the name and icon that sendMsg later puts
 * into the chat item, and the event subscription lasts from initView until onDestroy.
 */
package com.evtenor.jnxq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.dao.model.UserDetailModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.UserDetailParse;
import com.evtenor.jnxq.R;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;

/**
 * 个人详情
 * 
 * intent参数：AudienceId 用户id(int)。先显示本地缓存的联系人信息，再请求服务器(398→399，事件40)
 */
public class UserDetailActivity extends HFBaseActivity implements EventUpdateListener {

	/**
	 * 用户类型对应的名称(0 家长)
	 */
	private static final int[] USER_TYPE_NAMES = { R.string.user_type_parent, R.string.user_type_teacher,
			R.string.user_type_yuanzhang, R.string.user_type_yunwei, R.string.user_type_yunying,
			R.string.user_type_shangyezhanghu, R.string.user_type_agent, R.string.user_type_photograter,
			R.string.user_type_jiaowei };

	private ImageView mImgAvater;
	private TextView mTvName;
	private TextView mTvStatus;
	private TextView mTvFrom;
	private TextView mTvDetails;
	private Button mBtnSend;

	private HFinalBitmap mFinalBitmap;
	/**
	 * Defaults to 0 when the intent carries no AudienceId, and every lookup and request then uses
	 * 0.
	 */
	private int mUserId;
	/**
	 * Name and icon from the last showInfo call; they stay null if nothing has been shown yet, and
	 * sendMsg passes them on as they are.
	 */
	private String mUserName;
	private String mIconUrl;

	@Override
	public int layoutResID() {
		return R.layout.user_detail_activity;
	}

	@Override
	public void initView() {
		// Must stay paired with the removal in onDestroy, otherwise the listener registry keeps
		// this activity and keeps calling update after it is gone.
		EventCenter.addEventUpdateListener((short) 40, this);
		setTitleText(getResString(R.string.user_detail_title));
		mImgAvater = (ImageView) findViewById(R.id.iv_user_avater);
		mTvName = (TextView) findViewById(R.id.tv_user_name);
		mTvStatus = (TextView) findViewById(R.id.tv_user_status);
		mTvFrom = (TextView) findViewById(R.id.tv_user_from);
		mTvDetails = (TextView) findViewById(R.id.tv_user_details);
		mBtnSend = (Button) findViewById(R.id.user_detail_send_btn);
		mFinalBitmap = HFinalBitmap.create(this);

		mUserId = getIntent().getIntExtra("AudienceId", 0);
		// 自己的详情不能给自己发消息
		if (mUserId == MyUserUtil.getUserId()) {
			mBtnSend.setVisibility(View.GONE);
		}
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
	}

	@Override
	public void initData() {
		showNativeInfo();
		if (SocketConnection.getInstance().isConnection()) {
			UserDetailParse.getInstance(this).getUserDetailReq(mUserId);
		} else {
			T.showShort(this, R.string.connect_server_string);
		}
	}

	/**
	 * 显示本地缓存的联系人信息
	 */
	private void showNativeInfo() {
		ContactUserModel contact = AppBaseDaoFactory.getContactUserDao(this).getContactUserModelByUserId(mUserId);
		// A cached contact is used only when it has a non-empty name. Otherwise the roster entry
		// is tried, which carries no user type, so -1 is passed and the status text is left
		// untouched.
		if (contact != null && !TextUtils.isEmpty(contact.getUserName())) {
			showInfo(contact.getUserName(), contact.getIconUrl(), contact.getUserType(), contact.getUserScope(), null);
			return;
		}
		RosterModel roster = GlobalVar.rosterMap.get(mUserId);
		if (roster != null) {
			showInfo(roster.getName(), roster.getIconUrl(), -1, null, null);
		} else {
			// 等待服务器返回
			mTvName.setText(R.string.user_detail_load);
		}
	}

	private void showInfo(String name, String iconUrl, int userType, String scope, String details) {
		mUserName = name;
		mIconUrl = iconUrl;
		mTvName.setText(name);
		// Indexes the role table directly: type 1 shows the teacher label, while -1 or any value
		// past the last entry leaves the previous text. Blank scope and details are skipped the
		// same way, so a later server reply never clears text already shown from the cache.
		if (userType >= 0 && userType < USER_TYPE_NAMES.length) {
			mTvStatus.setText(USER_TYPE_NAMES[userType]);
		}
		if (!TextUtils.isEmpty(scope)) {
			mTvFrom.setText(scope);
		}
		if (!TextUtils.isEmpty(details)) {
			mTvDetails.setVisibility(View.VISIBLE);
			mTvDetails.setText(details);
		}
		// "0"表示没有头像
		if (!TextUtils.isEmpty(iconUrl) && !"0".equals(iconUrl)) {
			// Square target size from PictureSizeUtil.getPix(198), used for both width and height.
			int spec = PictureSizeUtil.getPix(198);
			mFinalBitmap.display(mImgAvater, iconUrl, spec, spec, ResUrlType.HEAD_PHOTO_GET, true);
		} else {
			mImgAvater.setImageResource(R.drawable.hf_defult_head);
		}
	}

	/**
	 * 发消息：正在和他聊天时直接返回聊天页面，否则打开单聊
	 */
	private void sendMsg() {
		if (HfMessageUtil.isChattingWithFriend(String.valueOf(mUserId))) {
			CommonActivityManager.getActivityManager().popActivity(this);
			return;
		}
		MsgItem msgItem = new MsgItem();
		msgItem.setFromId(MyUserUtil.getUserId());
		msgItem.setToId(String.valueOf(mUserId));
		msgItem.setAudienceId(String.valueOf(mUserId));
		msgItem.setName(mUserName);
		msgItem.setAvaterUrl(mIconUrl);
		msgItem.setAudienceType(AudienceType.SINGLE);
		msgItem.setMsgTime(System.currentTimeMillis());
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("msgItem", msgItem);
		intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener((short) 40, this);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 40:
			final UserDetailModel model = (UserDetailModel) event.getObject();
			// Event 40 reaches every registered listener, so a null model or a reply for another
			// user id is dropped here.
			if (model == null || model.getUserId() != mUserId) {
				break;
			}
			// View updates are posted through HFApplication.runOnUiThread, so they happen on the
			// UI thread whichever thread delivers the event.
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInfo(model.getUserName(), model.getIconUrl(), model.getUserType(), model.getUserScope(),
							model.getUserDetails());
				}
			});
			break;
		default:
			break;
		}
	}
}
