/*
 * Checks that the thumbnail screen splits a month's photos: the latest grid holds only photos from
 * the last day, while the date grid holds all of them. The test seeds the server album with one
 * photo 25 hours old and one 5 minutes old. It first picks a default time zone in which both fall
 * in the same month. It then opens that month and taps the recent thumbnail to check that the
 * big-photo screen opens on it.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;

import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthBigPhotoActivity;
import com.evtenor.jnxq.activity.BabyThumActivitiy;
import com.evtenor.model.BabyMonthInfo;

/** A month's thumbnails, the last 24 hours' photos apart. */
@RunWith(RobolectricTestRunner.class)
public class BabyThumbnailsTest {
	/**
	 * The zone from before the test, restored in tearDown because the test changes the JVM-wide
	 * default.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void latestGridHoldsTheLastDaysPhotosOnly() throws Exception {
		// Seconds, the unit of the album's time field.
		long now = System.currentTimeMillis() / 1000;
		// photos of 5 minutes and of 25 hours ago, in one month: a zone 12 hours behind or 14 ahead
		// moves a month's start that falls between them out of that time
		for (String id : new String[] { "GMT", "GMT-12:00", "GMT+14:00" }) {
			TimeZone.setDefault(TimeZone.getTimeZone(id));
			// 90000 seconds is 25 hours. The loop stops at the first zone in which both times
			// share a month. If none does, the last zone tried stays set.
			if (month(now - 90000) == month(now)) {
				break;
			}
		}
		host = AppHost.login("13800000003", "123456");
		byte[] png = Files.readAllBytes(new File("stubs/server/files/baby_1.png").toPath());
		// Stored first so its id is known for the final check.
		int recent = host.server.http.store(png);
		// Replaces this account's album under the data lock.
		synchronized (host.server.data) {
			JSONArray album = new JSONArray();
			album.put(new JSONObject().put("photo", host.server.http.store(png)).put("time", now - 90000)
					.put("comment", "昨天").put("mark", 1));
			album.put(new JSONObject().put("photo", recent).put("time", now - 300).put("comment", "刚才").put("mark", 1));
			host.server.data.getJSONObject("pictorial").put("1003", album);
		}
		// month(now) / 100 is the year and % 100 + 1 is the 1-based month. For example, a value of
		// y*100+5 opens year y, month 6.
		host.openBabyMonth(month(now) / 100, month(now) % 100 + 1).findViewById(R.id.baby_month_thum).performClick();
		BabyThumActivitiy thumbs = host.await(BabyThumActivitiy.class);
		final GridView latest = (GridView) thumbs.findViewById(R.id.baby_thum_grid_last);
		final GridView all = (GridView) thumbs.findViewById(R.id.baby_thum_grid_date);
		host.waitFor("the month's photos", () -> all.getAdapter().getCount() == 2);
		// Checked only after the date grid has both photos, so both grids hold the loaded data.
		assertEquals(1, latest.getAdapter().getCount());

		// a tap opens the photo big
		latest.getChildAt(0).findViewById(R.id.baby_thum_item_img).performClick();
		BabyMonthInfo info = (BabyMonthInfo) host.await(BabyMonthBigPhotoActivity.class).getIntent()
				.getSerializableExtra("info");
		// The position in the intent is 1-based into the list, hence the minus one.
		assertEquals(recent, info.getmListBaby().get(info.getPosition() - 1).getPhotoId());
	}

	/** year * 100 + month (from 0) of a time in seconds, in the default zone. */
	private static int month(long seconds) {
		// Works in whatever default zone the loop above left set.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH);
	}
}
