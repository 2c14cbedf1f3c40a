/*
 * Opens the December 2026 photo described as 画了一棵大树 in the big viewer, then uses the viewer's
 * popup menu to save it, report it, and delete it. Saving is tried only after the photo is in the
 * disk cache, and it is counted by the files in the save folder. Deletion is checked on screen, in
 * the local photo table, and in the server album of user 1002. menu() is reused by
 * BabyMonthEmptiedTest.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.BabyMonthBigPhotoActivity;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

/** A baby photo shown big, saved to the phone, reported and deleted. */
@RunWith(RobolectricTestRunner.class)
public class BabyBigPhotoTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void savesReportsAndDeletesThePhotoShown() throws Exception {
		host = AppHost.login("13800000002", "123456");
		BabyMonthActivity month = host.openBabyMonth(2026, 12);
		ListView rows = (ListView) month.findViewById(R.id.baby_month_ListView);
		// the month's photos, newest first: the second is the one of December 3rd
		host.clickRow(rows, "画了一棵大树");
		final BabyMonthBigPhotoActivity big = host.await(BabyMonthBigPhotoActivity.class);
		TextView title = (TextView) big.findViewById(R.id.hf_base_text_title);
		TextView description = (TextView) big.findViewById(R.id.baby_month_big_Descirp);
		host.waitFor("the photo's description", () -> "画了一棵大树".equals(description.getText().toString()));
		// The title shows position over count: the tapped photo is the second of the month's two.
		assertEquals("2/2", title.getText().toString());

		// save: once the photo has been loaded, it is written to the phone's save folder
		final String key = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, 132);
		host.waitFor("the photo loaded", () -> HFinalBitmap.create(big).getBitmapFromDiskCache(key));
		// Counting before and after keeps the check right whatever the folder already holds.
		int saved = saved();
		menu(big, R.id.class_social_item_save_mobile_photo);
		host.awaitToast("保存成功");
		assertEquals(saved + 1, saved());
		menu(big, R.id.class_social_item_inform);
		host.awaitToast(R.string.toast_class_social_item_inform);

		// delete, confirmed: the viewer closes and the month shows the other photo only
		menu(big, R.id.class_social_item_delete_photo);
		// The confirmation is the latest dialog shown, and only its positive button deletes.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.await(BabyMonthActivity.class);
		// Header rows are subtracted so that only photo rows are counted.
		host.waitFor("one photo left", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 1);
		assertTrue(host.describe().contains("下雪啦"));
		assertNull(DaoFactory.getBabyPhoto(host.app).getPhotoInfoById(132));
		synchronized (host.server.data) {
			JSONArray album = host.server.data.getJSONObject("pictorial").getJSONArray("1002");
			for (int i = 0; i < album.length(); i++) {
				assertTrue(album.getJSONObject(i).getInt("photo") != 132);
			}
		}
	}

	/** Opens the viewer's menu and taps the item. */
	static void menu(BabyMonthBigPhotoActivity big, int item) {
		big.findViewById(R.id.hf_base_btn_right).performClick();
		// The menu is a PopupWindow, and its content view holds the items by id.
		View menu = Shadows.shadowOf(big.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(item).performClick();
	}

	private static int saved() {
		File[] files = IOUtils.getSaveBabyFile().getParentFile().listFiles();
		// listFiles gives null when the folder does not exist yet, which counts as 0.
		return files == null ? 0 : files.length;
	}
}
