/*
 * Second registration step. It shows one selectable row per baby from the CheckChildInfoRes that
 * RegisterFirstActivity passes in, collects a phone account and a password, and sends a
 * RegisterUserReq packet 299. initData reads the extras and inflates the rows. Tapping a row's
 * class text switches between selecting that baby, which hides the other rows, and clearing the
 * choice. The Finish button checks the input and sends the request; on success the 300 reply in
 * update saves the user, marks the login and opens HomePageActivity. The row listeners and
 * registerUserReq share the selection state held in selectWhichBaby and selectBabyStatus.
 */
package com.evtenor.jnxq.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.jnxq.R;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.Locale;

/**
 * 注册第二页面
 */
public class RegisterSecondActivity extends HFBaseActivity implements
        View.OnClickListener, EventUpdateListener, SharedPrefConstant {

    private Button mBtnFinish;
    private EditText mPhone, mSetPwd, mConfirmPwd;
    /**
     * Reassigned on every pass of the loop in initData, so after the loop it refers to the last
     * row's class view.
     */
    private TextView selectBaby;
    private TextView babyName;

    private KindergartenModel mKinderModel;
    /**
     * registerUserReq sets mUserAccount and mPwd, and update reuses them to build the saved
     * UserModel, so they hold the submitted values when the reply arrives.
     */
    private String mUserAccount, mPwd, mChildRelation, mBabyName;
    private LinearLayout mLinBabyInfo;

    /**
     * Reply forwarded from the first screen, which launches this one only when the baby list count
     * is non-zero.
     */
    private HfProtocol.CheckChildInfoRes mRes;
    /**
     * Index of the chosen baby in mRes's list, or -1 when none is chosen; registerUserReq refuses
     * to send while it is -1.
     */
    private int selectWhichBaby = -1;
    /**
     * True while one baby is selected and the other rows are hidden; each tap on a class text
     * flips it.
     */
    private boolean selectBabyStatus = false;

    private final String TAG = getClass().getSimpleName();

    @Override
    public int layoutResID() {
        return R.layout.register_second;
    }

    @Override
    public void initView() {
        // Registered for the 300 reply to the 299 packet; removed in onDestroy.
        EventCenter.addEventUpdateListener((short) 300, this);
        setTitleText(getResString(R.string.login_home_btn_register));

        mBtnFinish = (Button) findViewById(R.id.login_home_btn_finish);
        mBtnFinish.setOnClickListener(this);
        mPhone = (EditText) findViewById(R.id.register_second_phone);
        mSetPwd = (EditText) findViewById(R.id.register_second_set_password);
        mConfirmPwd = (EditText) findViewById(R.id.register_second_confirm_password);

        mLinBabyInfo = (LinearLayout) findViewById(R.id.register_second_baby_info);
    }

    @Override
    public void initData() {
        // 孩子信息
        mChildRelation = getIntent().getStringExtra("relations");
        mBabyName = getIntent().getStringExtra("babyName");
        Log.e(TAG, "孩子名字1" + mBabyName);
        // 幼儿园信息
        mKinderModel = (KindergartenModel) getIntent().getSerializableExtra(
                "kinderModel");

        // 班级信息BABY_LIST
        mRes = (HfProtocol.CheckChildInfoRes) getIntent().getSerializableExtra(
                "classList");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Reads entry 0 directly, relying on the non-empty list guaranteed by the first screen.
        Log.e(TAG,
                "register2:"
                        + mRes.getBabyList(0).getOtherRelations()
                        + "---"
                        + mChildRelation
                        + "---"
                        + mKinderModel
                        + "----"
                        + mRes.getBabyList(0).getBabyId()
                        + "----"
                        + mRes.getBabyList(0).getClassName());

        // One row is inflated per baby and appended to mLinBabyInfo in list order, so the i-th row
        // added here belongs to baby i.
        for (int i = 0; i < mRes.getBabyListCount(); i++) {
            View view = inflater.inflate(R.layout.register_second_baby_info,
                    null);
            babyName = (TextView) view.findViewById(R.id.register_baby_name);
            selectBaby = (TextView) view.findViewById(R.id.register_second_class);
            TextView otherRelations = (TextView) view.findViewById(R.id.register_second_relations);
            View line = view.findViewById(R.id.register_second_line);
            Log.e(TAG, "孩子名字2" + mBabyName);

            // Every row shows the same name typed on the first screen; rows differ only by class
            // and other relations.
            babyName.setText(mBabyName);
            selectBaby.setText(mRes.getBabyList(i).getClassName());
            // Giving the class view the id i lets the shared click listener map v.getId() back to
            // the baby index and to the matching row.
            selectBaby.setId(i);
            if (!TextUtils.isEmpty(mRes.getBabyList(i).getOtherRelations()) || 
                    mRes.getBabyList(i).getOtherRelations() == null) {
                // Comma-separated relations are shown one per line, so "a,b" becomes two lines.
                otherRelations.setText(mRes.getBabyList(i).getOtherRelations().replace(",", "\n"));
                otherRelations.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }
            selectBaby.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With nothing selected, every other row is hidden, the tapped view is marked
                    // pressed and its index recorded; with a selection, all rows come back, the
                    // index resets to -1 and the tapped view is marked normal. With three babies,
                    // tapping row 1 hides rows 0 and 2 and sets selectWhichBaby to 1, and tapping
                    // it again shows all three and sets -1.
                    for (int j = 0; j < mRes.getBabyListCount(); j++) {
                        if (selectBabyStatus == false) {
                            if (j != v.getId()) {
                                setClassDrawableRight(selectBaby,
                                        R.drawable.check_select_normal);
                                mLinBabyInfo.getChildAt(j).setVisibility(View.GONE);
                            }
                            if (j == v.getId()) {
                                setClassDrawableRight((TextView) v,R.drawable.check_select_pressed);
                            }
                            selectWhichBaby = v.getId();
                        } else {
                            selectWhichBaby = -1;
                            mLinBabyInfo.getChildAt(j).setVisibility(View.VISIBLE);
                            setClassDrawableRight((TextView) v,R.drawable.check_select_normal);
                        }
                    }
                    // Flipped once after the loop, so the branch chosen above applies to every j
                    // in the same tap.
                    if (selectBabyStatus == true) {
                        selectBabyStatus = false;
                    } else {
                        selectBabyStatus = true;
                    }
                }
            });
            mLinBabyInfo.addView(view);
        }
    }

    // 设置条目右侧按钮图标状态
    private void setClassDrawableRight(TextView tv, int resId) {
        // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
        // width and height before it is placed on the right.
        Drawable dra = getResources().getDrawable(resId);
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        tv.setCompoundDrawables(null, null, dra, null);
    }

    // 注册用户请求;
    private void registerUserReq() {
        mUserAccount = mPhone.getText().toString().trim();
        mPwd = mSetPwd.getText().toString().trim();
        String confirmPwd = mConfirmPwd.getText().toString().trim();
        // The checks run in order and stop at the first failure with its toast; a baby must be
        // chosen before any field is looked at.
        if (selectWhichBaby == -1) {
            showToast(R.string.register_toast_select_chird);
        } else if (TextUtils.isEmpty(mUserAccount)) {
            showToast(R.string.register_toast_parent_phone);
        } else if (mUserAccount.length() != 11) {
            showToast(R.string.register_toast_phone_error);
        } else if (TextUtils.isEmpty(mPwd)) {
            showToast(R.string.register_toast_set_pwd);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            showToast(R.string.register_toast_confirm_pwd);
        } else if (!mPwd.equals(confirmPwd)) {
            showToast(R.string.set_pwd_unlike);
        } else {
            // Rejects a password equal to the account's last six characters, so for an 11-digit
            // account ending in 345678, the password 345678 is refused.
            String simplePwd = mUserAccount.substring(
                    mUserAccount.length() - 6, mUserAccount.length());
            if (mPwd.equals(simplePwd)) {
                showToast(R.string.set_pwd_simple);
            } else {
                HfProtocol.RegisterUserReq.Builder registerUserReq = HfProtocol.RegisterUserReq
                        .newBuilder();
                registerUserReq.setKindergartenId(mKinderModel
                        .getKindergartenId());
                registerUserReq.setAccount(mUserAccount);
                registerUserReq.setRelations(mChildRelation);
                // The password is sent as the lower-cased MD5 string from MD5.getMD5, lower-cased
                // with the default locale.
                registerUserReq.setPassword(MD5.getMD5(mPwd).toLowerCase(Locale.getDefault()));
                registerUserReq.setAreaCode(mKinderModel.getAreaCode());
                // selectWhichBaby is a valid index here because the -1 case was rejected above.
                registerUserReq.setBabyId(mRes.getBabyList(selectWhichBaby)
                        .getBabyId());
                registerUserReq.setBabyName(mBabyName);
                Packet packet = new Packet(
                        (short) 299);
                packet.setBody(registerUserReq.build().toByteArray());
                EventCenter.dispatch(new PacketEvent(packet));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_home_btn_finish:
            registerUserReq();
            break;
        }
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
        case 300:
            try {
                HfProtocol.RegisterUserRes reg = HfProtocol.RegisterUserRes.parseFrom(((PacketEvent) event)
                                .getPacket().getBody());
                Log.e(TAG, "RegisterUserRes" + reg.getResult() + "."
                        + reg.getUserId() + "用户名字" + reg.getUserName());
                // On success, the account and typed password from this screen and the id, name and
                // type from the reply are stored through MyUserUtil before navigating.
                if (reg.getResult()) {
                    UserModel userModel = new UserModel();
                    userModel.setUserId(reg.getUserId());
                    userModel.setKindergartenId(mKinderModel.getKindergartenId());
                    userModel.setUserName(reg.getUserName());
                    userModel.setType(reg.getUserType());
                    userModel.setAccount(mUserAccount);
                    userModel.setPassWord(mPwd);
                    MyUserUtil.saveMyUserModelAndGetRosterId(userModel);
                    MyUserUtil.setLogin(this, true);

                    // The toast, the start of HomePageActivity and the popping of this screen are
                    // posted together through runOnUiThread.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(),
                                    "登陆成功");
                            Intent intent = new Intent(RegisterSecondActivity.this,HomePageActivity.class);
                            startActivity(intent);
                            CommonActivityManager.getActivityManager().popActivity(RegisterSecondActivity.this);
                        }
                    });
                } else {
                    // A false result shows an error toast and keeps the user on this screen to
                    // change the input.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(R.string.register_toast_chird_phone);
                        }
                    });
                }
            } catch (Exception e) {
                // Parse or cast failures are only printed; no message is shown.
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener((short) 300, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pops this screen from CommonActivityManager's stack; both branches return false.
            CommonActivityManager.getActivityManager().popActivity(this);
            return false;
        }
        return false;
    }
}
