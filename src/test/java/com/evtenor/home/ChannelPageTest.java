/*
 * Logs in, loads a page body under 8001 into the stub HTTP server, and has ChatHandlers push a
 * channel message whose JSON names that page. The test then follows the message from the
 * conversation list into its chat, where the input row is gone. From there it opens the channel
 * card and checks that the page activity's WebView loaded the AD_GET base URL plus /8001.html.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.ChatChannelActivity;
import com.evtenor.utils.res.ResUrlType;

import stubserver.ChatHandlers;

/** A channel's card in its read-only chat opens the channel's page. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void channelCardOpensItsPage() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.server.http.pages.put("8001", "<html><body>六一儿童节活动安排</body></html>");
		ChatHandlers.pushChannelMessage(host.server, 9001, 6,
				"{\"cmd\":2,\"res\":\"151\",\"title\":\"六一儿童节活动\",\"uri\":\"8001\"}");
		final ListView conversations = (ListView) host.current().findViewById(R.id.message_list_listView);
		// The lambda yields null while the channel's conversation is missing and its index once
		// the name matches. That index is reused for the row's children and for the click.
		int row = host.waitFor("the channel's conversation", () -> {
			for (int i = 0; i < conversations.getCount(); i++) {
				if ("阳光幼儿园通知".equals(((MsgItem) conversations.getItemAtPosition(i)).getName())) {
					return i;
				}
			}
			return null;
		});
		host.pump();
		assertEquals("六一儿童节活动", text(conversations.getChildAt(row), R.id.message_list_last_msg));
		conversations.performItemClick(conversations.getChildAt(row), row, 0);
		ChatActivity chat = host.await(ChatActivity.class);
		// a channel is read-only
		assertEquals(View.GONE, chat.findViewById(R.id.input_layout).getVisibility());
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		host.pump();
		// Adapter position 1 is the first message, after the header at 0. Subtracting the first
		// visible position turns it into a child index; for example, first visible 0 gives child
		// 1.
		View card = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.chat_chanle_layout);
		assertEquals("六一儿童节活动", text(card, R.id.chat_item_channels_title));
		card.performClick();
		ChatChannelActivity page = host.await(ChatChannelActivity.class);
		assertEquals(host.server.http.baseUrl(ResUrlType.AD_GET.value()) + "/8001.html",
				shadowOf((WebView) page.findViewById(R.id.description)).getLastLoadedUrl());
	}

	/**
	 * Reads the text of the TextView with that id under the given view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
