/*
 * Calls each parser's getInstance and discards the result, so its only effect is whatever those
 * calls do. In the app group, only AreaSelectParse needs the Context. In the notify group, only
 * RosterParse and NotifyRosterItemChangedParser take it.
 */
package com.evtenor.event;

import android.content.Context;

import com.evtenor.event.parse.AreaSelectParse;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.event.parse.NotifyChannelMessageParse;
import com.evtenor.event.parse.NotifyChatMessageParse;
import com.evtenor.event.parse.NotifyGroupMessageParse;
import com.evtenor.event.parse.NotifyKickUserParse;
import com.evtenor.event.parse.NotifyRosterItemChangedParser;
import com.evtenor.event.parse.RosterParse;

public class HfReqAndResRigiter {

	public static void registerAppListener(Context context) {
		LoginParse.getInstance();
		AreaSelectParse.getInstance(context);
		NotifyKickUserParse.getInstance();
	}
	public static void regiterNotifyListener(Context ctx) {
		RosterParse.getInstance(ctx);
		NotifyChatMessageParse.getInstance();
		NotifyGroupMessageParse.getInstance();
		NotifyRosterItemChangedParser.getInstance(ctx);
		NotifyChannelMessageParse.getInstance();
	}
}
