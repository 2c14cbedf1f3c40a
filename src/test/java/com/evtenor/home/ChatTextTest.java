/*
 * Three text cases against the stub server. A typed text reaches the server, and its local row
 * reaches SUCCESS with the server's id as its packet id. An emptied input hides the send button
 * and nothing goes out. A send whose connection the 303 handler closes leaves a FAIL row and a red
 * mark; after the client logs in again, the mark resends the text through a confirm dialog.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;

import stubserver.StubServer;

/** Sending a text: single chat, and the rules of sending. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void textReachesTheParent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		EditText input = (EditText) chat.findViewById(R.id.circle_publicd_discuss_edit_input);
		input.setText("今天小明表现很好");
		// Typing makes the send button visible. The click clears the input at once, before any
		// reply.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.send_message_tv).getVisibility());
		chat.findViewById(R.id.send_message_tv).performClick();
		assertEquals("", input.getText().toString());
		final JSONObject m = host.waitFor("the message on the server", () -> host.lastMessage());
		assertEquals(1001, m.getInt("from"));
		assertEquals(1002, m.getInt("to"));
		assertEquals("今天小明表现很好", m.getString("content"));
		ChatModel row = host.waitFor("the row sent", () -> {
			ChatModel r = row("今天小明表现很好");
			return r.getMsgState() == MsgState.SUCCESS.value() ? r : null;
		});
		// The stored row's packet id equals the id the server gave the message.
		assertEquals(m.getInt("id"), row.getPacketId());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		int shown = list.getAdapter().getCount();
		EditText input = (EditText) chat.findViewById(R.id.circle_publicd_discuss_edit_input);
		// Setting a character and then clearing it exercises the change back to empty, after which
		// the send button must be gone.
		input.setText("a");
		input.setText("");
		assertEquals(View.GONE, chat.findViewById(R.id.send_message_tv).getVisibility());
		// The hidden button is clicked anyway and then a second passes. No 303 may reach the
		// server, and the list keeps its count.
		chat.findViewById(R.id.send_message_tv).performClick();
		host.run(1000);
		assertFalse(host.server.received.contains(303));
		assertEquals(shown, list.getAdapter().getCount());
	}

	@Test
	public void failedSendShowsFailedAndResendDeliversIt() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		// the connection drops before the server answers
		final StubServer.Handler send = host.server.handlers.get(303);
		host.server.handlers.put(303, (c, body) -> c.close());
		EditText input = (EditText) chat.findViewById(R.id.circle_publicd_discuss_edit_input);
		input.setText("请带一件外套");
		chat.findViewById(R.id.send_message_tv).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		// Polls the last child until its fail mark shows, and returns that row view for the resend
		// tap later.
		final View row = host.waitFor("the failed mark", () -> {
			View r = list.getChildAt(list.getChildCount() - 1);
			return r.findViewById(R.id.chat_send_fail).getVisibility() == View.VISIBLE ? r : null;
		});
		assertEquals(MsgState.FAIL.value(), row("请带一件外套").getMsgState());
		// The closed connection left no message on the server.
		assertEquals(null, host.lastMessage());
		// once connected again, the red mark resends it
		host.server.handlers.put(303, send);
		// Waits until a 270 arrives after the first entry in received and 1001 has exactly one
		// connection, so the resend goes over the new login.
		host.waitFor("the login again", () -> host.server.received.lastIndexOf(270) > 0 && host.server.connsOf(1001).size() == 1);
		row.findViewById(R.id.chat_send_fail).performClick();
		// Tapping the red mark opens an AlertDialog, and its positive button triggers the resend.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject m = host.waitFor("the message on the server", () -> host.lastMessage());
		assertEquals("请带一件外套", m.getString("content"));
		host.waitFor("the row sent", () -> row("请带一件外套").getMsgState() == MsgState.SUCCESS.value());
	}

	/** The stored row of the message to him with that text. */
	private ChatModel row(String text) {
		for (ChatModel r : ChatManager.getInstance(host.app).getChatDao().getChatList(1002, 1)) {
			if (text.equals(r.getMsgContent())) {
				return r;
			}
		}
		return null;
	}
}
