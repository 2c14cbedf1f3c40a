/*
 * Drives the baby-album publish flow end to end against the stub server. A media-store provider
 * supplies two copied PNGs as the phone's photos. The test picks both in the photo picker and
 * publishes them with a description. The upload handler for code 421 is wrapped so that the second
 * upload blocks on a latch until the first photo has reached the server's album, which shows the
 * publish screen stays open while an upload is still pending. Afterwards the album is read back
 * from the server's shared JSON under its lock, and the local month table is polled for a cover.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyPublicPtoActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

import stubserver.StubServer;

/**
 * Photos picked from the phone's album published to the baby album, from the baby tab; the
 * screen waits for every photo, however slow its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyPublishTest {
	/** The phone's photos, as the media store lists them. */
	public static class Photos extends ContentProvider {
		/**
		 * Each query returns these paths as rows of the DATA column, and query reads the array at
		 * call time. It is static because Robolectric builds the provider instance itself. With
		 * the default empty array a query gives an empty cursor.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection, selection and order. Every query gets the same
			// one-column cursor, with one row per path in array order.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				c.addRow(new Object[] { path });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void publishesPickedPhotosToThisMonth() throws Exception {
		host = AppHost.login("13800000002", "123456");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// Copied into the public DCIM folder so the rows name files that exist on the emulated
		// storage.
		Photos.paths = new String[] { copy("baby_2.png", dcim), copy("baby_3.png", dcim) };
		// Registers Photos under the authority "media", which is MediaStore's authority, so the
		// app's image queries reach this provider.
		Robolectric.buildContentProvider(Photos.class).create("media");

		// the second photo's upload ends only after the first photo is saved
		final CountDownLatch firstSaved = new CountDownLatch(1);
		// Keeps the existing handler so the wrapper can still delegate to it after any wait.
		final StubServer.Handler check = host.server.uploadHandlers.get(421);
		host.server.uploadHandlers.put(421, (c, body) -> {
			// True from the second counted 421 on, so the first upload passes straight through.
			// The wait is bounded at 20 seconds, so a latch that is never released delays the
			// upload but does not hang it.
			if (host.count(421) > 1) {
				firstSaved.await(20, TimeUnit.SECONDS);
			}
			check.handle(c, body);
		});

		// the baby tab's publish button: from the album, two photos
		HomePageActivity home = (HomePageActivity) host.current();
		home.findViewById(R.id.baby_layout).performClick();
		host.pump();
		home.findViewById(R.id.hf_base_btn_right).performClick();
		// The publish button opens a popup, found here as the latest popup window; the album
		// option is clicked inside its content view.
		host.clickText(Shadows.shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
		SelectPhotoActivity picker = host.await(SelectPhotoActivity.class);
		final GridView photos = (GridView) picker.findViewById(R.id.id_gridView);
		// Both rows must be laid out before the items are clicked by child index.
		host.waitFor("the phone's photos", () -> photos.getChildCount() == 2);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		picker.findViewById(R.id.btn_right_lh).performClick();

		BabyPublicPtoActivity publish = host.await(BabyPublicPtoActivity.class);
		GridView grid = (GridView) publish.findViewById(R.id.class_send_publish_gridView);
		assertEquals(3, grid.getAdapter().getCount()); // the photos and the add button
		((EditText) publish.findViewById(R.id.class_pulibc_editText_intro)).setText("第一次画画");
		host.run(500);
		publish.findViewById(R.id.hf_base_right_lin).performClick();
		// The account's album holds four photos before publishing, so five means the first upload
		// was saved while the second is held at the latch.
		host.waitFor("the first photo in the album", () -> album().length() == 5);
		host.run(1000);
		// One more second passes with the second upload still blocked, and the publish screen must
		// not be finishing.
		assertFalse(publish.isFinishing());
		// Releases the held upload; only after this may the success toast and the return to the
		// home page follow.
		firstSaved.countDown();
		host.awaitToast("上传成功!");
		host.await(HomePageActivity.class);

		// the album has both, with the description, in this month
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		JSONArray album = album();
		// Four earlier entries plus the two new ones, at indexes 4 and 5.
		assertEquals(6, album.length());
		for (int i = 4; i < 6; i++) {
			JSONObject p = album.getJSONObject(i);
			assertEquals("第一次画画", p.getString("comment"));
			// Each new entry's photo id must be a file that the stub HTTP side stored.
			assertTrue(host.server.http.files.containsKey(p.getInt("photo")));
		}
		// Polled because the local month table may change after the return to the home page. This
		// month's entry must carry a cover id of at least 1000.
		host.waitFor("this month's cover", () -> DaoFactory.getBabyMonthDao(host.app).getMonthList(year).stream()
				.anyMatch(m -> m.getMonth() == month && m.getCoverPhotoId() >= 1000));
	}

	/** The parent's baby album on the server. */
	private JSONArray album() throws Exception {
		// Takes the same lock the tests hold when they change the server data, and copies the
		// array through its string form so the caller reads a snapshot rather than the live array.
		synchronized (host.server.data) {
			return new JSONArray(host.server.data.getJSONObject("pictorial").getJSONArray("1002").toString());
		}
	}

	/**
	 * Copies a stub file from the working directory's stubs folder into dir, replacing any earlier
	 * copy, and returns the absolute path used for the provider's rows.
	 */
	private static String copy(String name, File dir) throws Exception {
		File to = new File(dir, name);
		Files.copy(new File("stubs/server/files/" + name).toPath(), to.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return to.getAbsolutePath();
	}
}
