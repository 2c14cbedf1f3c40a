/*
 * Sends three texts to the same contact, then drives the long-press menu through host.menu. It
 * copies the second text, deletes it and clears the chat, checking the clipboard, the list and the
 * local chat store after each step. The stub server must still hold all three messages at the end,
 * so none of these actions reaches it.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;

/** A message's long-press menu: copy, delete and clear act on the phone only. */
@RunWith(RobolectricTestRunner.class)
public class ChatDeleteClearTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void deleteCopyAndClearStayOnThePhone() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		for (String text : new String[] { "第一条", "第二条", "第三条" }) {
			((EditText) chat.findViewById(R.id.circle_publicd_discuss_edit_input)).setText(text);
			chat.findViewById(R.id.send_message_tv).performClick();
		}
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		host.waitFor("all three sent", () -> host.server.data.optJSONArray("messages") != null
				&& host.server.data.getJSONArray("messages").length() == 3);
		host.run(500);
		// The adapter's first item is the pull header, so the message count is the count minus
		// one. Here rows is that count once all three texts are shown.
		int rows = list.getAdapter().getCount() - 1;
		host.menu(list, position(list, "第二条"), "复制");
		ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第二条", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// position is looked up again before each menu call, because deleting a row shifts the
		// positions of those after it.
		host.menu(list, position(list, "第二条"), "删除");
		assertEquals(rows - 1, list.getAdapter().getCount() - 1);
		assertEquals(-1, position(list, "第二条"));
		assertEquals(rows - 1, ChatManager.getInstance(host.app).getChatDao().getChatList(1002, 1).size());
		// Clearing from any row's menu empties both the list (only the header is left) and the
		// stored rows for this chat.
		host.menu(list, position(list, "第三条"), "清空聊天记录");
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals(0, ChatManager.getInstance(host.app).getChatDao().getChatList(1002, 1).size());
		assertEquals(3, host.server.data.getJSONArray("messages").length());
	}

	/** The list position of the message with that text, or -1. */
	private static int position(ListView list, String text) {
		// The scan starts at 1 to skip the header. It returns -1 when no row matches, and the
		// check after deleting relies on that.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((MsgItem) list.getAdapter().getItem(i)).getContent())) {
				return i;
			}
		}
		return -1;
	}
}
