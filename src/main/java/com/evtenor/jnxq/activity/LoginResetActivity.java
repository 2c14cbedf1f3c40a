/*
 * Runs a password-reset screen that asks for an account, a new password and the child's name, sex,
 * birthday and relationship, then sends them to the server as a ResetPasswordReq packet. The sex
 * and relationship pickers are one-group expandable lists; picking an item copies its text into
 * the group title and into a field that the validation reads. A successful reset reply on event
 * 412 starts a login through LoginParse with the same account and password. The login reply on
 * event 1 saves the user and opens HomePageActivity. Both listeners are registered in initData and
 * removed in onDestroy.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RegisterExpendListViewAdapter;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.jnxq.R;
import com.evtenor.model.RegisterSelectBean;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.ViewUtils;
import com.evtenor.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Listens for server events through EventCenter, so update() may run off the UI thread; every view
 * change in it goes through runOnUiThread.
 */
public class LoginResetActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {
	private final String TAG = getClass().getSimpleName();
	private Activity mContext = this;
	private EditText mAccount, mPassword, mChildName; // 账号、新密码、孩子姓名
	private String maccount;// 账号
	private String mNewPassword;// 新密码
	private Button mBtnNext;
	/**
	 * Static, so the value is shared by all instances of this activity and outlives any one of
	 * them.
	 */
	private static String mBabyName;
	private String mChildSex;// 孩子性别
	private RegisterExpendListViewAdapter sexAdapter, relationAdapter;// 性别、关系适配器
	private ArrayList<RegisterSelectBean> sexList, relationList;
	private ExpandableListView exListViewSex, exListViewRelation;
	private TextView mTextBirthday;// 孩子出生日期
	private AlertDialog dialogBirthday;
	private RelativeLayout mRelBirthday;
	/**
	 * Stays null until a date is picked in the dialog, which is what the validation checks.
	 */
	private String mBirthday;// 生日
	private String mChildRelation;// 关系
	private LoginParse mLoginParse;
	private CustomProgressDialog mProgressDialog;// 加载对话框
	/**
	 * Read from the "kinderModel" intent extra; its kindergarten id is sent with both the reset
	 * and the login request.
	 */
	private KindergartenModel mKinderModel;// 接收的幼儿园数据模型

	@Override
	public int layoutResID() {
		return R.layout.login_reset_password;
	}

	@Override
	public void initView() {
		// 账号
		mAccount = (EditText) findViewById(R.id.reset_first_account);
		// 输入新密码
		mPassword = (EditText) findViewById(R.id.reset_first__new_password);
		// 孩子姓名
		mChildName = (EditText) findViewById(R.id.reset_first_child_name);
		// 下一步按钮
		mBtnNext = (Button) findViewById(R.id.reset_first_home_btn_next);
		mBtnNext.setOnClickListener(this);
		// 设置标题
		setTitleText(getResString(R.string.forget_password_titile));
		// 设置孩子性别
		exListViewSex = (ExpandableListView) findViewById(R.id.reset_first_expendList_sex);
		// 设置孩子关系
		exListViewRelation = (ExpandableListView) findViewById(R.id.reset_first_expendList_relationShip);
		mTextBirthday = (TextView) findViewById(R.id.reset_first_child_birthday_tv);
		mRelBirthday = (RelativeLayout) findViewById(R.id.reset_first_child_birthday_rel);
		mRelBirthday.setOnClickListener(this);
		mLoginParse = LoginParse.getInstance();
		// A missing extra leaves this null, and the reset request and login reply both call
		// getKindergartenId on it.
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
	}

	@Override
	public void initData() {
		// 注册callback
		EventCenter.addEventUpdateListener((short) 412, this);
		// Event 1 delivers the login reply that follows a successful reset.
		EventCenter.addEventUpdateListener((short) 1, this);
		initSexExpendLv();
		initRelationExpendLv();

	}

