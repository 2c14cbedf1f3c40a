/*
 * Checks two refusals on the card-binding screen for the parent 13800000003. Without a relation,
 * the bind stops locally with a toast. With a relation, a card already held by user 1002 is
 * refused with the server's message. Neither refusal may close the screen, store a card, or change
 * the owner of the card on the server.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AttendanceAddActivity;

/** Binding a card refused: a parent must name the relation, and a card bound to another user stays theirs. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceBindRefusedTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void parentWithoutRelationIsStoppedAndCardOfAnotherUserIsRefused() throws Exception {
		host = AppHost.login("13800000003", "123456");
		AttendanceAddActivity add = AttendanceBindTest.openAdd(host);
		((EditText) add.findViewById(R.id.ctten_card_number)).setText("3100018842");
		add.findViewById(R.id.attendance_binding_button).performClick();
		host.awaitToast(R.string.register_select_relationship);
		// run(300) gives any request that had been sent time to arrive. Only then does the check
		// that 404 was never received mean anything.
		host.run(300);
		assertFalse(host.server.received.contains(404));

		// the card is bound to 13800000002
		AttendanceBindTest.pickRelation(host, add, "妈妈");
		add.findViewById(R.id.attendance_binding_button).performClick();
		host.awaitToast("绑定失败，该卡已被他人绑定");
		assertTrue(host.current() == add && !add.isFinishing());
		assertEquals(0, DaoFactory.getCardInfoDao(host.app).cardInfoList().size());
		synchronized (host.server.data) {
			assertEquals(1002, AttendanceListTest.card(host.server, "3100018842").getInt("user"));
		}
	}
}
