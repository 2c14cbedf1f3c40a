/*
 * Opens the cards bound to 13800000002 from the settings, then unbinds the only card, 3100018842,
 * with a left swipe on its row and a tap on the button the swipe reveals. The test checks that the
 * list, the local card table and the server's cards all lose it. card() is the lookup into the
 * server's cards array that the binding tests also use.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AttendanceActivity;
import com.evtenor.jnxq.activity.SetActivity;

import stubserver.StubServer;

/** The attendance cards bound to me, from the settings, and unbinding one by a swipe. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceListTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listsMyCardAndUnbindsItBySwipe() throws Exception {
		host = AppHost.login("13800000002", "123456");
		host.current().findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(SetActivity.class).findViewById(R.id.set_attendance_manager).performClick();
		final ListView list = (ListView) host.await(AttendanceActivity.class).findViewById(R.id.attendance_listView);
		host.waitFor("the card row", () -> list.getChildCount() == 1);
		assertTrue(host.describe().contains("卡号：3100018842 | 爸爸"));

		// swipe the row to the left: its unbind button shows, a tap on it unbinds the card
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The swipe starts at x=250 and moves left in 20-pixel steps down to 50, which is ten MOVE
		// events. Each event is stamped t+250-x, so x=230 falls at t+20 and x=50 at t+200, and
		// time grows as x falls.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		for (int x = 230; x >= 50; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, y, 0));
		// fastForward lets the row's scroll settle before its scroll position is read.
		host.fastForward(500);
		View button = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		// The row is fully open when it is scrolled left by exactly the button's width.
		assertEquals(button.getWidth(), row.getScrollX());
		button.performClick();
		host.awaitToast("解绑成功");
		assertEquals(0, list.getCount());
		assertEquals(0, DaoFactory.getCardInfoDao(host.app).cardInfoList().size());
		synchronized (host.server.data) {
			assertNull(card(host.server, "3100018842"));
		}
	}

	/**
	 * Callers hold the server data's monitor around this lookup. It returns null when no card has
	 * that number, which is what the unbind test asserts.
	 */
	static org.json.JSONObject card(StubServer s, String number) throws Exception {
		org.json.JSONArray cards = s.data.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("card").equals(number)) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}
}
