/*
 * Deletes the two December 2026 photos one after the other. After the first deletion, the month
 * keeps photo 132 as its cover. After the second, the app lands on the home screen, the pager and
 * the list drop December, no December photos stay stored, and the server album of user 1002 holds
 * two photos. delete() opens a row in the big viewer, deletes through its menu, and waits for the
 * viewer to close.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.BabyMonthBigPhotoActivity;
import com.evtenor.jnxq.activity.HomePageActivity;

/** A deleted photo leaves its month, and a month left without photos leaves the album. */
@RunWith(RobolectricTestRunner.class)
public class BabyMonthEmptiedTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void deletingAMonthsPhotosTakesTheMonthOutOfTheAlbum() throws Exception {
		host = AppHost.login("13800000002", "123456");
		BabyMonthActivity month = host.openBabyMonth(2026, 12);
		ListView rows = (ListView) month.findViewById(R.id.baby_month_ListView);
		delete(rows, "下雪啦");
		host.waitFor("one photo left", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 1);
		assertFalse(host.describe().contains("下雪啦"));
		// the month's cover is now its other photo
		host.waitFor("the new cover", () -> DaoFactory.getBabyMonthDao(host.app).getMonthList(2026).stream()
				.anyMatch(m -> m.getMonth() == 12 && m.getCoverPhotoId() == 132));

		delete(rows, "画了一棵大树");
		// Deleting the month's last photo leads to the home screen instead of back to the month.
		HomePageActivity home = host.await(HomePageActivity.class);
		ViewPager covers = (ViewPager) home.findViewById(R.id.content).findViewById(R.id.baby_layout);
		host.waitFor("November alone", () -> covers.getAdapter().getCount() == 1);
		String screen = host.describe();
		assertTrue(screen, screen.contains("十一月") && !screen.contains("十二月") && !screen.contains("2026年12月"));
		assertEquals(0, DaoFactory.getBabyPhoto(host.app).getPhotoListByDate(2026, 12).size());
		synchronized (host.server.data) {
			assertEquals(2, host.server.data.getJSONObject("pictorial").getJSONArray("1002").length());
		}
	}

	/** Opens the photo showing the text big and deletes it. */
	private void delete(ListView rows, String text) throws Exception {
		host.clickRow(rows, text);
		BabyBigPhotoTest.menu(host.await(BabyMonthBigPhotoActivity.class), R.id.class_social_item_delete_photo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits for the viewer to close rather than for a given activity, because after
		// the last photo the app lands on home, not the month.
		host.waitFor("the viewer closed", () -> !(host.current() instanceof BabyMonthBigPhotoActivity));
	}
}
