package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

/** Job 18: a photo picked from the album is uploaded and sent as a picture message. */
@RunWith(RobolectricTestRunner.class)
public class ChatPhotoTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void pickedPhotoIsSent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		chat.findViewById(R.id.other_function_btn).performClick();
		chat.findViewById(R.id.location_photo_tv).performClick();
		Activity picker = host.await(SelectPhotoActivity.class);
		// the album's photo, as the picker returns it
		File photo = new File(host.app.getFilesDir(), "album.png");
		Files.write(photo.toPath(), Files.readAllBytes(new File("stubs/server/files/photo.png").toPath()));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		picker.finish();
		host.await(ChatActivity.class);
		shadowOf(chat).receiveResult(new Intent(chat, SelectPhotoActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("img_list", picked));
		JSONObject m = host.waitFor("the picture message", () -> lastMessage());
		assertEquals(2, m.getInt("type"));
		assertEquals(1002, m.getInt("to"));
		byte[] sent = host.server.http.files.get(Integer.parseInt(m.getString("content")));
		assertTrue(sent.length > 0);
		host.waitFor("the row sent", () -> sent(m.getString("content")));
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		View bubble = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.chat_image_rel).getVisibility());
		assertEquals(View.GONE, bubble.findViewById(R.id.chat_send_fail).getVisibility());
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

	private JSONObject lastMessage() throws Exception {
		synchronized (host.server.data) {
			JSONArray a = host.server.data.optJSONArray("messages");
			return a == null || a.length() == 0 ? null : a.getJSONObject(a.length() - 1);
		}
	}
}
