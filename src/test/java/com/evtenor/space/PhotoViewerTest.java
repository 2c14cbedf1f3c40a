/*
 * Logs in as user 1003 and opens a feed photo in the photo viewer. A like is counted only once, on
 * the server, in the local table and in the feed. The viewer's menu saves the photo to a file and
 * to the baby album, where a second save is refused, and its report entry only shows a toast. The
 * test then opens a post's second photo to check that the viewer starts on that photo and likes
 * it. The photo and album helpers read the server data directly.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ClassSocialCommentActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.utils.PhotoUtils;

/** A class photo's viewer: like it (once), save it to the phone and to the baby album, report it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void likesOnceSavesAndReports() throws Exception {
		host = AppHost.login("13800000003", "123456");
		host.current().findViewById(R.id.class_layout).performClick();
		ListView list = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		GridView grid = (GridView) host.row(list, "小明在家画的全家福").findViewById(R.id.class_home_item_gridView);
		// The grid fills its cells asynchronously, so the test waits for the single cell before
		// tapping it.
		host.waitFor("the post's photo", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ClassSocialCommentActivity viewer = host.await(ClassSocialCommentActivity.class);
		TextView count = (TextView) viewer.findViewById(R.id.class_comment_text_red);
		TextView names = (TextView) viewer.findViewById(R.id.class_social_comment_commentusers);
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.hf_base_text_title)).getText().toString());
		assertEquals("小明在家画的全家福", ((TextView) viewer.findViewById(R.id.class_social_comment_ptoDescripton)).getText().toString());
		// The photo starts with one like.
		host.waitFor("the photo's likes", () -> "1".equals(count.getText().toString()));
		assertEquals("王老师", names.getText().toString());

		// a like counts once
		View like = viewer.findViewById(R.id.class_social_comment_photoButton0);
		like.performClick();
		host.waitFor("the like", () -> "2".equals(count.getText().toString()));
		assertEquals("王老师 小红妈妈", names.getText().toString());
		// The new praiser is appended after the existing one, at index 1.
		assertEquals(1003, photo(602, 0).getJSONArray("praisers").getInt(1));
		// The local row for photo 152 records the like as well.
		assertEquals(1, DaoFactory.getBatchPhotoDao(host.app).getBatchPhoto(152).getIsPraised());
		// The second tap only shows a toast. After queued work runs, 293 still appears once in the
		// received list, and the photo still has two praisers.
		like.performClick();
		assertEquals("你已点赞", ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertEquals(1, Collections.frequency(host.server.received, 293));
		assertEquals(2, photo(602, 0).getJSONArray("praisers").length());

		// save to the phone: the shown photo goes to a file (the gallery insert the host can't do)
		menu(viewer, R.id.class_social_item_save_mobile_photo);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The file returned by PhotoUtils.getFile must hold data after the save.
		assertTrue(PhotoUtils.getFile().length() > 0);

		// save to the baby album, once
		menu(viewer, R.id.class_social_item_save_baby);
		host.waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && album().length() == 1);
		assertEquals(152, album().getJSONObject(0).getInt("photo"));
		// Clearing toasts means only a toast raised by the second save can satisfy the wait.
		ShadowToast.reset();
		menu(viewer, R.id.class_social_item_save_baby);
		host.waitFor("the refusal", () -> host.app.getString(R.string.already_save_to_baby).equals(ShadowToast.getTextOfLatestToast()));
		// The refused save leaves the album at one entry.
		assertEquals(1, album().length());

		// report only says thanks
		menu(viewer, R.id.class_social_item_inform);
		assertEquals(host.app.getString(R.string.toast_class_social_item_inform), ShadowToast.getTextOfLatestToast());

		// back in the feed the post counts the like
		viewer.findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(HomePageActivity.class);
		TextView likes = (TextView) host.row(list, "小明在家画的全家福").findViewById(R.id.class_home_item_praise);
		// The feed row reflects the like made in the viewer: 1 + 1 = 2.
		assertEquals("2", likes.getText().toString());

		// opened on a post's second photo, the viewer shows and likes that one
		GridView two = (GridView) host.row(list, "今天的户外活动，孩子们玩得很开心").findViewById(R.id.class_home_item_gridView);
		host.waitFor("the post's photos", () -> two.getChildCount() == 2);
		two.performItemClick(two.getChildAt(1), 1, 1);
		ClassSocialCommentActivity second = host.await(ClassSocialCommentActivity.class);
		assertEquals("2/2", ((TextView) second.findViewById(R.id.hf_base_text_title)).getText().toString());
		assertEquals("小明爸爸", ((TextView) second.findViewById(R.id.class_social_comment_commentusers)).getText().toString());
		second.findViewById(R.id.class_social_comment_photoButton0).performClick();
		// Index 1 of post 601's photos is the photo the title shows as 2/2; its praiser list grows
		// from one to two, with 1003 appended.
		host.waitFor("the like of photo 151", () -> photo(601, 1).getJSONArray("praisers").length() == 2);
		assertEquals(1003, photo(601, 1).getJSONArray("praisers").getInt(1));
	}

	/**
	 * Returns the photo at that index in the batch's photos array; returns null if no batch has
	 * that id.
	 */
	private JSONObject photo(int batch, int index) throws Exception {
		JSONArray a = host.server.data.getJSONArray("batches");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("id") == batch) {
				return a.getJSONObject(i).getJSONArray("photos").getJSONObject(index);
			}
		}
		return null;
	}

	/** Taps an entry of the viewer's "more" menu. */
	private void menu(ClassSocialCommentActivity viewer, int id) throws Exception {
		// The right title button opens the menu as the latest popup window, and the entry is
		// looked up there. The pump lets the click's work run.
		viewer.findViewById(R.id.hf_base_btn_right).performClick();
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		host.pump();
	}

	private JSONArray album() throws Exception {
		// Album entries are keyed by the user id as a string. An empty array stands for no entry
		// yet, so length checks work before the first save.
		JSONObject all = host.server.data.optJSONObject("pictorial");
		return all == null || !all.has("1003") ? new JSONArray() : all.getJSONArray("1003");
	}
}
