/*
 * Logs in as the teacher and puts two gallery photos in the phone's album. Picks both through the
 * album picker and checks that the publish screen refuses an empty description. With a description
 * the post is sent, and the app returns to the feed, which shows the new post. The test then waits
 * for the server post with both photos and their stored bytes. It also waits for the local batch
 * and photo rows to end up marked SUCCESS under the server's batch id.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ClassPublicPtoActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

/** Publishing photos to the class feed, picked from the phone's album. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void publishesPickedPhotosWithDescription() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.mediaStore();
		// Each photo uses a different seed image, so the two files differ.
		String a = albumPhoto("a.png", "class_1.png"), b = albumPhoto("b.png", "class_2.png");
		host.current().findViewById(R.id.class_layout).performClick();
		ListView list = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		host.row(list, "午餐时间，大家都吃得很香");

		// the title's photo button offers the album; two photos are picked there
		host.current().findViewById(R.id.hf_base_btn_right).performClick();
		host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), "从相册选择");
		SelectPhotoActivity picker = host.await(SelectPhotoActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// Both gallery photos must be laid out before they are tapped in turn.
		host.waitFor("the album's photos", () -> grid.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		picker.findViewById(R.id.btn_right_lh).performClick();
		ClassPublicPtoActivity publish = host.await(ClassPublicPtoActivity.class);
		GridView photos = (GridView) publish.findViewById(R.id.class_send_publish_gridView);
		// Three cells: two photos and the add cell.
		assertEquals(3, photos.getAdapter().getCount());
		// The two paths are compared as sets, so the order in which the picker handed them over
		// does not matter.
		assertEquals(new HashSet<Object>(Arrays.asList(a, b)),
				new HashSet<Object>(Arrays.asList(photos.getAdapter().getItem(0), photos.getAdapter().getItem(1))));

		// without a description nothing is published
		publish.findViewById(R.id.hf_base_right_lin).performClick();
		host.pump();
		assertEquals("照片描述不能为空", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the publish screen in front.
		assertTrue(host.current() == publish);
		((EditText) publish.findViewById(R.id.class_pulibc_editText_intro)).setText("秋游的照片");
		publish.findViewById(R.id.hf_base_right_lin).performClick();
		host.await(HomePageActivity.class);
		host.row(list, "秋游的照片");

		// the photos upload one after the other and the server's feed has the post
		JSONObject post = host.waitFor("the post on the server", () -> {
			JSONObject p = newest();
			return p != null && p.getJSONArray("photos").length() == 2 ? p : null;
		});
		assertEquals("秋游的照片", post.getString("desc"));
		assertEquals(1001, post.getInt("sender"));
		assertEquals(21, post.getInt("class"));
		JSONArray ps = post.getJSONArray("photos");
		for (int i = 0; i < 2; i++) {
			// Each photo id must map to non-empty file bytes held by the server's HTTP side.
			assertTrue(host.server.http.files.get(ps.getJSONObject(i).getInt("photo")).length > 0);
		}
		// The local batch is found by the server id the post received.
		ClassBatchModel mine = DaoFactory.getClassBatchDao(host.app).getClassBatchByBathchId(post.getInt("id"));
		assertEquals("秋游的照片", mine.getDescription());
		host.waitFor("both photos uploaded", () -> {
			// Photos are listed by the local batch id. Each must be SUCCESS and carry the server
			// batch id, and there must be exactly two.
			List<ClassPhotoModel> local = DaoFactory.getBatchPhotoDao(host.app).getPhotoList(mine.getId());
			for (ClassPhotoModel p : local) {
				if (p.getSendState() != PhotoState.SUCCESS.value() || p.getBatchId() != post.getInt("id")) {
					return false;
				}
			}
			return local.size() == 2;
		});
	}

	/** The server's newest post other than the seed's. */
	private JSONObject newest() throws Exception {
		// Takes the last entry of batches. Any id above 604 counts as new, so 605 is returned
		// while 604 gives null.
		JSONArray all = host.server.data.getJSONArray("batches");
		JSONObject last = all.getJSONObject(all.length() - 1);
		return last.getInt("id") > 604 ? last : null;
	}

	/** Puts a picture into the phone's gallery and returns its path. */
	private String albumPhoto(String name, String seedFile) throws Exception {
		return host.galleryPath(host.galleryPhoto(name, "DCIM/Camera/",
				Files.readAllBytes(new File("stubs/server/files", seedFile).toPath())));
	}
}
