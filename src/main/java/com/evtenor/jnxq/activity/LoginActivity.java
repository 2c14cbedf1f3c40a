/*
 * Login screen for the kindergarten passed in as the "kinderModel" intent extra: it checks the
 * typed account and password, sends them with that kindergarten's id through LoginParse, and waits
 * for the reply as EventCenter event 1. A click on the login button works only while
 * SocketConnection reports a connection: it shows the progress dialog and then calls login().
 * login() either dismisses the dialog with a validation message or registers this activity for
 * event 1 and sends the request. update() unregisters on the first reply and hides the dialog; on
 * success it saves a UserModel through MyUserUtil, and intentActivity() then picks the next
 * screen.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.jnxq.R;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.CustomProgressDialog;

public class LoginActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener, SharedPrefConstant  {

	private String TAG = getClass().getSimpleName();

	/**
	 * Read from the "kinderModel" extra in initView(); its id goes into the login request and the
	 * saved UserModel, and it is passed on to the register and reset-password screens.
	 */
	private KindergartenModel mKinderModel;
	/**
	 * logo
	 */
	private ImageView mImgLogo;
	/**
	 * 服务条款
	 */
	private TextView tvBoottom;
	/**
	 * 登陆
	 */
	private Button mBtnLogin;
	/**
	 * 注册
	 */
	private Button mBtnRegisert;
	/**
	 * 忘记密码
	 */
	private TextView mForgetPassword;
	/**
	 * 用户名
	 */
	private EditText mEtUserName;
	/**
	 * 密码
	 */
	private EditText mEtPaswWord;
	
	private ImageView mDelete;
	
	private ImageView mdePass;

	/**
	 * EULA
	 */
	private View mEulaView;

	// 登陆的进度动画
	private CustomProgressDialog mProgressDialog;

	/**
	 * Latest account text, refreshed by the text watcher and by login(); update() and
	 * intentActivity() read it, with mPassWord, after the reply arrives.
	 */
	private String mAccount;

	private String mPassWord;
	
	private String mType;

	// 活动实例
	private Activity mContext = this;

	private LoginParse mLoginParse;

	// 版本号android版本
	private String mVersion;

	/**
	 * 登陆成功页面跳转
	 */
	private void intentActivity() {

		// Compares the last six characters of the account with the saved password. For example,
		// account 13812345678 gives 345678; a match opens SetPasswordActivity with
		// changePassWord=1, otherwise HomePageActivity opens and this activity is popped from
		// CommonActivityManager.
		if(mAccount.length()>6)
		{
			String string = mAccount.substring(mAccount.length()-6, mAccount.length());
			// 账号后六位与密码相同时提示修改密码
			if(string.equals(MyUserUtil.getPassWord()))
			{
				// Navigation is posted with runOnUiThread because this method is reached from
				// update().
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						T.showShort(mContext, R.string.login_password_modi);
						Intent intent = new Intent(mContext, SetPasswordActivity.class);
						intent.putExtra("changePassWord", 1);
						// This branch leaves LoginActivity in CommonActivityManager, unlike the
						// home-page branch, which pops it.
						mContext.startActivity(intent);
					}
					
				});
			}else {
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						Intent intent = new Intent(mContext,
								HomePageActivity.class);
						mContext.startActivity(intent);
						CommonActivityManager.getActivityManager()
						.popActivity(mContext);
					}
					
				});
			}
		}
		
	}

	/**
	 * Shared by both fields, so a change to either rereads both texts and shows each clear icon
	 * only while its field is non-empty.
	 */
	TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mAccount = mEtUserName.getText().toString();
			mPassWord = mEtPaswWord.getText().toString();
			if (mAccount.length() > 0) {
				mDelete.setVisibility(View.VISIBLE);
			}else {
				mDelete.setVisibility(View.GONE);
			}
			if (mPassWord.length()>0) {
				mdePass.setVisibility(View.VISIBLE);
			}else {
				mdePass.setVisibility(View.GONE);
			}
		}
	};

	private void login() {
		try {
			// Checks run in order: empty account, account not exactly 11 characters (a 10-digit
			// entry fails), then empty password. Each failure dismisses the dialog that onClick
			// showed before calling here.
			mAccount = mEtUserName.getText().toString();
			mPassWord = mEtPaswWord.getText().toString();
	
			if (TextUtils.isEmpty(mAccount)) {// 手机号为空
				dismissProgressDialog();
				T.showShort(this, this.getString(R.string.login_userName_unable_null ));
	
			} else if(mAccount.length()!=11){
				dismissProgressDialog();
				T.showShort(this, R.string.register_toast_phone_error);
			} else if (TextUtils.isEmpty(mPassWord)) { // 密码为空
				dismissProgressDialog();
				T.showShort(this, this.getString(R.string.login_password_unable_null));
			} else {
				
				// 发送登陆申请
				
				// Listens for event 1, the login reply, only while its own login is pending.
				EventCenter.addEventUpdateListener((short) 1, this);
				// The reply is not awaited here; it arrives later through update().
				mLoginParse.loginAction(mAccount, mPassWord,
						mKinderModel.getKindergartenId(), "", "");
				Log.e(TAG, "到这发请求了吗");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭进度条
	 */
	public final void dismissProgressDialog() {
		// Does nothing when no dialog has been created yet or when the activity is finishing.
		if (mProgressDialog != null && mContext.isFinishing() == false) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void initView() {
		// The "kinderModel" extra must be present, because its logo is loaded below and its id is
		// used at login.
		mKinderModel = (KindergartenModel) getIntent().getSerializableExtra(
				"kinderModel");
		getTitleLin().setBackgroundColor(0xfff8f8f8);
		getLeftImg().setImageResource(
				R.drawable.hf_base_btn_cancle_pressed);
		tvBoottom = (TextView) findViewById(R.id.login_home_bottom_tv);
		String string3 = "《"+getResString(R.string.login_home_boottom_tv2)+"》";
		tvBoottom.setText(Html.fromHtml("<u>" + string3 + "</u>"));
		mBtnLogin = (Button) findViewById(R.id.login_home_btn_login);
		mBtnRegisert = (Button) findViewById(R.id.login_home_btn_register);
		mEtUserName = (EditText) findViewById(R.id.login_home_edit_username);
		mEtPaswWord = (EditText) findViewById(R.id.login_home_edit_password);
		mImgLogo = (ImageView) findViewById(R.id.login_home_img_logo);
		mEulaView = findViewById(R.id.login_eula);
		mDelete = (ImageView) findViewById(R.id.login_home_user_delete);
		mdePass = (ImageView) findViewById(R.id.login_home_pass_delete);
		mForgetPassword = (TextView) findViewById(R.id.forget_password_tv);
		mForgetPassword.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mdePass.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnRegisert.setOnClickListener(this);
		mEulaView.setOnClickListener(this);
		mLoginParse = LoginParse.getInstance();
		// The logo is shown square, with width and height both taken from
		// PictureSizeUtil.getPix(78).
		int logoWidth = PictureSizeUtil.getPix(78);
		HFinalBitmap.create(LoginActivity.this).display(mImgLogo,
				mKinderModel.getLogoUri(), logoWidth, logoWidth,ResUrlType.COVER_GET);
		mEtUserName.addTextChangedListener(textwatcher);
		mEtPaswWord.addTextChangedListener(textwatcher);

	}

	@Override
	public int layoutResID() {
		return R.layout.login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_home_user_delete:

			mEtUserName.setText("");
			break;
		case R.id.login_home_pass_delete:

			mEtPaswWord.setText("");
			break;
			

		case R.id.login_home_btn_login:
			// 登陆处理
			if (SocketConnection.getInstance().isConnection()) {
				showLoadingProgressDialog();
				login();
			} else {
				T.showShort(mContext, this.getString(R.string.login_can_not));
			}
			break;
		case R.id.login_home_btn_register: {
			Intent intent = new Intent(this, RegisterFirstActivity.class);
			intent.putExtra("kinderModel", mKinderModel);
			startActivity(intent);
			break;
		}
		case R.id.forget_password_tv: {
			Intent intent = new Intent(this, LoginResetActivity.class);
			intent.putExtra("kinderModel", mKinderModel);
			startActivity(intent);
			break;

			
		}
		case R.id.login_eula: {
			Intent intent = new Intent(this, EulaActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the registration made in login() in case no reply came before the activity ended.
		EventCenter.removeListener((short) 1, this);
	}

	public void showLoadingProgressDialog() {
		
		T.showShort(mContext, this.getString(R.string.login_waiting));
		// The dialog is created on the first attempt and reused on later ones.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(mContext);
		}

		mProgressDialog.show();
	}

	@Override
	public void update(Event e) {
		Log.e(TAG, "UI 登陆结果");
		switch (e.getId()) {
		// 收到登陆应答
		case 1: {
			// Unregisters at once, so one registration handles exactly one reply; the next login
			// click registers again.
			EventCenter.removeListener((short) 1, this);
			try {

				final HfProtocol.LoginRes res = (HfProtocol.LoginRes) e.getObject();
				Log.e(TAG, "结果是什么?"+res.getResult());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.hideToast();
						dismissProgressDialog();
					}
				});

				// On success, the model is built from the reply plus the typed account and
				// password. The login flag is set and the model saved before intentActivity()
				// compares the account against MyUserUtil.getPassWord().
				if (res.getResult()){
					Log.e(TAG, "登陆后返回的结果拉拉拉拉拉"+res.getResult());
					UserModel model = new UserModel();
					model.setUserId(res.getUserId());
					model.setKindergartenId(mKinderModel.getKindergartenId());
					model.setUserName(res.getUserName());
					model.setAccount(mAccount);
					model.setPassWord(mPassWord);
					model.setIconUrl(String.valueOf(res.getUserIcon()));
					Log.e(TAG, "UserIcon======" +res.getUserIcon()+" "+res.getUserId()); 
					model.setType(res.getUserType());
					MyUserUtil.setLogin(mContext, true);
					
					MyUserUtil.saveMyUserModelAndGetRosterId(model);
					
					intentActivity();
				}else
				{
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							// Error codes 1 and 2 get their own messages; any other code only
							// leaves the dialog dismissed.
							switch (res.getErrorCode()) {
							case 1:
								T.showShort(mContext, LoginActivity.this.getString(R.string.login_error_one));
								
								break;
							case 2:
								T.showShort(mContext, LoginActivity.this.getString(R.string.login_error_two));
								break;
								
								
								
							default:
								break;
							}
						}
					});
					
				}

			} catch (Exception err) {
				err.printStackTrace();
			}
			break;
		}

		default: {
			break;
		}

		}
	}

}
