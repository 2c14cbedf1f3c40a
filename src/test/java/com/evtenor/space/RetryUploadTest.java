/*
 * Writes a local batch with send state 3 and a photo row in SENDING, as a run interrupted
 * mid-publish leaves them. Opens the feed, where that post shows a failure line. Tapping the line
 * resends the post. The test then checks that the server holds the post with one photo, that the
 * local photo is marked SUCCESS, and that the failure line is gone.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.jnxq.R;

/** The feed's retry: a post whose upload the last run left unfinished is sent again. */
@RunWith(RobolectricTestRunner.class)
public class RetryUploadTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void unfinishedUploadShowsFailedAndIsResent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		// what a run that ended while publishing leaves: a post in state 3 with a photo sending
		File photo = new File(host.app.getFilesDir(), "left.png");
		// The photo file lives in the app's files directory, so the resend can read it from its
		// stored local path.
		Files.write(photo.toPath(), Files.readAllBytes(new File("stubs/server/files/class_3.png").toPath()));
		long time = System.currentTimeMillis();
		ClassBatchModel batch = new ClassBatchModel();
		batch.setDescription("没发完的照片");
		batch.setSenderId(1001);
		batch.setSenderName("王老师");
		batch.setClassId(21);
		batch.setBatchTime(String.valueOf(time));
		batch.setSendState(3);
		// The returned local id ties the photo row to this batch and is used again when the
		// photo's state is checked.
		long id = DaoFactory.getClassBatchDao(host.app).addClassBatch(batch);
		ClassPhotoModel p = new ClassPhotoModel();
		p.setSenderTime(String.valueOf(time));
		p.setLocalUrl(photo.getPath());
		p.setNativeClassBatchId(id);
		// The photo starts in SENDING rather than failed. The feed still reports it as a failure
		// below.
		p.setSendState(PhotoState.SENDING.value());
		DaoFactory.getBatchPhotoDao(host.app).updateAndAddPhoto(p);

		host.current().findViewById(R.id.class_layout).performClick();
		ListView list = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		TextView fail = (TextView) host.row(list, "没发完的照片").findViewById(R.id.class_home_item_tv_fail);
		// The failure line counts one unsent photo.
		assertEquals("1张上传失败，点击重传!", fail.getText().toString());
		fail.performClick();
		// Waits until the last batch on the server carries this description and returns it.
		JSONObject post = host.waitFor("the post on the server", () -> {
			JSONArray all = host.server.data.getJSONArray("batches");
			JSONObject last = all.getJSONObject(all.length() - 1);
			return "没发完的照片".equals(last.optString("desc")) ? last : null;
		});
		assertEquals(1, post.getJSONArray("photos").length());
		// The single local photo of the batch must reach SUCCESS.
		host.waitFor("the photo sent", () -> DaoFactory.getBatchPhotoDao(host.app).getPhotoList(id).get(0)
				.getSendState() == PhotoState.SUCCESS.value());
		// Once the photo is sent, the row no longer shows the failure text.
		host.waitFor("no failure shown", () -> !AppHost.shows(host.row(list, "没发完的照片"), "1张上传失败，点击重传!"));
	}
}
