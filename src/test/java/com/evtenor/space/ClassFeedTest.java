/*
 * Adds three older posts to class 21 so the teacher's feed spans more than one page, then checks
 * the first five posts and the title. It drags the list up until a sixth post loads, and pulls
 * with no network until the connection toast shows. With the network restored, it pulls until a
 * new post is first, waits for the server to go quiet, and switches to class 22 from the title.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.jnxq.R;
import com.evtenor.utils.MyUserUtil;

/**
 * The class feed (班级圈): first load, load more, pull to refresh (also after one without
 * network) and switching class.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void feedLoadsPagesRefreshesAndSwitchesClass() throws Exception {
		host = AppHost.login("13800000001", "123456");
		// three older posts of class 21, so the feed has a second page of five
		for (int i = 0; i < 3; i++) {
			// Each post is an hour older than the one before (1790000000, then minus 3600, minus
			// 7200). The oldest, i = 2, is the one expected at index 5 after the second page.
			post(610 + i, 21, 1003, 1790000000 - i * 3600, "旧照片" + i);
		}
		host.current().findViewById(R.id.class_layout).performClick();
		host.waitFor("the first page", () -> descriptions().size() == 5);
		final ListView list = (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView);
		assertEquals("午餐时间，大家都吃得很香", descriptions().get(0));
		assertEquals("大一班", ((TextView) host.current().findViewById(R.id.hf_base_text_title)).getText().toString());

		// scrolled to the end, the feed loads the next page
		host.waitFor("the second page", () -> {
			// A negative dy drags from the bottom upward by nearly the list's height, scrolling
			// toward its end. This repeats until a sixth description appears.
			drag(list, 20 - list.getHeight());
			host.fastForward(500);
			return descriptions().size() == 6;
		});
		assertEquals("旧照片2", descriptions().get(5));

		// a pull with the network down ends at once, so the next pull refreshes
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network info, the pull ends at once with the connection toast instead of
		// sending a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.waitFor("the pull without network", () -> {
			drag(list, list.getHeight() - 20);
			host.fastForward(500);
			return host.app.getString(R.string.connect_server_string).equals(ShadowToast.getTextOfLatestToast());
		});
		shadowOf(cm).setActiveNetworkInfo(network);

		// another parent posts; pulling the list down shows it on top
		post(620, 21, 1002, (int) (System.currentTimeMillis() / 1000), "新的一天");
		host.waitFor("the new post", () -> {
			drag(list, list.getHeight() - 20);
			host.fastForward(500);
			return descriptions().indexOf("新的一天") == 0;
		});

		// the replies to every pull land before the class changes: one arriving later would be
		// merged into the new class's feed
		final int[] asked = { -1 };
		// Polls the server's received count every 300 ms and stops once two reads in a row match.
		// The first read compares against -1, so it never stops on the first pass.
		host.waitFor("the pulls answered", () -> {
			boolean quiet = asked[0] == host.server.received.size();
			asked[0] = host.server.received.size();
			Thread.sleep(300);
			return quiet;
		});

		// the title offers the teacher's classes; choosing 中二班 shows its feed
		host.current().findViewById(R.id.hf_base_text_title).performClick();
		ViewGroup classes = (ViewGroup) host.current().findViewById(R.id.class_name_list);
		assertEquals(View.VISIBLE, classes.getVisibility());
		assertEquals(2, classes.getChildCount());
		classes.getChildAt(1).performClick();
		host.waitFor("class 22's feed", () -> descriptions().equals(java.util.Arrays.asList("中二班的手工课")));
		assertEquals("中二班", ((TextView) host.current().findViewById(R.id.hf_base_text_title)).getText().toString());
		assertEquals(22, MyUserUtil.getClassId());
		assertTrue(host.describe().contains("中二班的手工课"));
	}

	/** The descriptions of the posts the feed shows, in order. */
	private List<String> descriptions() {
		List<String> out = new ArrayList<String>();
		ListView list = (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView);
		// Null while the class tab is not showing, which reads as an empty feed.
		if (list == null) {
			return out;
		}
		// The list wraps its adapter for header and footer, so the ClassHomeAdapter is unwrapped.
		// Its list is copied so that the loop walks a snapshot.
		List<ClassBatchModel> l = ((ClassHomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getClassList();
		for (ClassBatchModel b : new ArrayList<ClassBatchModel>(l)) {
			out.add(b.getDescription());
		}
		return out;
	}

	/** Adds a post with one new photo to the server's feed. */
	private void post(int id, int classId, int sender, int time, String desc) throws Exception {
		// Stores file 151's content again under a new id, which the post's single photo refers to.
		int photo = host.server.http.store(host.server.http.files.get(151));
		synchronized (host.server.data) {
			host.server.data.getJSONArray("batches").put(new JSONObject().put("id", id).put("class", classId)
					.put("sender", sender).put("time", time).put("desc", desc).put("comments", new JSONArray())
					.put("photos", new JSONArray().put(new JSONObject().put("photo", photo).put("time", time)
							.put("praisers", new JSONArray()))));
		}
	}

	/** A finger dragging down (dy > 0) or up on the view, then lifting. */
	private void drag(View v, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px from the top for a downward drag and 10 px from the bottom for an upward
		// one. Ten moves reach y + dy over 200 ms, and the up follows at 400 ms.
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
		host.pump();
	}
}
