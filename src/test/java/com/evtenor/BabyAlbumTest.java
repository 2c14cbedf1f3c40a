/*
 * Opens the baby tab on the home screen and its sliding layer, then picks years through a date
 * dialog that shows the year alone. For 2025 there are no months, and for 2026 there are November
 * and December. The test checks the cover pager, the month list, the stored months with their
 * cover photos, and that opening a month closes the layer. The zh-rCN locale is pinned because the
 * expected month texts depend on it.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.view.slidinglayer.SlidingLayer;

/** The baby tab's month covers and month list, of the year picked in the year dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BabyAlbumTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void showsTheMonthsOfThePickedYearAndOpensOne() throws Exception {
		host = AppHost.login("13800000002", "123456");
		HomePageActivity home = (HomePageActivity) host.current();
		home.findViewById(R.id.baby_layout).performClick();
		host.pump();
		// baby_layout is looked up inside R.id.content because the same id also belongs to the tab
		// button clicked above. The inner view is the pager.
		final ViewPager covers = (ViewPager) home.findViewById(R.id.content).findViewById(R.id.baby_layout);
		final ListView months = (ListView) home.findViewById(R.id.baby_lv_sliding);
		SlidingLayer layer = (SlidingLayer) home.findViewById(R.id.slidingLayer);
		home.findViewById(R.id.hf_base_btn_sliding).performClick();
		host.fastForward(500);
		assertTrue(layer.isOpened());

		// the year dialog shows the year alone
		home.findViewById(R.id.tv_year).performClick();
		DatePicker picker = ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The picker's first child's first child is the row of date spinners. Exactly one of them
		// may be visible, and it must hold the picked year.
		ViewGroup columns = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
		int shown = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			if (columns.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown++;
				assertEquals(picker.getYear(), ((NumberPicker) columns.getChildAt(i)).getValue());
			}
		}
		assertEquals(1, shown);
		host.pickDate(2025, 1, 1);
		// The month list always counts one more row than the pager has pages: 1 with no months, 3
		// with two months.
		host.waitFor("no months", () -> covers.getAdapter().getCount() == 0 && months.getCount() == 1);
		home.findViewById(R.id.tv_year).performClick();
		host.pickDate(2026, 1, 1);
		host.waitFor("two months", () -> covers.getAdapter().getCount() == 2 && months.getCount() == 3);
		String screen = host.describe();
		assertTrue(screen, screen.contains("十一月 | November") && screen.contains("十二月 | December"));
		assertTrue(screen, screen.contains("2026年12月 | 2026年11月"));
		// each month's cover is its newest photo
		List<BabyMonthModel> stored = DaoFactory.getBabyMonthDao(host.app).getMonthList(2026);
		assertEquals(2, stored.size());
		for (BabyMonthModel m : stored) {
			// November's cover must be photo 103 and December's photo 133.
			assertEquals(m.getMonth() == 11 ? 103 : 133, m.getCoverPhotoId());
		}

		host.clickText(months, "2026年12月");
		BabyMonthActivity month = host.await(BabyMonthActivity.class);
		assertEquals(12, ((BabyMonthModel) month.getIntent().getSerializableExtra("model")).getMonth());
		// fastForward lets the layer finish closing before isOpened is read.
		host.fastForward(500);
		assertFalse(layer.isOpened());
	}
}
