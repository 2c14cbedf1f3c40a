/*
 * Sends a single chat, a class-group message and a channel message through the stub server. It
 * checks that all three conversations are listed, the red dot shows, nothing is left pending, and
 * requests 282 and 423 were received. Each message must also have a status bar notification titled
 * with sender and text. The single chat's notification intent, started directly, must open a chat
 * with that sender showing the message.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HfNotificationManager;

import stubserver.ChatHandlers;

/** Messages that arrive while the app runs are stored, listed, notified and acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void singleGroupAndChannelMessagesArrive() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 1, "老师，小明今天请假");
		ChatHandlers.send(host.server, 1003, ChatHandlers.GROUP, 21, 1, "大家好，我是小红妈妈");
		ChatHandlers.pushChannelMessage(host.server, 9001, 1, "明天放假一天");
		final ListView list = (ListView) host.current().findViewById(R.id.message_list_listView);
		host.waitFor("three conversations",
				() -> names(list).containsAll(java.util.Arrays.asList("小明爸爸", "大一班", "阳光幼儿园通知")));
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.communiCateLayout_image_icon_red).getVisibility());
		// each is acknowledged, so the server holds none of them for the teacher
		host.waitFor("the acks", () -> host.pending(1001) == 0);
		assertTrue(host.server.received.contains(282) && host.server.received.contains(423));
		// each is in the status bar; a tap opens its chat
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification single = null;
		List<String> titles = new ArrayList<String>();
		// Keeps the last notification whose title starts with the sender's name. Each title is the
		// name, a full-width colon and the text, as the assertion below lists.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
			single = titles.get(titles.size() - 1).startsWith("小明爸爸") ? n : single;
		}
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("小明爸爸：老师，小明今天请假",
				"大一班：大家好，我是小红妈妈", "阳光幼儿园通知：明天放假一天")));
		Intent tap = shadowOf(single.contentIntent).getSavedIntent();
		// FROM_WHERE is read with a default of 0, so a missing extra fails here.
		assertEquals(HfNotificationManager.IS_FROM_NOTIFY, tap.getIntExtra(HfNotificationManager.FROM_WHERE, 0));
		host.start(tap);
		ChatActivity chat = host.await(ChatActivity.class);
		assertEquals("小明爸爸", ((TextView) chat.findViewById(R.id.hf_base_text_title)).getText().toString());
		assertTrue(host.describe().contains("老师，小明今天请假"));
	}

	/**
	 * Conversation names in list order, read from the adapter's items rather than from views, so
	 * rows that are off screen count too.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(((MsgItem) list.getItemAtPosition(i)).getName());
		}
		return out;
	}
}
