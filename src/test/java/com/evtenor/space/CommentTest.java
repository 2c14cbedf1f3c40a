/*
 * Drives one logged-in user through commenting on class posts. It first adds five comments
 * straight into the in-memory server data, then opens the class feed and checks that blank
 * comments are refused while real ones reach both the server data and the views. Both the feed's
 * comment popup and the all-comments screen are exercised. The last step returns to the feed to
 * confirm that it also shows the comment sent from the other screen. The comments helper reads the
 * server data directly, so what it returns is what the app sent, not what it displays.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtenor.AppHost;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ClassHomeCommentActivity;
import com.evtenor.jnxq.activity.HomePageActivity;

/** Commenting on a class post, in the feed's popup and on the all-comments screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * Set by the test's first step and stopped after every test.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void commentsInFeedAndOnCommentScreenButNeverEmpty() throws Exception {
		host = AppHost.login("13800000002", "123456");
		// post 601 gets five more comments, seven in all: more than the feed shows
		synchronized (host.server.data) {
			JSONArray comments = comments(601);
			// Ids 710 to 714, with times one apart, keep the five added comments distinct.
			// Together with the comments already on post 601, the total is the seven asserted
			// later.
			for (int i = 0; i < 5; i++) {
				comments.put(new JSONObject().put("id", 710 + i).put("sender", 1003).put("content", "评论" + i)
						.put("time", 1796560000 + i));
			}
		}
		host.current().findViewById(R.id.class_layout).performClick();
		ListView list = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));

		// the comment popup of post 603 sends nothing while empty
		host.row(list, "午餐时间，大家都吃得很香").findViewById(R.id.class_home_item_discuss_lin).performClick();
		host.pump();
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		EditText text = (EditText) popup.getContentView().findViewById(R.id.popup_class_home_discuss);
		View send = popup.getContentView().findViewById(R.id.popup_class_home_send_comment);
		text.setText("   ");
		send.performClick();
		// Lets queued work run, so the checks below cannot pass merely because nothing had run
		// yet.
		host.run(300);
		assertEquals(host.app.getString(R.string.class_content_cannot_null), ShadowToast.getTextOfLatestToast());
		assertFalse(host.server.received.contains(212));
		assertTrue(popup.isShowing());
		text.setText("孩子们吃得真香");
		send.performClick();
		host.waitFor("the comment on the post", () -> AppHost.shows(host.row(list, "午餐时间，大家都吃得很香"), "孩子们吃得真香"));
		assertFalse(popup.isShowing());
		// The new comment sits at index 0 of post 603's comments, stored with sender 1002 and the
		// typed text.
		JSONObject saved = comments(603).getJSONObject(0);
		assertEquals(1002, saved.getInt("sender"));
		assertEquals("孩子们吃得真香", saved.getString("content"));

		// post 601 shows five comments and offers the rest on the comment screen
		View more = host.row(list, "今天的户外活动，孩子们玩得很开心").findViewById(R.id.class_discuss_text_time);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		ClassHomeCommentActivity screen = host.await(ClassHomeCommentActivity.class);
		ListView all = (ListView) screen.findViewById(R.id.class_home_frament_pullToZoomListView);
		View post = host.row(all, "今天的户外活动，孩子们玩得很开心");
		assertTrue(AppHost.shows(post, "谢谢老师分享！"));
		assertTrue(AppHost.shows(post, "评论4"));
		EditText input = (EditText) screen.findViewById(R.id.et_comment);
		input.setText("   ");
		screen.findViewById(R.id.bt_send_comment).performClick();
		// Still seven, so the blank text never reached the server data.
		assertEquals(7, comments(601).length());
		input.setText("老师辛苦了");
		screen.findViewById(R.id.bt_send_comment).performClick();
		host.waitFor("the new comment on the comment screen", () -> AppHost.shows(host.row(all, "今天的户外活动，孩子们玩得很开心"), "老师辛苦了"));
		// A successful send empties the input box.
		assertEquals("", input.getText().toString());
		assertEquals(8, comments(601).length());
		// back in the feed the post shows it too
		screen.finish();
		// The feed activity comes back with the same list view, so the wait below polls that
		// object for the new comment.
		host.await(HomePageActivity.class);
		host.waitFor("the comment in the feed", () -> AppHost.shows(host.row(list, "今天的户外活动，孩子们玩得很开心"), "老师辛苦了"));
	}

	/**
	 * Returns the live comments array of the batch with that id, so appends made through it show
	 * in the server data. Returns null when no batch matches, which makes a caller's next call
	 * throw.
	 */
	private JSONArray comments(int batch) throws Exception {
		JSONArray a = host.server.data.getJSONArray("batches");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("id") == batch) {
				return a.getJSONObject(i).getJSONArray("comments");
			}
		}
		return null;
	}
}
