/*
 * Seeds the gallery with three copies of one image in two top folders. Starts the album picker
 * from the home screen with request code 2 and select type 20, then walks it through the album
 * list, one album's grid and the preview. One photo is picked in the two-photo album and confirmed
 * in the preview; it must arrive on the publish screen. The path of that photo is kept so the test
 * can check that the same file comes back.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ClassPublicPtoActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.view.selectimg.ImageBrowser;
import com.evtenor.view.selectimg.MediaChooserUtil;
import com.evtenor.view.selectimg.SelectImgActivity;
import com.evtenor.view.selectimg.SelectImgGridViewActivity;

/**
 * The older picker (albums, an album's photos, the preview). No screen of the app opens it
 * (its opener CutImageFragment has no subclass), so the home screen asks it for photos as that
 * fragment would, under the same request code and result the home screen handles.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPickerTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void picksFromAnAlbumThroughThePreview() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.mediaStore();
		// All three photos share these bytes and differ only in name and folder.
		byte[] png = Files.readAllBytes(new File("stubs/server/files/class_1.png").toPath());
		host.galleryPhoto("a.png", "DCIM/Camera/", png);
		String kid = host.galleryPath(host.galleryPhoto("k.png", "Pictures/Kids/", png));
		host.galleryPhoto("l.png", "Pictures/Kids/", png);
		HomePageActivity home = (HomePageActivity) host.current();
		home.startActivityForResult(new Intent(home, SelectImgActivity.class).putExtra(MediaChooserUtil.SELECT_TYPE, 20), 2);
		SelectImgActivity albums = host.await(SelectImgActivity.class);

		// the albums (the fake media store names them by top folder) with their photo counts
		ListView list = (ListView) albums.findViewById(R.id.select_img_fragment_listview);
		// Two albums are expected: both Pictures/Kids photos fall under Pictures, and a.png falls
		// under DCIM.
		host.waitFor("two albums", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View album = host.row(list, "Pictures");
		assertTrue(AppHost.shows(album, "2张"));
		list.performItemClick(album, list.getPositionForView(album), 0);
		SelectImgGridViewActivity grid = host.await(SelectImgGridViewActivity.class);
		GridView photos = (GridView) grid.findViewById(R.id.select_img_gridview);
		host.waitFor("the album's photos", () -> photos.getChildCount() == 2);
		// The grid may list the two photos in either order, so the cell of the kept path is
		// chosen: 0 if the first item is that path, otherwise 1.
		int k = photos.getAdapter().getItem(0).equals(kid) ? 0 : 1;
		photos.performItemClick(photos.getChildAt(k), k, k);
		// The counter reads selected over album size, here 1 of 2.
		assertEquals("1/2", ((TextView) grid.findViewById(R.id.select_count)).getText().toString());

		// the preview's "done" hands the photo back through the pickers to the publish screen
		grid.findViewById(R.id.tv_preview_ar).performClick();
		ImageBrowser preview = host.await(ImageBrowser.class);
		// The preview holds only the selected photo, hence 1/1.
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.geshu)).getText().toString());
		preview.findViewById(R.id.top_layout_right_view).performClick();
		ClassPublicPtoActivity publish = host.await(ClassPublicPtoActivity.class);
		GridView chosen = (GridView) publish.findViewById(R.id.class_send_publish_gridView);
		// Two cells: the picked photo followed by the grid's trailing add cell.
		assertEquals(2, chosen.getAdapter().getCount());
		assertEquals(kid, chosen.getAdapter().getItem(0));
	}
}
