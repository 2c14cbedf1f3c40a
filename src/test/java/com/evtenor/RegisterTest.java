/*
 * Covers the two registration screens. stepOne restarts the app, opens the chosen kindergarten's
 * register button, fills in step one for a child and submits. A known child moves on to step two
 * with his class listed. A child the kindergarten lacks is refused with a toast after a single
 * request. Completing step two with a phone and password creates the server account, logs in and
 * syncs contacts.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.RegisterFirstActivity;
import com.evtenor.jnxq.activity.RegisterSecondActivity;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;

/** Registering: step 1 finds the child, step 2 makes the parent's account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/** From the kindergarten's login screen: step 1 filled in for 小刚, a boy born on 2020-2-20, as his father. */
	private RegisterFirstActivity stepOne(String kindergarten) throws Exception {
		// Assigns host, which tearDown stops, so every test here starts with stepOne.
		host = AppHost.launchAgain();
		host.openLogin("南京", kindergarten).findViewById(R.id.login_home_btn_register).performClick();
		RegisterFirstActivity first = host.await(RegisterFirstActivity.class);
		((EditText) first.findViewById(R.id.register_first_child_name)).setText("小刚");
		ExpandableListView sex = (ExpandableListView) first.findViewById(R.id.register_first_expendList_sex);
		// Each list is opened by its prompt row, then the option is picked.
		host.clickRow(sex, host.app.getString(R.string.register_select_sex));
		host.clickRow(sex, "男孩");
		first.findViewById(R.id.register_first_child_birthday_rel).performClick();
		host.pickDate(2020, 2, 20);
		ExpandableListView relation = (ExpandableListView) first.findViewById(R.id.register_first_expendList_relationShip);
		host.clickRow(relation, host.app.getString(R.string.register_select_relationship));
		host.clickRow(relation, "爸爸");
		// Returns right after the submit click without waiting for an answer; callers wait for the
		// outcome they expect.
		first.findViewById(R.id.register_first_home_btn_next).performClick();
		return first;
	}

	@Test
	public void stepOneFindsTheChildInTheKindergarten() throws Exception {
		stepOne("阳光幼儿园");
		// Step one shows the chosen sex, date and relation, with the date written without zero
		// padding.
		assertTrue(host.describe(), host.describe().contains("| 男孩 | 2020-2-20 | 爸爸"));
		RegisterSecondActivity second = host.await(RegisterSecondActivity.class);
		// The relation travels to step two as the "relations" extra.
		assertEquals("爸爸", second.getIntent().getStringExtra("relations"));
		// one row: the child and the class the kindergarten has him in, no relatives registered yet
		LinearLayout babies = (LinearLayout) second.findViewById(R.id.register_second_baby_info);
		// Pumped so the baby rows are added before they are counted.
		host.pump();
		assertEquals(1, babies.getChildCount());
		assertTrue(host.describe(), host.describe().contains("| 小刚 | 中二班 | "));
		assertEquals(View.GONE, babies.findViewById(R.id.register_second_relations).getVisibility());
	}

	@Test
	public void childTheKindergartenDoesNotHaveIsRefused() throws Exception {
		// 小刚 goes to 阳光幼儿园, not to 彩虹幼儿园
		RegisterFirstActivity first = stepOne("彩虹幼儿园");
		host.awaitToast(R.string.register_chird_info_error);
		assertEquals(first, host.current());
		// Only one 206 request was sent before the refusal.
		assertEquals(1, Collections.frequency(host.server.received, 206));
	}

	@Test
	public void stepTwoMakesTheAccountAndLogsIn() throws Exception {
		stepOne("阳光幼儿园");
		RegisterSecondActivity second = host.await(RegisterSecondActivity.class);
		// The baby row must exist before its child view with id 0 is clicked.
		host.pump();
		((LinearLayout) second.findViewById(R.id.register_second_baby_info)).getChildAt(0)
				.findViewById(0).performClick();
		((EditText) second.findViewById(R.id.register_second_phone)).setText("13900000009");
		((EditText) second.findViewById(R.id.register_second_set_password)).setText("abc123");
		((EditText) second.findViewById(R.id.register_second_confirm_password)).setText("abc123");
		second.findViewById(R.id.login_home_btn_finish).performClick();
		host.await(HomePageActivity.class);
		// the server's new parent of 小刚 (503), in his class
		JSONObject user = host.serverUser("13900000009");
		assertEquals(MD5.getMD5("abc123"), user.getString("password"));
		assertEquals("小刚爸爸", user.getString("name"));
		// The new account's first class id must be 22.
		assertEquals(22, user.getJSONArray("classes").getInt(0));
		int id = user.getInt("id");
		// The new id is read from the server, not assumed, and must own the first connection.
		assertEquals(id, host.server.conns.get(0).userId);
		// logged in on the phone
		assertTrue(MyUserUtil.isLogin(host.app));
		assertEquals("abc123", AppBaseDaoFactory.getUserDao(host.app).getUserById(id).getPassWord());
		// Polled because the contacts request comes after the login.
		host.waitFor("contacts sync", () -> host.server.received.contains(346));
	}
}
