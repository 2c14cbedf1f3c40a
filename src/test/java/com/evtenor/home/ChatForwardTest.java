/*
 * Has ChatHandlers deliver a text into the open chat, then picks Forward from its long-press menu.
 * The test picks a second contact on the home screen and expects the same ChatActivity to come
 * back. The forwarded text must reach the stub server addressed to 1003, from 1001, and its local
 * row must reach SUCCESS.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.R;

import stubserver.ChatHandlers;

/** Forwarding a message from its long-press menu to another contact. */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void forwardSendsTheMessageToAnotherContact() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 1, "周五的活动几点开始？");
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		// The count minus the header equals one once the delivered text shows, so position 1 is
		// that text.
		host.waitFor("his message", () -> list.getAdapter().getCount() - 1 == 1);
		host.menu(list, 1, "转发");
		HomePageActivity home = host.await(HomePageActivity.class);
		// While the home screen serves as the forward's picker, its bottom bar is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.bottom_layout).getVisibility());
		// picking her sends it and goes back to the chat
		assertTrue(host.chat("小红妈妈") == chat);
		// Only a last message addressed to 1003 passes, so the text delivered into the chat
		// earlier can't satisfy the wait.
		JSONObject m = host.waitFor("the forwarded message", () -> {
			JSONObject l = host.lastMessage();
			return l != null && l.getInt("to") == 1003 ? l : null;
		});
		assertEquals(1001, m.getInt("from"));
		assertEquals("周五的活动几点开始？", m.getString("content"));
		// The wait requires exactly one stored row for 1003, in SUCCESS state, not just a message
		// on the server.
		host.waitFor("the forward sent", () -> {
			java.util.List<ChatModel> rows = ChatManager.getInstance(host.app).getChatDao().getChatList(1003, 1);
			return rows.size() == 1 && rows.get(0).getMsgState() == MsgState.SUCCESS.value();
		});
	}
}
