/*
 * Edits the description of the photo showing 下雪啦, photo 133 dated 2026-12-10. The new text is
 * checked in the month list, the local photo table, and the server's album. open() finds a photo
 * row by its visible description and taps that row's edit button. BabyDescriptionUnchangedTest
 * reuses it.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.BabyMonthDescription;

/** A baby photo's description, edited from its row in the month. */
@RunWith(RobolectricTestRunner.class)
public class BabyDescriptionTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void savesTheNewDescription() throws Exception {
		host = AppHost.login("13800000002", "123456");
		BabyMonthDescription edit = open(host, "下雪啦");
		EditText text = (EditText) edit.findViewById(R.id.baby_month_description);
		assertEquals("下雪啦", text.getText().toString());
		text.setText("下雪啦，堆了一个雪人");
		// The right-hand title button sends the edit, after which the screen returns to the month.
		edit.findViewById(R.id.hf_base_right_lin).performClick();
		host.await(BabyMonthActivity.class);
		host.waitFor("the new description", () -> host.describe().contains("2026-12-10 | 下雪啦，堆了一个雪人"));
		assertEquals("下雪啦，堆了一个雪人", DaoFactory.getBabyPhoto(host.app).getPhotoInfoById(133).getComment());
		synchronized (host.server.data) {
			JSONArray album = host.server.data.getJSONObject("pictorial").getJSONArray("1002");
			for (int i = 0; i < album.length(); i++) {
				JSONObject p = album.getJSONObject(i);
				// Only photo 133's comment must change; other photos pass this check whatever
				// their text.
				assertTrue(p.getInt("photo") != 133 || "下雪啦，堆了一个雪人".equals(p.getString("comment")));
			}
		}
	}

	/** The month of December 2026, then the edit button of the photo row showing the description. */
	static BabyMonthDescription open(AppHost host, final String description) throws Exception {
		final ListView rows = (ListView) host.openBabyMonth(2026, 12).findViewById(R.id.baby_month_ListView);
		// waitFor keeps calling the lambda until it returns a row. Only rows laid out as children
		// are searched, so the row must be on screen.
		View row = host.waitFor("the row of " + description, () -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				// Rows without the content text view, such as headers, give null and are skipped.
				TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.baby_month_item_tv_content);
				if (t != null && description.equals(t.getText().toString())) {
					return rows.getChildAt(i);
				}
			}
			return null;
		});
		row.findViewById(R.id.baby_month_item_img_public).performClick();
		return host.await(BabyMonthDescription.class);
	}
}
