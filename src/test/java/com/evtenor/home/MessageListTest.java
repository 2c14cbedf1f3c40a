/*
 * Sends one message from user 1002 to 1001 through the stub server, then checks the conversation
 * row's name, last message and unread count of 1. It filters the list by a character and by
 * pinyin, then opens the chat and returns to find the count hidden. Finally it swipes the row to
 * reveal its delete button and checks that both the list and ChatManager's message list are empty.
 * swipeLeft builds that gesture from raw motion events.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.R;

import stubserver.ChatHandlers;

/** The conversation list: a received chat is listed, searched, opened and swiped away. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void conversationIsListedSearchedOpenedAndDeleted() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 1, "明天几点接孩子？");
		final ListView list = (ListView) host.current().findViewById(R.id.message_list_listView);
		host.waitFor("the conversation", () -> list.getCount() == 1);
		// Pumped so the list lays out its child views before getChildAt(0) is read.
		host.pump();
		View row = list.getChildAt(0);
		assertEquals("小明爸爸", text(row, R.id.message_list_constants_name));
		assertEquals("明天几点接孩子？", text(row, R.id.message_list_last_msg));
		assertEquals("1", text(row, R.id.message_list_count_text));

		// search by name and by the start of its pinyin
		EditText search = (EditText) host.current().findViewById(R.id.hf_search_list_filter_edit);
		search.setText("王");
		// A character that matches nothing leaves no rows. The count is read right after setText,
		// so the filter must apply without a pump.
		assertEquals(0, list.getCount());
		search.setText("xiaoming");
		assertEquals(1, list.getCount());
		search.setText("");

		// open it: the message is there and the conversation is read
		host.pump();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatActivity chat = host.await(ChatActivity.class);
		assertTrue(host.describe().contains("明天几点接孩子？"));
		chat.onBackPressed();
		host.await(HomePageActivity.class);
		host.waitFor("read", () -> list.getChildCount() == 1
				&& list.getChildAt(0).findViewById(R.id.message_list_count_text).getVisibility() == View.GONE);

		// swipe the row left and press its delete button
		swipeLeft(list.getChildAt(0));
		// Advances the clock so that what the swipe started has run before the button is clicked.
		host.fastForward(500);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		host.pump();
		assertEquals(0, list.getCount());
		assertEquals(0, ChatManager.getInstance(host.app).getMessageList().size());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void swipeLeft(View row) throws Exception {
		ListView list = (ListView) row.getParent();
		// Starts 10 px from the row's right edge at its vertical middle. Ten moves of 40 px each,
		// then the up at x - 400, drag the finger 400 px left within 120 ms.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
	}
}
