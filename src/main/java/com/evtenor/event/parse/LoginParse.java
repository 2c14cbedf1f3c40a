/*
 * Sends the login request and handles the reply, which arrives as event 271. loginAction builds a
 * LoginReq with the MD5 of the password, the fixed client type "android", the installed
 * versionCode and the configured app ID, then dispatches it as packet 270. Any exception,
 * including a failed package lookup, is printed and nothing is sent. On the reply, if the user is
 * already marked as logged in, HfService is ready and the result succeeded, user info is loaded,
 * notification listeners are registered, the roster is requested and event 60 is dispatched.
 * Otherwise the whole LoginRes is dispatched as event 1. Separately from that branch, success
 * records the current auth value and failure clears the logged-in flag.
 */
package com.evtenor.event.parse;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.HfService;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

public class LoginParse implements EventUpdateListener,SharedPrefConstant {

    private static LoginParse instance;
    private String TAG = getClass().getSimpleName();

    private LoginParse() {

        EventCenter.addEventUpdateListener((short) 271, this);
    }
    public static LoginParse getInstance() {
        if (instance == null) {
            instance = new LoginParse();
        }
        return instance;
    }



    //发送登录请求
    /**
     * @param account 登录帐号
     * @param password 密码
     * @param schoolId 学校Id
     * @param clientType 客户端类型（未使用，固定为android）
     * @param clientVersion 客户端版本号（未使用，取自安装包信息）
     */
    public void loginAction(String account, String password,
                            int schoolId, String clientType, String clientVersion) {
        try {
            HfProtocol.LoginReq.Builder mLoginReqBuilder = HfProtocol.LoginReq.newBuilder();
            Log.e(TAG, "请求发出去了吗");
            mLoginReqBuilder.setAccount(account);
            // Only the MD5 digest of the password is placed in the request.
            mLoginReqBuilder.setPassword(MD5.getMD5(password));
            mLoginReqBuilder.setSchoolId(schoolId);

                mLoginReqBuilder.setClientType("android");
                // The integer versionCode is converted to its decimal string before it is set.
                mLoginReqBuilder.setClientVersion(
                        String.valueOf(HFApplication.getContext().getPackageManager()
                                .getPackageInfo(HFApplication.getContext().getPackageName(), 0).versionCode));
                mLoginReqBuilder.setAppId(String.valueOf(HFUtil.initConfig().getAppID()));

            Packet mPacketLogin = new Packet((short) 270);
            mPacketLogin.setBody(mLoginReqBuilder.build().toByteArray());
            EventCenter.dispatch(new PacketEvent(mPacketLogin));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void update(Event event) {

        switch (event.getId()) {
            case 271:
                HfProtocol.LoginRes res;
                try {
                    // The cast assumes event 271 always arrives as a PacketEvent. Any other Event
                    // type throws ClassCastException, which the catch below does not handle.
                    res = HfProtocol.LoginRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    Log.e("LoginParse","登陆结果"+MyUserUtil.isLogin(HFApplication.getContext())+"..."+HfService.isReady()+"...."+"res.getUserId()"+res.getUserId()+"..res.getUserName()"+res.getUserName());
                    // All three conditions must hold. Example: logged in and ready but with result
                    // false takes the else branch and dispatches event 1 with the failed response.
                    if (MyUserUtil.isLogin(HFApplication.getContext()) && HfService.isReady() &&res.getResult()) {//已经自动登陆
                        Log.e("LoginParse", "自动登陆。。。。");
                        // These steps run in a fixed order: user info, then listener registration,
                        // then the roster request, and finally event 60.
                        MyUserUtil.getUserInfo(res.getUserId());
                        HfReqAndResRigiter.regiterNotifyListener(HFApplication.getContext());//注册消息监听
                        MyUserUtil.newGetRosterId();//获取用户列表
                        EventCenter.dispatch(new Event((short) 60));
                    } else {
                        Event mEvent = new Event((short) 1);
                        mEvent.setObject(res);
                        EventCenter.dispatch(mEvent);
                    }
                    // Runs for both branches above. A successful result sets the last auth value,
                    // and a failed one marks the user as logged out.
                    if (res.getResult()) {
                        Log.e("LoginParse", "登陆成功");
                        // 保存上次认证成功的认证值
                        GlobalVar.setLastAuthValue(GlobalVar.authValue);
                    } else {
                        Log.e("LoginParse", "登陆失败");
                        //标记为未登录
                        MyUserUtil.setLogin(HFApplication.getContext(),false);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
