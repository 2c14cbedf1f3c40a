/*
 * Logs in as the teacher and opens the class feed. Checks that the delete control shows only on
 * the teacher's own post, then deletes that post through its confirmation dialog. Verifies the
 * post is gone from the server data, from the feed adapter, and from both local tables.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;

/** The author deletes a post of the class feed; no one else is offered to. */
@RunWith(RobolectricTestRunner.class)
public class DeletePostTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void authorDeletesOwnPostOnly() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.current().findViewById(R.id.class_layout).performClick();
		ListView list = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		// a parent's post offers no delete to the teacher
		assertEquals(View.GONE, host.row(list, "小明在家画的全家福").findViewById(R.id.class_home_item_delete).getVisibility());

		View delete = host.row(list, "午餐时间，大家都吃得很香").findViewById(R.id.class_home_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server removal is awaited first. The feed is then expected to hold exactly the
		// remaining posts in the order 602, 601.
		host.waitFor("the post gone from the server", () -> batch(603) == -1);
		host.waitFor("the post gone from the feed", () -> posts(list).equals(Arrays.asList(602, 601)));
		// The local database must drop the batch and its photos as well, not just the row in the
		// view.
		assertFalse(DaoFactory.getClassBatchDao(host.app).isHasIdInTable(603));
		assertEquals(0, DaoFactory.getBatchPhotoDao(host.app).getBatchPhotoList(603).size());
	}

	/** The server ids of the posts the feed shows. */
	private static List<Integer> posts(ListView list) {
		// The list's adapter is a HeaderViewListAdapter, so it is unwrapped to reach the app's
		// ClassHomeAdapter; its model list gives the ids in display order.
		List<Integer> out = new ArrayList<Integer>();
		for (ClassBatchModel b : ((ClassHomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getClassList()) {
			out.add(b.getBatchId());
		}
		return out;
	}

	/**
	 * Returns the index of the batch with that id in the server's batches array, or -1 once it is
	 * absent. The delete wait polls for -1.
	 */
	private int batch(int id) throws Exception {
		JSONArray a = host.server.data.getJSONArray("batches");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("id") == id) {
				return i;
			}
		}
		return -1;
	}
}
