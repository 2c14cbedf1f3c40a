/*
 * Tests the kindergarten picker for an area. The first test chooses an area, waits for its two
 * kindergartens, and checks the screen text and the area's local list for code 320100. It then
 * filters by typed text and opens one, checking the model passed on. The second test goes back to
 * the area list after a first load, removes a kindergarten from the server data and reopens the
 * area; both the screen and the stored list must drop it.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ListView;

import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.parse.KindgartenListAndInfoParse;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AreaSelectActivity;
import com.evtenor.jnxq.activity.LoginSchoolBriefActivity;
import com.evtenor.jnxq.activity.SchoolSelectActivity;

/** Picking the kindergarten among those of the chosen area. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSelectTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listsTheAreasKindergartensSearchesAndOpensOne() throws Exception {
		host = AppHost.launchAgain();
		host.clickRow((ListView) host.await(AreaSelectActivity.class).findViewById(R.id.country_lvcountry), "南京");
		SchoolSelectActivity school = host.await(SchoolSelectActivity.class);
		final ListView list = (ListView) school.findViewById(R.id.login_school_select_listView);
		// Polled because the list is filled from server replies.
		host.waitFor("kindergartens", () -> list.getCount() == 2);
		// Pumped once more so the row views exist before describe reads them.
		host.pump();
		assertEquals("SchoolSelectActivity | 南京 | 搜索 | 彩虹幼儿园 | 南京市鼓楼区彩虹街8号 | 阳光幼儿园 | 南京市玄武区阳光路1号",
				host.describe());
		// 243 gave the ids, 241 each one's details, kept for the area
		assertEquals(2, KindgartenListAndInfoParse.getInstance(host.app).getKinderList("320100").size());
		((EditText) school.findViewById(R.id.hf_search_list_filter_edit)).setText("yang");
		// "yang" keeps 阳光幼儿园 although the text appears in neither its shown name nor its address.
		host.pump();
		assertEquals("SchoolSelectActivity | 南京 | yang | 阳光幼儿园 | 南京市玄武区阳光路1号", host.describe());
		host.clickRow(list, "阳光幼儿园");
		KindergartenModel k = (KindergartenModel) host.await(LoginSchoolBriefActivity.class).getIntent()
				.getSerializableExtra("kinderModel");
		assertEquals(1, k.getKindergartenId());
		assertEquals("320100", k.getAreaCode());
	}

	@Test
	public void kindergartenTheServerNoLongerListsLeavesTheList() throws Exception {
		host = AppHost.launchAgain();
		final ListView areas = (ListView) host.await(AreaSelectActivity.class).findViewById(R.id.country_lvcountry);
		host.clickRow(areas, "南京");
		final ListView list = (ListView) host.await(SchoolSelectActivity.class).findViewById(R.id.login_school_select_listView);
		host.waitFor("kindergartens", () -> list.getCount() == 2);
		// The sliding button returns to the area list, whose ListView reference is reused below.
		host.current().findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(AreaSelectActivity.class);
		// 彩虹幼儿园 (id 2) closes
		host.server.data.getJSONArray("kindergartens").remove(1);
		host.clickRow(areas, "南京");
		final ListView again = (ListView) host.await(SchoolSelectActivity.class).findViewById(R.id.login_school_select_listView);
		host.waitFor("one kindergarten", () -> again.getCount() == 1 && host.describe().endsWith("| 阳光幼儿园 | 南京市玄武区阳光路1号"));
		// The stored list for the area shrinks too, not just the one on screen.
		assertEquals(1, KindgartenListAndInfoParse.getInstance(host.app).getKinderList("320100").size());
	}
}
