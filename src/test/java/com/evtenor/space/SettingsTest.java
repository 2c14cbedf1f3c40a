/*
 * Drives the settings screen from start to finish under Robolectric. It logs in through AppHost,
 * opens the class feed, looks up a row with a known post text, and then reaches settings through
 * the sliding button. On that screen it checks four things: the value the sound toggle stores, the
 * version check against an unchanged and then a raised server version, that each of four rows
 * opens its screen and comes back, and that the exit row clears the stored login, the user's
 * tables and the group mark. The host field is shared with tearDown, which stops it after every
 * run.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.HFApplication;
import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AboutActivity;
import com.evtenor.jnxq.activity.AttendanceActivity;
import com.evtenor.jnxq.activity.EulaActivity;
import com.evtenor.jnxq.activity.SetActivity;
import com.evtenor.jnxq.activity.SetPasswordActivity;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtils;

/** Settings: message sound, version check, the screens it opens, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void soundVersionScreensAndLogout() throws Exception {
		host = AppHost.login("13800000001", "123456");
		// The class tab is opened first, and findViewById gives null until the feed list exists,
		// so the lambda below keeps yielding null until then.
		host.current().findViewById(R.id.class_layout).performClick();
		ListView feed = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		host.row(feed, "午餐时间，大家都吃得很香");
		host.current().findViewById(R.id.hf_base_btn_sliding).performClick();
		SetActivity set = host.await(SetActivity.class);

		// the message sound: off is 1, on is 2
		set.findViewById(R.id.toggle_btn).performClick();
		// The default of 0 tells that nothing was stored; the first click must store 1 (off).
		assertEquals(1, SpUtils.get(host.app, "open_the_sound", 0));
		set.findViewById(R.id.toggle_btn).performClick();
		// A second click must store 2 (on), so the toggle alternates rather than writing once.
		assertEquals(2, SpUtils.get(host.app, "open_the_sound", 0));

		// the version check asks the server: the same version, then a newer one
		set.findViewById(R.id.set_lin_update).performClick();
		// The server's version is still the app's own, so the check ends in this toast, not a
		// dialog.
		host.waitFor("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Raising versionCode to 2 in the stub server's data changes the next answer; the dialog
		// title below repeats versionName 1.1.
		host.server.data.getJSONObject("version").put("versionCode", 2).put("versionName", "1.1");
		set.findViewById(R.id.set_lin_update).performClick();
		// The lambda yields null while the latest dialog is missing or not an AlertDialog, so a
		// dialog of another type is not taken for the update dialog.
		AlertDialog update = host.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				? (AlertDialog) ShadowDialog.getLatestDialog() : null);
		assertTrue(update.isShowing());
		assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
		update.dismiss();

		// the screens settings lead to
		int[] rows = { R.id.set_rel_change_password, R.id.set_rel_description, R.id.set_attendance_manager, R.id.set_rel_about };
		// Paired by index with rows: rows[i] must open screens[i], so both arrays need the same
		// length and order.
		Class<?>[] screens = { SetPasswordActivity.class, EulaActivity.class, AttendanceActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			Activity screen = host.await((Class<Activity>) screens[i]);
			screen.finish();
			// Settings must be current again before the next row is clicked through the same set
			// reference.
			host.await(SetActivity.class);
		}

		// logging out clears the saved login and the user's tables, and ends the process
		host.awaitExit(() -> set.findViewById(R.id.set_lin_exit).performClick());
		assertNull(host.current());
		assertFalse(MyUserUtil.isLogin(host.app));
		// Every myUser preference must be gone, not only the login flag.
		assertEquals(0, host.app.getSharedPreferences("myUser", 0).getAll().size());
		assertEquals(0, DaoFactory.getClassBatchDao(host.app).getAllClassBatchListByClassId(21).size());
		assertEquals(0, DaoFactory.getClassNameDao(host.app).getClassNameList().size());
		// The default of -1 separates a stored 0 from no value: logout must leave group_list_mark
		// at 0, not remove it.
		assertEquals(0, SpUtils.get(HFApplication.getContext(), "group_list_mark", -1));
	}
}
