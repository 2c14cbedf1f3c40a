/*
 * Receives one message while the app is open, closes every activity, and marks the process as
 * cached so the app counts as in the background. It then receives a second message and takes the
 * intent from its notification. That intent must carry IN_APP false, and the chat it starts must
 * show the message. Back from that chat must bring up HomePageActivity with FROM_WHERE set to
 * IS_FROM_NOTIFY and the conversation listed. Last, the chat is opened again and must still
 * receive a new message.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HfNotificationManager;

import stubserver.ChatHandlers;

/**
 * With every screen closed the service still receives: the notification opens the chat, and back
 * from it opens the home page on its message list (from_where_notify 3), even when the message
 * before it was notified inside the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifiedInBackgroundTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void notificationOpensChatAndBackOpensHome() throws Exception {
		host = AppHost.login("13800000001", "123456");
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 1, "老师好");
		host.waitFor("the in-app notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		// back twice closes every screen; the app is in the background
		host.current().onBackPressed();
		host.current().onBackPressed();
		// Both backs are pumped through before current() is checked for null.
		host.pump();
		assertEquals(null, host.current());
		// The shadow ActivityManager reports only the processes set here, so a single entry for
		// this package at cached importance is what the app sees when it checks whether it is in
		// front.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(),
				android.os.Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(p));

		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 1, "老师，孩子发烧了");
		// Chosen by a title that contains the second message's text, since the first message's
		// notification may still be listed.
		Notification n = host.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().stream()
				.filter(x -> String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("发烧"))
				.findFirst().orElse(null));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertFalse(tap.getBooleanExtra(HfNotificationManager.IN_APP, true));
		ChatActivity chat = host.start(tap);
		assertTrue(host.describe().contains("老师，孩子发烧了"));
		// A key event rather than onBackPressed, so the chat's own key handling decides where back
		// leads.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		HomePageActivity home = host.await(HomePageActivity.class);
		assertEquals(HfNotificationManager.IS_FROM_NOTIFY,
				home.getIntent().getIntExtra(HfNotificationManager.FROM_WHERE, 0));
		final ListView list = (ListView) home.findViewById(R.id.message_list_listView);
		host.waitFor("the conversation", () -> list.getCount() == 1);
		assertTrue(host.describe().contains("老师，孩子发烧了"));
		// the notified chat, closed, leaves its listener to the chat opened next
		host.chat("小明爸爸");
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 1, "谢谢老师");
		host.waitFor("the new message in the chat", () -> host.describe().contains("谢谢老师"));
	}
}
