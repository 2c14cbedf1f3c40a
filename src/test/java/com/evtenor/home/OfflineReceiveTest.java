/*
 * Closes the teacher's connection on the stub server and sends a message from user 1003, which the
 * server then holds as pending. The test waits for the app to reconnect, list the conversation and
 * acknowledge the message. After another second of running, exactly one stored chat for 1003 shows
 * the message was not saved twice.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.evtenor.AppHost;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.activity.R;

import stubserver.ChatHandlers;

/** A message sent while its reader is offline reaches them, once, when they are back online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineReceiveTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void messageToOfflineUserArrivesWhenBackOnline() throws Exception {
		host = AppHost.login("13800000001", "123456");
		// the teacher's phone loses the connection; meanwhile a parent writes
		host.server.connsOf(1001).get(0).close();
		ChatHandlers.send(host.server, 1003, ChatHandlers.SINGLE, 1001, 1, "老师，明天几点到园？");
		// Checked right after the close, so the message is known to be held rather than delivered.
		assertEquals(1, host.pending(1001));
		final ListView list = (ListView) host.current().findViewById(R.id.message_list_listView);
		host.waitFor("her message", () -> listed(list, "小红妈妈"));
		host.waitFor("the ack", () -> host.pending(1001) == 0);
		host.run(1000);
		assertEquals(1, ChatManager.getInstance(host.app).getChatDao().getChatList(1003, 1).size());
	}

	private static boolean listed(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((MsgItem) list.getItemAtPosition(i)).getName())) {
				return true;
			}
		}
		return false;
	}
}
