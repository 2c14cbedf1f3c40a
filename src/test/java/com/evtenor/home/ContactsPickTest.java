/*
 * Uses ContactsScreen's openContacts, list, contacts and position to check what confirming a pick
 * starts. A ticked group fills the picked strip with two members and sends one message to 21 with
 * both members pending. Two people give a 群发消息 chat: one 274, one server message each and a
 * multicast row. Removing one from the strip leaves a single chat, the add button returns to the
 * pick with both kept, and confirming with nobody shows a toast.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.R;

/** What a pick starts: a whole group, several people, one left in the strip, nobody. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPickTest extends ContactsScreen {

	@Test
	public void wholeGroupStartsGroupChat() throws Exception {
		openContacts();
		int g = position(RosterGroupModel.class, "大一班");
		// position gives the group row's adapter position, which minus the first visible position
		// picks the child whose whole-group checkbox is tapped.
		list.getChildAt(g - list.getFirstVisiblePosition()).findViewById(R.id.contants_all_group_checkbox).performClick();
		// contants_list_temp is the picked strip, and ticking the group puts both members in it.
		assertEquals(2, ((ListView) contacts.findViewById(R.id.contants_list_temp)).getCount());
		// The title bar's right button confirms the pick and opens the chat.
		host.current().findViewById(R.id.hf_base_right_lin).performClick();
		ChatActivity chat = host.await(ChatActivity.class);
		assertEquals("大一班", ((TextView) chat.findViewById(R.id.hf_base_text_title)).getText().toString());
		send(chat, "明天春游，请准备午餐");
		JSONObject m = host.waitFor("the group message", () -> host.lastMessage());
		assertEquals(2, m.getInt("audience"));
		assertEquals(21, m.getInt("to"));
		// The pending array lists both members in pick order, 1002 then 1003.
		assertEquals("[1002,1003]", m.getJSONArray("pending").toString());
	}

	@Test
	public void severalPeopleStartMulticastChat() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸", "小红妈妈");
		assertEquals("群发消息", ((TextView) chat.findViewById(R.id.hf_base_text_title)).getText().toString());
		send(chat, "家长会改到周五");
		// One 274 from the client must become two stored messages, one per person, in the order
		// they were picked.
		host.waitFor("one message each", () -> host.count(274) == 1 && host.server.data.optJSONArray("messages") != null
				&& host.server.data.getJSONArray("messages").length() == 2);
		JSONArray a = host.server.data.getJSONArray("messages");
		assertEquals(1002, a.getJSONObject(0).getInt("to"));
		assertEquals(1003, a.getJSONObject(1).getInt("to"));
		assertEquals("家长会改到周五", a.getJSONObject(1).getString("content"));
		host.waitFor("the multicast row sent", () -> {
			// The mix store keys its rows by the comma-joined ids, here "1002,1003".
			for (ChatMixModel r : ChatManager.getInstance(host.app).getMixDao().getChatList("1002,1003")) {
				if ("家长会改到周五".equals(r.getMsgContent()) && r.getMsgState() == MsgState.SUCCESS.value()) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void tapOnPickedContactUnpicksIt() throws Exception {
		openContacts();
		int g = position(RosterGroupModel.class, "大一班");
		list.getChildAt(g - list.getFirstVisiblePosition()).findViewById(R.id.contants_all_group_checkbox).performClick();
		ListView picked = (ListView) contacts.findViewById(R.id.contants_list_temp);
		host.pump();
		assertEquals(2, picked.getCount());
		int him = -1;
		for (int i = 0; i < picked.getCount(); i++) {
			// Keeps the last index whose name matches. If none matches, him stays -1.
			him = "小红妈妈".equals(((RosterModel) picked.getItemAtPosition(i)).getName()) ? i : him;
		}
		// Tapping an entry in the strip removes it, taking the count from 2 to 1.
		picked.performItemClick(picked.getChildAt(him), him, 0);
		assertEquals(1, picked.getCount());
		// what is left is one person: a single chat
		host.current().findViewById(R.id.hf_base_right_lin).performClick();
		ChatActivity chat = host.await(ChatActivity.class);
		assertEquals("小明爸爸", ((TextView) chat.findViewById(R.id.hf_base_text_title)).getText().toString());
	}

	@Test
	public void addPeopleInMulticastChatReturnsToThePick() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸", "小红妈妈");
		assertTrue(host.describe().contains("小明爸爸,小红妈妈"));
		chat.findViewById(R.id.chat_contant_name_img).performClick();
		host.await(HomePageActivity.class);
		// The contacts fragment is found by its tag on the home activity, so the strip can be read
		// with both people restored.
		contacts = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("contacts").getView();
		ListView picked = (ListView) contacts.findViewById(R.id.contants_list_temp);
		assertEquals(2, picked.getCount());
		// sent again, the same two make the multicast chat
		host.current().findViewById(R.id.hf_base_right_lin).performClick();
		host.await(ChatActivity.class);
		assertTrue(host.describe().contains("群发消息 | 小明爸爸,小红妈妈"));
	}

	@Test
	public void nobodyPickedOpensNothing() throws Exception {
		openContacts();
		host.current().findViewById(R.id.hf_base_right_lin).performClick();
		// After the pump the toast must show, and the current activity must exist and not be a
		// ChatActivity.
		host.pump();
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() != null && !(host.current() instanceof ChatActivity));
	}

	/**
	 * Types the text into the chat input and taps send.
	 */
	private void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.circle_publicd_discuss_edit_input)).setText(text);
		chat.findViewById(R.id.send_message_tv).performClick();
	}
}