	/*********************
	 * 初始化孩子关系ListView
	 * 
	 ********************/
	@SuppressWarnings("deprecation")
	private void initRelationExpendLv() {
		// The whole relation array becomes the children of one group, whose title starts as the
		// "select relationship" prompt.
		String[] str = getResources().getStringArray(R.array.register_relation_array);
		RegisterSelectBean relation = new RegisterSelectBean();
		relation.setGroupName(getResString(R.string.register_select_relationship));
		relation.setListSelects(str);
		relationAdapter = new RegisterExpendListViewAdapter(this);
		relationList = new ArrayList<RegisterSelectBean>();
		relationList.add(relation);
		relationAdapter.setReisterList(relationList);
		exListViewRelation.setAdapter(relationAdapter);

		// Stores the expanded flag on the bean, resizes the list to its content and refreshes the
		// adapter so the group row redraws.
		exListViewRelation.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(true);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}
		});

		// 设置group收起听
		exListViewRelation.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean) relationAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewRelation);
				relationAdapter.notifyDataSetChanged();
			}

		});

		// listView item事件
		exListViewRelation.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				exListViewRelation.collapseGroup(groupPosition);
				// Overwrites the group title with the chosen item, so the collapsed row shows the
				// choice instead of the prompt.
				relationList.get(groupPosition).setGroupName(relationList.get(groupPosition).getSingleContant(childPosition));
				// Before any pick this stays null, so the validation keeps asking for a
				// relationship.
				mChildRelation = relationList.get(groupPosition).getGroupName();// 获取关系
				relationAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed by this handler.
				return false;
			}
		});
	}

	/************************
	 * 初始化设置孩子性别
	 * 
	 **********************/
	@SuppressWarnings("deprecation")
	private void initSexExpendLv() {
		// Built the same way as the relation list, from the sex string array.
		String[] sexs = getResources().getStringArray(R.array.register_sex_array);
		RegisterSelectBean sex = new RegisterSelectBean();
		sex.setGroupName(getResString(R.string.register_select_sex));
		sex.setListSelects(sexs);
		sexAdapter = new RegisterExpendListViewAdapter(this);
		sexList = new ArrayList<RegisterSelectBean>();
		sexList.add(sex);
		sexAdapter.setReisterList(sexList);
		exListViewSex.setAdapter(sexAdapter);

		// 设置group expend事件
		exListViewSex.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				((RegisterSelectBean) sexAdapter.getGroup(groupPosition)).setExpend(true);
				ViewUtils.setExListViewHeight(exListViewSex);
				sexAdapter.notifyDataSetChanged();
			}
		});

		// 设置group收起听
		exListViewSex.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				((RegisterSelectBean) sexAdapter.getGroup(groupPosition)).setExpend(false);
				ViewUtils.setExListViewHeight(exListViewSex);
				sexAdapter.notifyDataSetChanged();
			}

		});

		// listView item事件
		exListViewSex.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				exListViewSex.collapseGroup(groupPosition);
				sexList.get(groupPosition).setGroupName(sexList.get(groupPosition).getSingleContant(childPosition));
				// The stored text is later compared with "男孩" to set the boolean sex in the
				// request.
				mChildSex = sexList.get(groupPosition).getGroupName();
				sexAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/***********************
	 * 重置密码 下一步
	 ***********************/
	private void checkChildInfoReq() {
		// All three inputs are trimmed before they are checked and sent.
		mBabyName = mChildName.getText().toString().trim();
		maccount = mAccount.getText().toString().trim();
		mNewPassword = mPassword.getText().toString().trim();
		Log.e(TAG, "孩子1:" + mBabyName + "账号：" + maccount);
		if (TextUtils.isEmpty(maccount)) {
			showToast(R.string.reset_password_acctount);
		} else if (!(mAccount.length() == 11)) {
			showToast(R.string.register_toast_phone_error);
		} else if (TextUtils.isEmpty(mNewPassword)) {
			showToast(R.string.reset_new_password);
		} else if (mNewPassword.equals(maccount.substring(maccount.length() - 6, maccount.length()))) {
			showToast(R.string.set_pwd_simple);
		} else if (TextUtils.isEmpty(mBabyName)) {
			showToast(R.string.register_toast_chird_name);
		} else if (TextUtils.isEmpty(mChildSex)) {
			showToast(R.string.register_select_sex);
		} else if (TextUtils.isEmpty(mBirthday)) {
			showToast(R.string.register_select_date);
		} else if (TextUtils.isEmpty(mChildRelation)) {
			showToast(R.string.register_select_relationship);
		} else {
			HfProtocol.ResetPasswordReq.Builder resetPswBuilder = HfProtocol.ResetPasswordReq.newBuilder();
			resetPswBuilder.setAccount(maccount);
			// Only the lowercase MD5 hash of the new password is sent; the plain text stays in
			// mNewPassword for the login that follows.
			resetPswBuilder.setNewPassword(MD5.getMD5(mNewPassword).toLowerCase(Locale.getDefault()));
			resetPswBuilder.setKindergartenId(mKinderModel.getKindergartenId());
			resetPswBuilder.setBabyBirthday(mBirthday);
			resetPswBuilder.setBabyName(mBabyName);
			// Any selection other than "男孩" is sent as false.
			if ("男孩".equals(mChildSex)) {
				resetPswBuilder.setBabySex(true);
			} else {
				resetPswBuilder.setBabySex(false);
			}
			// The request goes out as packet 411, and its reply is handled as event 412 in
			// update().
			Packet mHomePacket = new Packet((short) 411);
			mHomePacket.setBody(resetPswBuilder.build().toByteArray());
			// Dispatch returns without waiting; the result arrives later through update().
			EventCenter.dispatch(new PacketEvent(mHomePacket)); // 发送请求
			Log.e(TAG, "孩子2:" + mBabyName);
		}
	}

	/**********************
	 * 日期选择对话框
	 **********************/
	private void datePickerDialog() {
		// The current date is used as the picker's starting value only when the dialog is first
		// created.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The dialog is built once and reused, so reopening it shows the last date picked rather
		// than today.
		if (dialogBirthday == null) {
			dialogBirthday = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months start at 0, hence the +1; month index 2 and day 7 give
					// "...-3-7", with no zero padding.
					mBirthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					mTextBirthday.setText(mBirthday);
				}
			}, year, month, day);
		}
		dialogBirthday.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择出生日期
		case R.id.reset_first_child_birthday_rel:
			datePickerDialog();
			break;
		// 下一步
		case R.id.reset_first_home_btn_next:
			// Validation and sending only happen while the socket reports a connection; otherwise
			// only a short toast is shown.
			if (SocketConnection.getInstance().isConnection()) {
				checkChildInfoReq();
			} else {
				T.showShort(context, R.string.login_can_not);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both ids must match the ones added in initData so this activity stops receiving events
		// after it is destroyed.
		EventCenter.removeListener((short) 412, this);
		EventCenter.removeListener((short) 1, this);
	}

	/***************
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes this activity through CommonActivityManager, not through the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		// Returning false for every key leaves the event unconsumed.
		return false;
	}

	/**********************
	 * 加载等待框
	 */
	public void showLoadingProgressDialog() {
		// Shows a "waiting" toast along with the dialog; the dialog is created once and reused.
		T.showShort(mContext, this.getString(R.string.login_waiting));
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(mContext);
		}
		mProgressDialog.show();
	}

	/**************************
	 * 销毁等待框
	 */
	public final void dismissProgressDialog() {
		// Skips dismissal once the activity is finishing, since its window is being torn down.
		if (mProgressDialog != null && !mContext.isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	/************************
	 * 返回信息
	 */
	@Override
	public void update(Event event) {
		// Both cases run on the thread that dispatches the event, so UI work is wrapped in
		// runOnUiThread.
		Log.e(TAG, "孩子:" + mBabyName);
		switch (event.getId()) {
		case 412:
			try {
				PacketEvent mPacketEvent = (PacketEvent) event; // 事件对象
				// Assumes an event with id 412 is a PacketEvent; a wrong cast or a parse failure
				// falls into the catch and is only printed.
				HfProtocol.ResetPasswordRes resetPswBuilder = HfProtocol.ResetPasswordRes.parseFrom(mPacketEvent
						.getPacket().getBody());// 获取返回的数据
				Log.e(TAG, "返回结果" + resetPswBuilder.getResult());

				// On success a toast and the loading dialog are shown, and a login is started with
				// the account and the plain-text password just set.
				if (resetPswBuilder.getResult()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.register_cheng);
							showLoadingProgressDialog();
						}
					});
					// Empty strings are passed for the last two login arguments.
					mLoginParse.loginAction(maccount, mNewPassword, mKinderModel.getKindergartenId(), "", "");
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.register_info_error);
						}
					});
				}
				// Runs directly on the calling thread, right after the show was only posted to the
				// UI thread.
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				// Here the payload comes from event.getObject() as an already parsed LoginRes,
				// unlike case 412, which parses the packet body.
				final HfProtocol.LoginRes msgLoginRes = (HfProtocol.LoginRes) event.getObject();
				Log.e(TAG, "结果是什么?" + msgLoginRes.getResult());
				// Clears the toast and the loading dialog whether the login succeeded or not.
				runOnUiThread(new Runnable() {
					public void run() {
						T.hideToast();
						dismissProgressDialog();
					}
				});
				// 成功
				if (msgLoginRes.getResult()) {
					Log.e(TAG, "登陆后返回的结果" + msgLoginRes.getResult());
					UserModel userModel = new UserModel();
					userModel.setUserId(msgLoginRes.getUserId());// 用户id
					userModel.setKindergartenId(mKinderModel.getKindergartenId());// 保存幼儿园id
					userModel.setUserName(msgLoginRes.getUserName());
					userModel.setAccount(maccount);// 账号
					// Stores the plain-text new password in the user model, not the hash sent in
					// the reset request.
					userModel.setPassWord(mNewPassword);
					userModel.setIconUrl(String.valueOf(msgLoginRes.getUserIcon()));
					userModel.setType(msgLoginRes.getUserType());
					MyUserUtil.setLogin(mContext, true);// 保存已经登陆了
					// The login flag is set first, then the user model is saved through
					// MyUserUtil.
					MyUserUtil.saveMyUserModelAndGetRosterId(userModel);
					runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(mContext, HomePageActivity.class);
							mContext.startActivity(intent);
							// Starts the home page and then removes this activity from the
							// manager's stack.
							CommonActivityManager.getActivityManager().popActivity(mContext);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only error codes 1 and 2 get a message; any other code fails
							// silently.
							switch (msgLoginRes.getErrorCode()) {
							case 1:
								showToast(R.string.login_error_one);
								break;
							case 2:
								showToast(R.string.login_error_two);
								break;
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}
}
