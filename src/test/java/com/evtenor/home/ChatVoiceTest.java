/*
 * Drives ChatActivity under Robolectric by sending real touch events to the talk button, while the
 * Microphone shadow notes the recorder's output path so hold can write a fixed AMR clip there.
 * Each test logs in through AppHost, opens a chat and keeps the host in a field so tearDown can
 * stop it. The checks cover the sent message JSON, the uploaded bytes, the stored row's state and
 * the label shown, and that nothing is sent for a short or refused recording.
 */
package com.evtenor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.R;

/** A held voice button records, uploads the clip and sends it as a voice message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
public class ChatVoiceTest {
	/** An AMR-NB file: the header and a few silent 4.75 kbit/s frames. */
	static final byte[] AMR = amr();
	private AppHost host;

	@After
	public void tearDown() {
		// refused is static, so it is reset here to keep one test's refusal out of the next.
		Microphone.refused = false;
		host.stop();
	}

	@Test
	public void heldButtonSendsVoice() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		hold(chat, 3000);
		JSONObject m = host.waitFor("the voice message", () -> host.lastMessage());
		assertEquals(6, m.getInt("type"));
		JSONObject voice = new JSONObject(m.getString("content"));
		assertEquals(1, voice.getInt("cmd"));
		// A 3000 ms hold must report at least 3 seconds.
		assertTrue(voice.getInt("voiceLength") >= 3);
		// The upload is looked up by the resId in the message and compared byte for byte with the
		// clip.
		assertArrayEquals(AMR, host.server.http.files.get(voice.getInt("resId")));
		host.waitFor("the row sent", () -> {
			ChatModel r = ChatManager.getInstance(host.app).getChatDao().getChatList(1002, 1).get(0);
			return r.getMsgState() == MsgState.SUCCESS.value();
		});
		// The chat view must show the length followed by two apostrophes.
		assertTrue(host.describe().contains(voice.getInt("voiceLength") + "''"));
	}

	@Test
	public void pressUnderASecondIsNotSent() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		hold(chat, 0);
		host.run(1000);
		assertEquals("录音时间太短！", ShadowToast.getTextOfLatestToast());
		assertFalse(host.server.received.contains(416));
	}

	/** With the microphone refused, a press sends nothing, not the clip recorded before it. */
	@Test
	public void pressWithTheMicrophoneRefusedSendsNothing() throws Exception {
		host = AppHost.login("13800000001", "123456");
		ChatActivity chat = host.chat("小明爸爸");
		hold(chat, 3000);
		host.waitFor("the voice message", () -> host.lastMessage());
		// Counts the messages the server holds after the first clip, so a second press that reused
		// the old file would show up as one more.
		int sent = host.server.data.getJSONArray("messages").length();
		Microphone.refused = true;
		hold(chat, 3000);
		// Gives a late upload five seconds to arrive before counting.
		host.run(5000);
		assertEquals(sent, host.server.data.getJSONArray("messages").length());
	}

	/** Holds the talk button as a finger would, the microphone recording AMR meanwhile. */
	private void hold(ChatActivity chat, long ms) throws Exception {
		View talk = chat.findViewById(R.id.voice_btn);
		// The button may be hidden; one click on the switch button shows it, and pump lets the
		// view update before the check.
		if (talk.getVisibility() != View.VISIBLE) {
			chat.findViewById(R.id.switch_function_btn).performClick();
			host.pump();
		}
		assertEquals(View.VISIBLE, talk.getVisibility());
		int[] at = new int[2];
		talk.getLocationOnScreen(at);
		// Touches the centre of the button in screen coordinates.
		float x = at[0] + talk.getWidth() / 2f, y = at[1] + talk.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Microphone.output holds the path from the recorder's latest setOutputFile call, so
		// writing after the press puts the clip where that recorder writes.
		Files.write(new File(Microphone.output).toPath(), AMR);
		// Advances the clock by ms so the app measures that length; ACTION_UP is stamped t + ms to
		// match.
		host.fastForward(ms);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static byte[] amr() {
		// A 6-byte header plus 20 frames of 13 bytes, 266 bytes in all.
		byte[] b = new byte[6 + 13 * 20];
		System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
		// i takes 6, 19, 32 and so on, setting the first byte of each frame and leaving the rest
		// zero.
		for (int i = 6; i < b.length; i += 13) {
			b[i] = 0x04;
		}
		return b;
	}
}
