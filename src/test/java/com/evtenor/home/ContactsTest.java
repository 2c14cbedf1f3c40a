/*
 * Drives the contacts tab end to end. A user added to class 21 on the server appears only after a
 * pull on the refresh view, which sends exactly one more request counted under 346. The list is
 * then filtered by a pinyin search, one contact is picked into the temporary recipient list, and
 * the send button opens a chat titled with that contact.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;

/** The contacts: pull to refresh, search, pick a recipient and start a chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ContactsScreen {

	@Test
	public void refreshSearchAndPickStartsChat() throws Exception {
		openContacts();
		// The user is absent at first, so seeing the user later proves that the pull fetched the
		// change.
		assertEquals(-1, position(RosterModel.class, "小刚奶奶"));
		// a parent joins class 21 on the server; a pull on the list fetches the change
		synchronized (host.server.data) {
			host.server.data.getJSONArray("users").put(new JSONObject().put("id", 1004).put("account", "13800000004")
					.put("password", "x").put("name", "小刚奶奶").put("type", 0).put("icon", 0).put("kindergarten", 1)
					.put("classes", new JSONArray().put(21)));
		}
		int syncs = host.count(346);
		host.pullDown(contacts.findViewById(R.id.refresh_view));
		host.waitFor("the new contact", () -> position(RosterModel.class, "小刚奶奶") >= 0);
		assertEquals(syncs + 1, host.count(346));
		// groups and their members in pinyin order
		assertTrue(host.describe(), host.describe().contains("大一班(3) | 小刚奶奶 | 小红妈妈 | 小明爸爸 | 园所频道(1)"));

		// search by pinyin: only the match is left
		((EditText) contacts.findViewById(R.id.hf_search_list_filter_edit)).setText("xiaoming");
		host.pump();
		assertEquals(2, list.getCount());
		assertTrue(host.describe().contains("大一班(1) | 小明爸爸"));

		// pick him and press send: a single chat with him
		int p = position(RosterModel.class, "小明爸爸");
		// getChildAt takes an index among the visible rows, so the flat position is shifted by the
		// first visible one. With the filter leaving two items, the group and its member, p is 1
		// and the child index is 1.
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, 0);
		assertEquals(1, ((ListView) contacts.findViewById(R.id.contants_list_temp)).getCount());
		host.current().findViewById(R.id.hf_base_right_lin).performClick();
		ChatActivity chat = host.await(ChatActivity.class);
		assertEquals("小明爸爸", ((TextView) chat.findViewById(R.id.hf_base_text_title)).getText().toString());
	}
}
