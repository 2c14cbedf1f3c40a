/*
 * Seeds sixteen messages on the stub server, then backdates them by a day and empties their
 * pending arrays. The chat then opens with no rows. A first pull must bring the newest fifteen, a
 * second pull the last one, and a third pull must still send a 232 request but leave the order
 * unchanged.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;

import stubserver.ChatHandlers;

/** Pulling a chat down loads its older messages from the server, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void pullLoadsOlderMessagesPageByPage() throws Exception {
		host = AppHost.login("13800000001", "123456");
		// yesterday's messages to him, sent from the teacher's other phone
		long yesterday = System.currentTimeMillis() / 1000 - 86400;
		for (int i = 1; i <= 16; i++) {
			ChatHandlers.send(host.server, 1001, ChatHandlers.SINGLE, 1002, 1, "第" + i + "条");
		}
		// The array is edited while holding the data object's monitor, so other code synchronized
		// on it never sees a half-updated list.
		synchronized (host.server.data) {
			JSONArray a = host.server.data.getJSONArray("messages");
			for (int i = 0; i < a.length(); i++) {
				a.getJSONObject(i).put("time", yesterday + i * 60).put("pending", new JSONArray());
			}
		}
		ChatActivity chat = host.chat("小明爸爸");
		final ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		assertEquals(0, list.getAdapter().getCount() - 1);
		host.pullDown(list);
		// Fifteen of sixteen arrive, so the oldest one shown, at position 1, is 第2条. The second
		// pull puts 第1条 there and 第16条 at position 16.
		host.waitFor("the newest page", () -> list.getAdapter().getCount() - 1 == 15);
		assertEquals("第2条", text(list, 1));
		host.pullDown(list);
		host.waitFor("the rest", () -> list.getAdapter().getCount() - 1 == 16);
		assertEquals("第1条", text(list, 1));
		assertEquals("第16条", ((MsgItem) list.getAdapter().getItem(16)).getContent());
		assertEquals(16, ChatManager.getInstance(host.app).getChatDao().getChatList(1002, 1).size());
		// a pull that finds nothing older leaves the order as it was
		int asked = host.count(232);
		host.pullDown(list);
		host.waitFor("the last request", () -> host.count(232) == asked + 1);
		host.run(500);
		assertEquals("第1条", ((MsgItem) list.getAdapter().getItem(1)).getContent());
	}

	/** The text of the message row at a list position (0 is the pull header). */
	private String text(ListView list, int position) throws Exception {
		// Pumps first so the children match the adapter, then turns the adapter position into a
		// child index.
		host.pump();
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.textView2))
				.getText().toString();
	}
}
