/*
 * Change-password screen. It checks the three inputs locally, then sends MD5 hashes of the old and
 * new password in a protobuf packet and waits for the matching response event. On success the new
 * password is stored in MyUserUtil and the user table and the screen closes, opening the home page
 * first when it was started from login. Where it was started from, read from the CHANGE_PASSWORD
 * extra, also decides whether Back only closes this screen or exits the whole app.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.jnxq.R;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.CustomProgressDialog;

/**
 * 修改密码
 */
public class SetPasswordActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {

    private Activity mContext = this;
    private String TAG = getClass().getSimpleName();
    EditText mOldPwd;
    EditText mNewPwd;
    EditText mConfirmPwd;
    TextView mSetPwd;

    /**
     * Set by login() from the input and read in the success callback, so the stored password is
     * the one that passed the checks.
     */
    private String newPwd;

    public static final String CHANGE_PASSWORD = "changePassWord";

    /**
     * Values of the CHANGE_PASSWORD extra; when the extra is missing the screen acts as FROM_SET.
     */
    public static final int FROM_LOGIN = 0x0001;

    public static final int FROM_SET = 0x0002;

    private CustomProgressDialog mProgressDialog;
    private int from_where;

    @Override
    public void initView() {

        Intent intent = getIntent();
        if (intent != null) {
            from_where = intent.getIntExtra(CHANGE_PASSWORD, FROM_SET);
        }
        setTitleText(getResString(R.string.set_change_password));
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow takes the same path as the hardware Back key, so the
                // exit-on-login rule holds for both.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        mOldPwd = (EditText) findViewById(R.id.set_old_pwd);
        mNewPwd = (EditText) findViewById(R.id.set_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.set_confirm_new_pwd);
        mSetPwd = (TextView) findViewById(R.id.set_pwd);

        // 添加监听回调
        EventCenter.addEventUpdateListener((short) 205, this);
        mSetPwd.setOnClickListener(this);
    }

    @Override
    public int layoutResID() {
        return R.layout.set_password_activity;
    }

    /**
     * Each failed check dismisses the dialog that onClick showed and toasts one message, in this
     * order: empty old, empty new, empty confirm, old not matching the stored password, new not
     * matching confirm, new equal to old. Inputs are trimmed, so a field of only spaces counts as
     * empty. Only when every check passes is the request sent.
     */
    public void login() {
        try {
            String pwd = mOldPwd.getText().toString().trim();
            newPwd = mNewPwd.getText().toString().trim();
            String firmPwd = mConfirmPwd.getText().toString().trim();

            if (TextUtils.isEmpty(pwd)) {
                dismissProgressDialog();
                showToast(R.string.register_toast_set_pwd);
            } else if (TextUtils.isEmpty(newPwd)) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_toast_new_pwd);
            } else if (TextUtils.isEmpty(firmPwd)) {
                dismissProgressDialog();
                showToast(R.string.register_toast_confirm_pwd);
            } else if (!pwd.equals(MyUserUtil.getPassWord())) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_old_unlike);
            } else if (!newPwd.equals(firmPwd)) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_unlike);
            } else if (pwd.equals(newPwd)) {
                dismissProgressDialog();
                showToast(R.string.set_pwd_same);
            } else { // 密码验证
                String account = MyUserUtil.getAccount();
                // The new password may not equal the account's last six characters: for account
                // abcdef123456 the value 123456 is rejected. An account shorter than six
                // characters throws here; the catch below swallows it and no request is sent.
                String chirdAccount = account.substring(account.length() - 6, account.length());
                if (newPwd.equals(chirdAccount)) {
                    dismissProgressDialog();
                    showToast(R.string.register_toast_chird_pwd);
                } else {
                    changePasswordReq();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pwd: // 设置密码按钮
                // The socket is checked first so the dialog is shown only when a request can go
                // out.
                if (SocketConnection.getInstance().isConnection()) {
                    showLoadingProgressDialog();
                    login();
                } else {
                    T.showShort(mContext, getString(R.string.login_can_not));
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initView.
        EventCenter.removeListener((short) 205, this);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case 205:

                changePasswordRes(event);
                break;
        }
    }

    /**
     * 发起修改密码请求
     */
    private void changePasswordReq() {
        // Reads and trims both fields again instead of using newPwd, then sends their MD5 hashes
        // and the user id in packet 204; the reply comes back as event 205, handled in update.
        HfProtocol.ChangePasswordReq.Builder builder = HfProtocol.ChangePasswordReq.newBuilder();
        builder.setOldPassword(MD5.getMD5(mOldPwd.getText().toString().trim()));
        builder.setNewPassword(MD5.getMD5(mNewPwd.getText().toString().trim()));
        builder.setUserId(MyUserUtil.getUserId());
        Log.e(TAG, "用户：" + MyUserUtil.getUserId());
        Packet packet = new Packet((short) 204);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 修改密码响应
     * 
     * @param event
     */
    private void changePasswordRes(Event event) {
        // All UI work is posted through runOnUiThread so it runs on the main thread, whatever
        // thread delivers the event; the dialog is dismissed first, whatever the result.
        try {
            HfProtocol.ChangePasswordRes ack;
            ack = HfProtocol.ChangePasswordRes.parseFrom(((PacketEvent) event).getPacket().getBody());

            Log.e("SetPasswordActivity---", "changePasswordRes:---------" + ack.getResult());

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissProgressDialog();

                }
            });

            if (ack.getResult()) {
                // 切换到UI主线程同步更新UI
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 更改内存缓存
                        UserModel user = new UserModel();
                        // The cached and stored password is the unhashed newPwd, so the
                        // old-password check in login compares raw input against it.
                        user.setHasPassword(true);
                        user.setPassWord(newPwd);
                        user.setUserId(MyUserUtil.getUserId());
                        MyUserUtil.setPassWord(newPwd);
                        // 更新数据库缓存
                        AppBaseDaoFactory.getUserDao(mContext).updateUser(user);
                        // 切换到UI主线程同步更新UI
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 跳转到主页
                                if (from_where == FROM_LOGIN) {
                                    Intent intent = new Intent(mContext, HomePageActivity.class);
                                    mContext.startActivity(intent);
                                }

                                showToast(R.string.set_pwd_successful);
                                CommonActivityManager.getActivityManager().popActivity(mContext);
                            }
                        });

                    }
                });

            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.set_pwd_failure);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog instance is reused across attempts.
     */
    public void showLoadingProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgressDialog.createDialog(mContext);
        }
        mProgressDialog.show();
    }

    public final void dismissProgressDialog() {
        // Skips the dismiss while the activity is finishing.
        if (mProgressDialog != null && !mContext.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from_where == FROM_LOGIN) {
            CommonActivityManager.getActivityManager().exitApp();
            HFApplication.getInstance().runInBackground(new Runnable() {

                @Override
                public void run() {
                    System.exit(0);
                }
            });
            }else{
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If the state is saved while the app is in the background and the screen came from login,
        // the app exits instead of being restored later.
        if (!HFUtil.isAppOnForeground()&&from_where == FROM_LOGIN) {
            CommonActivityManager.getActivityManager().exitApp();
            System.exit(0);
        }

    }

}
