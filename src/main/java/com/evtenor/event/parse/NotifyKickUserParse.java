/*
 * Reacts to a server kick notice, event 281. It posts a short toast to the UI thread saying the
 * account logged in elsewhere, waits three seconds and then logs the user out. The listener is
 * registered in the constructor, so getInstance must be called before the notice arrives.
 */
package com.evtenor.event.parse;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;

public class NotifyKickUserParse implements EventUpdateListener, SharedPrefConstant {

    private static NotifyKickUserParse instance;

    private NotifyKickUserParse() {
        EventCenter.addEventUpdateListener((short) 281, this);
    }

    public static NotifyKickUserParse getInstance() {
        if (instance == null) {
            instance = new NotifyKickUserParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // Only 281, the one registered id, does anything. Any other id falls to default and is
        // ignored.
        switch (event.getId()) {
            case 281:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), R.string.the_account_login_diffent_place);
                    }
                });
                try {
                    // The sleep blocks the thread that delivers the event, which leaves the toast
                    // three seconds on screen before logout. If the sleep is interrupted, the
                    // exception skips the logout.
                    Thread.sleep(3000);
                    MyUserUtil.logout(HFApplication.getContext());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }
}
