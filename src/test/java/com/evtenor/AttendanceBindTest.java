/*
 * Binds a second card for the parent 13800000002 and checks the result in three places: the
 * reloaded list on screen, the local card table, and the server's card record with its user and
 * label. openAdd and pickRelation are shared with AttendanceBindRefusedTest, so the navigation to
 * the add screen and the relation picking are defined here once.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evtenor.dao.DaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AttendanceActivity;
import com.evtenor.jnxq.activity.AttendanceAddActivity;
import com.evtenor.jnxq.activity.SetActivity;

/** A parent binds a new attendance card, naming the relation to the child. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceBindTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void parentBindsCardWithRelation() throws Exception {
		host = AppHost.login("13800000002", "123456");
		AttendanceAddActivity add = openAdd(host);
		((EditText) add.findViewById(R.id.ctten_card_number)).setText(" 3100020001 ");
		pickRelation(host, add, "妈妈");
		add.findViewById(R.id.attendance_binding_button).performClick();
		host.awaitToast("绑定成功");
		// the screen closes and the list, asked for again, shows both cards
		final ListView list = (ListView) host.await(AttendanceActivity.class).findViewById(R.id.attendance_listView);
		// Two rows means the card 3100018842 this user already held plus the new one.
		host.waitFor("two cards", () -> list.getCount() == 2);
		assertTrue(host.describe().contains("卡号：3100020001 | 妈妈"));
		assertEquals(2, DaoFactory.getCardInfoDao(host.app).cardInfoList().size());
		synchronized (host.server.data) {
			JSONObject card = AttendanceListTest.card(host.server, "3100020001");
			assertEquals(1002, card.getInt("user"));
			assertEquals("妈妈", card.getString("label"));
		}
	}

	/** From the home screen: settings, attendance, then its add button. */
	static AttendanceAddActivity openAdd(AppHost host) throws Exception {
		// The current activity must be the home screen, whose sliding button opens the settings.
		host.current().findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(SetActivity.class).findViewById(R.id.set_attendance_manager).performClick();
		host.await(AttendanceActivity.class).findViewById(R.id.hf_base_right_lin).performClick();
		return host.await(AttendanceAddActivity.class);
	}

	/** Opens the relation list and taps the relation. */
	static void pickRelation(AppHost host, AttendanceAddActivity add, String relation) throws Exception {
		ExpandableListView relations = (ExpandableListView) add.findViewById(R.id.card_label_expendList);
		// Clicking the first group row expands it. pump then lays out its children before clickRow
		// searches them for the relation's text.
		relations.performItemClick(relations.getChildAt(0), 0, 0);
		host.pump();
		host.clickRow(relations, relation);
	}
}
