/*
 * Drives the logged-out first start against a StubServer: the update dialog of the version check,
 * the area list with letter headings, search by pinyin and by character, choosing an area, and the
 * last chosen area shown above the list on return. The second test changes the server's areas and
 * areaListMark between two starts and checks that the local area table then holds the new list
 * alone. Each test builds its AppHost differently and tearDown stops it, so host must be assigned
 * before anything in a test can throw.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AreaSelectActivity;
import com.evtenor.jnxq.activity.SchoolSelectActivity;
import com.evtenor.utils.sp.SpUtilsPublic;

import stubserver.StubServer;

/** Picking the area, after the version check, on the first screen of a logged-out start. */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void offersUpdateThenListsSearchesAndRemembersTheArea() throws Exception {
		host = new AppHost(StubServer.start(new File(".")));
		// versionCode is raised in the server data before startAgain, so the version check made at
		// that start sees a newer release and offers version 1.1.
		host.server.data.getJSONObject("version").put("versionCode", 2).put("versionName", "1.1");
		host.startAgain();
		final AreaSelectActivity area = host.await(AreaSelectActivity.class);
		// the stand-in announces a newer version: the update dialog, which the user puts off
		AlertDialog update = host.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the areas of 225, A-Z with a letter heading each
		final ListView list = (ListView) area.findViewById(R.id.country_lvcountry);
		host.waitFor("areas", () -> list.getCount() == 4);
		// The expected text is the title, the search hint, and then each letter heading followed
		// by its area. B, N and W each appear once because each letter holds one area.
		assertEquals("AreaSelectActivity | 选择地区 | 搜索 | B | 北京 | N | 南京 | W | 无锡", host.describe());
		assertEquals(3, AppBaseDaoFactory.getAreaDao(host.app).getAreaList().size());
		// search by pinyin, then by a character
		EditText search = (EditText) area.findViewById(R.id.hf_search_list_filter_edit);
		search.setText("wu");
		// pump lets the filter run before describe reads the screen. Without it, the unfiltered
		// list would still be shown.
		host.pump();
		assertEquals("AreaSelectActivity | 选择地区 | wu | W | 无锡", host.describe());
		search.setText("京");
		host.pump();
		assertEquals("AreaSelectActivity | 选择地区 | 京 | B | 北京 | N | 南京", host.describe());
		host.clickRow(list, "南京");
		SchoolSelectActivity school = host.await(SchoolSelectActivity.class);
		assertEquals("南京", ((TextView) school.findViewById(R.id.hf_base_text_title)).getText());
		assertEquals("320100", SpUtilsPublic.get(host.app, "areaLastCode", ""));
		// back on the area list, the last chosen area heads it and opens its kindergartens again
		school.findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(AreaSelectActivity.class);
		// the search field's clear icon empties it
		float x = search.getWidth() - search.getTotalPaddingRight() + 2, y = search.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same time and point make one complete tap on the icon.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("", search.getText().toString());
		// The last-area row appears asynchronously, so it is waited for rather than asserted at
		// once.
		host.waitFor("last area", () -> area.findViewById(R.id.area_select_last_name).getVisibility() == View.VISIBLE);
		String heading = host.app.getString(R.string.login_area_reminder);
		// The heading comes from the string resource, so this check follows the active locale. The
		// last area sits between that heading and the first letter heading, B.
		assertTrue(host.describe(), host.describe().startsWith("AreaSelectActivity | 选择地区 | 搜索 | " + heading + " | 南京 | B"));
		host.clickRow(list, "南京");
		school = host.await(SchoolSelectActivity.class);
		assertEquals("320100", ((AreaModel) school.getIntent().getSerializableExtra("areaModel")).getAreaCode());
	}

	@Test
	public void aNewListWithNoKnownAreaReplacesTheStoredOnes() throws Exception {
		host = AppHost.launchAgain();
		final ListView list = (ListView) host.await(AreaSelectActivity.class).findViewById(R.id.country_lvcountry);
		host.waitFor("areas", () -> list.getCount() == 4);
		// The shared server data is edited under its monitor, as every test here does when reading
		// or changing it.
		synchronized (host.server.data) {
			host.server.data.put("areas", new JSONArray().put(new JSONObject().put("code", "310100").put("name", "上海").put("mark", 1)));
			// areaListMark is raised together with the new areas. The replacement that this test
			// waits for depends on both changes.
			host.server.data.put("areaListMark", 2);
		}
		host.startAgain();
		// The replacement happens after the start, so it is polled. The single stored area must
		// then be the new one.
		host.waitFor("the new list alone", () -> AppBaseDaoFactory.getAreaDao(host.app).getAreaList().size() == 1);
		assertEquals("310100", AppBaseDaoFactory.getAreaDao(host.app).getAreaList().get(0).getAreaCode());
	}
}
