/*
 * Handles the authentication result that arrives as event 203. update parses an AuthRes. On
 * success it calls MyUserUtil.autoLogin, asks UpdateResourceParse to refresh all resources and
 * dispatches event 2. On failure it shows a short message on the UI thread.
 */
package com.evtenor.event.parse;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.HeartBeatParse;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.UpdateResourceParse;

public class AuthParse implements EventUpdateListener {
    private static AuthParse instance;
    private String TAG = getClass().getSimpleName();
    public static AuthParse getInstance()
    {
        if(instance==null)
        {
            instance = new AuthParse();
        }
        return  instance;
    }
    private AuthParse()
    {
        EventCenter.addEventUpdateListener((short) 203,this);

    }
    @Override
    public void update(Event event) {
        // The constructor registers only for id 203, so update casts to PacketEvent without
        // checking the id.
        PacketEvent mPacketEvent = (PacketEvent)event;
        try {
            HfProtocol.AuthRes mResult = HfProtocol.AuthRes.parseFrom(mPacketEvent.getPacket().getBody());
        boolean result = mResult.getResult();
        // This call sits before the branch, so it runs for both outcomes; only a parse failure
        // skips it.
        HeartBeatParse.getInstance();
        if(result)
        {
            Log.e(TAG, "认证成功" + this);
            MyUserUtil.autoLogin();
            UpdateResourceParse.getInstance(HFApplication.getContext()).updateAllResource();
            EventCenter.dispatch(new Event((short) 2));
            return;
        }else{
            // The message is posted through runOnUiThread so it is shown on the UI thread,
            // whichever thread delivers the event.
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort(HFApplication.getContext(), "认证失败！");
                }
            });

            return;
        }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
