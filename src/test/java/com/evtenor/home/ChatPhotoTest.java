/*
 * Covers two ways to send a picture. One picks an image placed in the gallery through
 * SelectPhotoActivity; the other answers the camera intent after writing a file to the path the
 * app asked for. Both wait for a type 2 message whose content parses as an integer key into the
 * stub HTTP server's stored files, then for the local row to reach SUCCESS. The album case also
 * checks that the last bubble shows the image and hides the failed mark.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

/** A photo picked from the album, or taken with the camera, is uploaded and sent as a picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatPhotoTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void albumPhotoIsSent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.mediaStore();
		host.galleryPhoto("album.png", "DCIM/Camera/", Files.readAllBytes(new File("stubs/server/files/photo.png").toPath()));
		ChatActivity chat = host.chat("小明爸爸");
		chat.findViewById(R.id.other_function_btn).performClick();
		chat.findViewById(R.id.location_photo_tv).performClick();
		SelectPhotoActivity picker = host.await(SelectPhotoActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// One grid child means the picker has loaded the single gallery photo. Tapping it selects
		// the photo, and the title bar's right button confirms.
		host.waitFor("the album's photo", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		picker.findViewById(R.id.btn_right_lh).performClick();
		host.await(ChatActivity.class);
		JSONObject m = host.waitFor("the picture message", () -> host.lastMessage());
		assertEquals(2, m.getInt("type"));
		assertEquals(1002, m.getInt("to"));
		// The content is the id of a file stored on the HTTP server, and that entry must hold
		// bytes by the time the message arrives.
		assertTrue(host.server.http.files.get(Integer.parseInt(m.getString("content"))).length > 0);
		host.waitFor("the row sent", () -> sent(m.getString("content")));
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		host.pump();
		// The last laid-out child, read after a pump, is the newest bubble.
		View bubble = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.chat_image_rel).getVisibility());
		assertEquals(View.GONE, bubble.findViewById(R.id.chat_send_fail).getVisibility());
	}

	@Test
	public void cameraPhotoIsSent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.mediaStore();
		ChatActivity chat = host.chat("小明爸爸");
		chat.findViewById(R.id.other_function_btn).performClick();
		chat.findViewById(R.id.take_photo_tv).performClick();
		// the camera writes its picture where the app asked
		File shot = new File(((Uri) host.asked(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), Files.readAllBytes(new File("stubs/server/files/class_2.png").toPath()));
		host.answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
		JSONObject m = host.waitFor("the picture message", () -> host.lastMessage());
		assertEquals(2, m.getInt("type"));
		assertTrue(host.server.http.files.get(Integer.parseInt(m.getString("content"))).length > 0);
		host.waitFor("the row sent", () -> sent(m.getString("content")));
	}

	/** Whether the stored row of a picture to him with that content is sent. */
	private boolean sent(String content) {
		for (ChatModel r : ChatManager.getInstance(host.app).getChatDao().getChatList(1002, 1)) {
			if (content.equals(r.getMsgContent()) && r.getMsgState() == MsgState.SUCCESS.value()) {
				return true;
			}
		}
		return false;
	}
}
