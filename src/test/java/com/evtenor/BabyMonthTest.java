/*
 * Opens December 2026 and checks its two photos, each with its date and description, both on
 * screen and in the local table. It then changes photo 132's comment on the server together with a
 * higher mark, goes home, and reopens the month. The new text must then be both shown and stored.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.HomePageActivity;

/** The photos of one month, each with its date and description, kept up to date. */
@RunWith(RobolectricTestRunner.class)
public class BabyMonthTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void showsTheMonthsPhotosAndTheirChangedDescriptions() throws Exception {
		host = AppHost.login("13800000002", "123456");
		BabyMonthActivity month = host.openBabyMonth(2026, 12);
		final ListView rows = (ListView) month.findViewById(R.id.baby_month_ListView);
		// Header rows are excluded, so only photo rows are counted.
		host.waitFor("two photos", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 2);
		String screen = host.describe();
		assertTrue(screen, screen.contains("2026-12-03 | 画了一棵大树") && screen.contains("2026-12-10 | 下雪啦"));
		List<BabyPhotoInfoModel> stored = DaoFactory.getBabyPhoto(host.app).getPhotoListByDate(2026, 12);
		assertEquals(2, stored.size());

		// described again on another phone: the month, opened again, shows the new description
		month.findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(HomePageActivity.class);
		synchronized (host.server.data) {
			JSONArray album = host.server.data.getJSONObject("pictorial").getJSONArray("1002");
			for (int i = 0; i < album.length(); i++) {
				JSONObject p = album.getJSONObject(i);
				if (p.getInt("photo") == 132) {
					// The mark is raised along with the comment, and the refreshed description
					// that the test waits for depends on both.
					p.put("comment", "画了一棵苹果树").put("mark", 2);
				}
			}
		}
		month = host.openBabyMonth(2026, 12);
		host.waitFor("the new description", () -> host.describe().contains("2026-12-03 | 画了一棵苹果树"));
		assertEquals("画了一棵苹果树", DaoFactory.getBabyPhoto(host.app).getPhotoInfoById(132).getComment());
	}
}
