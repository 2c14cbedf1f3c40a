/*
 * Logs in, seeds three gallery photos (two in DCIM/Camera and one in Pictures/Kids), and exercises
 * the newer photo picker. The picker is filtered down to one folder, and its photo is handed to
 * the publish screen. A camera shot is then added by writing the file the capture intent names and
 * answering that intent. The picker is reopened to check the remaining quota. Finally the preview
 * deletes both photos, and the publish screen refuses to send a post without photos. The add
 * helper always taps the grid's last cell, which holds the add entry.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ClassPublicPtoActivity;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;
import com.evtenor.view.new_select_photo.ShowPhotosActivity;

/** Picking photos: the album picker by folder, the camera, and the preview that removes them. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void picksFromFolderAndCameraPreviewsAndRemoves() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.mediaStore();
		albumPhoto("a.png", "DCIM/Camera/");
		albumPhoto("b.png", "DCIM/Camera/");
		String kid = albumPhoto("c.png", "Pictures/Kids/");
		host.current().findViewById(R.id.class_layout).performClick();
		ListView feed = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		host.row(feed, "午餐时间，大家都吃得很香");

		// the album picker shows all photos, and by folder
		host.current().findViewById(R.id.hf_base_btn_right).performClick();
		host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), "从相册选择");
		SelectPhotoActivity picker = host.await(SelectPhotoActivity.class);
		// All three gallery photos are counted before any folder is chosen.
		host.waitFor("all photos", () -> "3张".equals(((TextView) picker.findViewById(R.id.id_total_count)).getText().toString()));
		picker.findViewById(R.id.id_choose_dir).performClick();
		ListView dirs = (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
		host.row(dirs, "Kids");
		// The click is reported at position 2, the place this test expects the Kids folder to
		// occupy in the folder list.
		dirs.performItemClick(host.row(dirs, "Kids"), 2, 2);
		host.pump();
		assertEquals("1张", ((TextView) picker.findViewById(R.id.id_total_count)).getText().toString());
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		host.waitFor("the folder's photo", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TextView sure = (TextView) picker.findViewById(R.id.btn_right_lh);
		// The confirm button shows chosen over maximum, 1 of 6.
		assertEquals("确定(1/6)", sure.getText().toString());
		sure.performClick();
		ClassPublicPtoActivity publish = host.await(ClassPublicPtoActivity.class);
		GridView photos = (GridView) publish.findViewById(R.id.class_send_publish_gridView);
		assertEquals(kid, photos.getAdapter().getItem(0));

		// the add cell offers the camera, whose photo joins the others
		add(photos, "拍照");
		// The capture intent's output URI names the file the app expects. The test writes an image
		// there before answering, as a camera app would.
		File shot = new File(((Uri) host.asked(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), Files.readAllBytes(new File("stubs/server/files/class_5.png").toPath()));
		host.answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
		// Three cells: the folder photo, then the shot at index 1, then the add cell.
		assertEquals(3, photos.getAdapter().getCount());
		assertEquals(shot.getPath(), photos.getAdapter().getItem(1));
		// and the album once more, for at most the four photos left
		add(photos, "从相册选择");
		SelectPhotoActivity again = host.await(SelectPhotoActivity.class);
		// With two photos chosen, the picker allows 6 − 2 = 4 more and starts with none selected.
		assertEquals("确定(0/4)", ((TextView) again.findViewById(R.id.btn_right_lh)).getText().toString());
		// Backing out adds nothing, so the grid keeps its three cells.
		again.findViewById(R.id.bv_back_lh).performClick();
		host.await(ClassPublicPtoActivity.class);
		assertEquals(3, photos.getAdapter().getCount());

		// the preview removes photos from the publish screen; without photos nothing is published
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		ShowPhotosActivity preview = host.await(ShowPhotosActivity.class);
		TextView title = (TextView) preview.findViewById(R.id.tv_title_vb);
		// The preview counts photos only, so it shows 1/2 although the grid has three cells.
		assertEquals("1/2", title.getText().toString());
		// Each pass confirms a delete in the dialog. With left = 1 the grid drops to 2 cells and
		// the title to 1/1; with left = 0 only the add cell remains, so the title is checked only
		// while a photo is left.
		for (int left = 1; left >= 0; left--) {
			preview.findViewById(R.id.iv_del_photo).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.pump();
			assertEquals(left + 1, photos.getAdapter().getCount());
			if (left > 0) {
				assertEquals("1/1", title.getText().toString());
			}
		}
		host.await(ClassPublicPtoActivity.class);
		((EditText) publish.findViewById(R.id.class_pulibc_editText_intro)).setText("没有照片");
		publish.findViewById(R.id.hf_base_right_lin).performClick();
		host.pump();
		// With no photos, a toast appears and 416 never shows up in the server's received list.
		assertEquals(host.app.getString(R.string.class_pic_cannot_null), ShadowToast.getTextOfLatestToast());
		assertFalse(host.server.received.contains(416));
	}

	/** Taps the publish grid's add cell and the menu's entry. */
	private void add(GridView photos, String entry) throws Exception {
		// The add cell is always last, so its index is the count minus one.
		int last = photos.getAdapter().getCount() - 1;
		photos.performItemClick(photos.getChildAt(last), last, last);
		host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), entry);
		host.pump();
	}

	/** Puts a picture into the phone's gallery in that folder and returns its path. */
	private String albumPhoto(String name, String folder) throws Exception {
		// The folder decides which album the photo falls in; all photos share one seed image.
		return host.galleryPath(host.galleryPhoto(name, folder,
				Files.readAllBytes(new File("stubs/server/files/class_4.png").toPath())));
	}
}
