/*
 * Has ChatHandlers deliver a voice message naming a stored AMR clip and a type 2 message with
 * content 103, then checks three taps. The voice, once downloaded with exactly the stored bytes,
 * shows 4'' and animates when tapped. The picture opens ShowImageActivity, and a tap there returns
 * to the chat. The avatar opens UserDetailActivity filled in after a 398 request, and its send
 * button brings back the same chat.
 */
package com.evtenor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.ShowImageActivity;
import com.evtenor.jnxq.activity.UserDetailActivity;
import com.evtenor.utils.IOUtils;

import stubserver.ChatHandlers;

/** What a received message opens: its voice plays, its picture shows, its sender's details. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void voicePlaysPictureOpensSenderShows() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		// The clip is stored on the stub HTTP server first so the message can carry its id as
		// resId. The voiceLength of 4 is what the 4'' label shows.
		final int voiceId = host.server.http.store(ChatVoiceTest.AMR);
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 6,
				"{\"cmd\":1,\"resId\":" + voiceId + ",\"voiceLength\":4}");
		ChatHandlers.send(host.server, 1002, ChatHandlers.SINGLE, 1001, 2, "103");
		final ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		host.waitFor("his messages", () -> list.getAdapter().getCount() - 1 == 2);
		// the voice is fetched and plays from the phone
		final File clip = IOUtils.getChatAudioRecordFilePath(voiceId);
		// Requiring both existence and the full length keeps a partly written file from passing.
		// The bytes are then compared in full.
		host.waitFor("the clip", () -> clip.exists() && clip.length() == ChatVoiceTest.AMR.length);
		assertArrayEquals(ChatVoiceTest.AMR, Files.readAllBytes(clip.toPath()));
		host.pump();
		// Adapter position 1 is the voice and 2 the picture, behind the header at 0. Subtracting
		// the first visible position gives the child index.
		View voice = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("4''", ((TextView) voice.findViewById(R.id.voice_sec_tv)).getText().toString());
		voice.findViewById(R.id.chatVoice_lin).performClick();
		host.pump();
		// Playback is checked only by the flag image now holding an AnimationDrawable.
		assertTrue(((ImageView) voice.findViewById(R.id.voice_flag_img)).getDrawable() instanceof AnimationDrawable);

		// his picture opens full screen
		View picture = list.getChildAt(2 - list.getFirstVisiblePosition());
		picture.findViewById(R.id.chat_image_rel).performClick();
		ShowImageActivity show = host.await(ShowImageActivity.class);
		host.waitFor("the picture", () -> ((ImageView) show.findViewById(R.id.show_image)).getDrawable() != null);
		show.findViewById(R.id.showImageLin).performClick();
		host.await(ChatActivity.class);

		// his avatar shows who he is, from the server
		host.pump();
		list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.icon).performClick();
		UserDetailActivity user = host.await(UserDetailActivity.class);
		// The test waits for the details field and then requires a 398 on the server, which ties
		// what is shown to a server request.
		host.waitFor("his details", () -> ((TextView) user.findViewById(R.id.tv_user_details)).getText().length() > 0);
		assertTrue(host.server.received.contains(398));
		assertEquals("小明爸爸", text(user, R.id.tv_user_name));
		assertEquals("家长", text(user, R.id.tv_user_status));
		assertEquals("阳光幼儿园 大一班", text(user, R.id.tv_user_from));
		assertEquals("小明的爸爸", text(user, R.id.tv_user_details));
		// "send a message" goes back to the chat with him
		user.findViewById(R.id.user_detail_send_btn).performClick();
		// An identity comparison: the existing chat activity comes back, not a new one.
		assertTrue(host.await(ChatActivity.class) == chat);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
