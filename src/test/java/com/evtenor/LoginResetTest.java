/*
 * Walks the forgotten-password path. A login with a wrong password is refused first. The reset
 * screen then takes the account, a new password, the child's name, sex and birthday and the
 * parent's relation, and submitting it lands on the home page. Checks then cover the server's
 * stored hash, the connection's user, the saved login and the local user row. Last, a chat message
 * pushed from the server must raise the unread mark on the current page.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.LoginActivity;
import com.evtenor.jnxq.activity.LoginResetActivity;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;

import stubserver.ChatHandlers;

/**
 * A parent who forgot the password (a wrong one was just refused) sets a new one by the
 * child's details, and is logged in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginResetTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void resetsThePasswordByTheChildAndLogsIn() throws Exception {
		host = AppHost.launchAgain();
		LoginActivity login = host.openLogin("南京", "阳光幼儿园");
		AppHost.enter(login, "13800000002", "654321");
		// The refusal must have arrived before the reset link is used.
		host.awaitToast(R.string.login_error_two);
		login.findViewById(R.id.forget_password_tv).performClick();
		LoginResetActivity reset = host.await(LoginResetActivity.class);
		((EditText) reset.findViewById(R.id.reset_first_account)).setText("13800000002");
		((EditText) reset.findViewById(R.id.reset_first__new_password)).setText("xyz789");
		((EditText) reset.findViewById(R.id.reset_first_child_name)).setText("小明");
		ExpandableListView sex = (ExpandableListView) reset.findViewById(R.id.reset_first_expendList_sex);
		// Each expandable list is opened by its prompt row before its option row can be clicked.
		host.clickRow(sex, host.app.getString(R.string.register_select_sex));
		host.clickRow(sex, "男孩");
		reset.findViewById(R.id.reset_first_child_birthday_rel).performClick();
		host.pickDate(2019, 5, 1);
		ExpandableListView relation = (ExpandableListView) reset.findViewById(R.id.reset_first_expendList_relationShip);
		host.clickRow(relation, host.app.getString(R.string.register_select_relationship));
		host.clickRow(relation, "爸爸");
		reset.findViewById(R.id.reset_first_home_btn_next).performClick();
		host.await(HomePageActivity.class);
		// 411 replaced the password; the login that followed (270) used the new one
		assertEquals(MD5.getMD5("xyz789"), host.serverUser("13800000002").getString("password"));
		// The first connection must carry the reset user's id, which comes from the login after
		// the reset.
		assertEquals(1002, host.server.conns.get(0).userId);
		assertTrue(MyUserUtil.isLogin(host.app));
		assertEquals("13800000002", AppBaseDaoFactory.getUserDao(host.app).getUserById(1002).getAccount());
		// Locally the password is kept as typed, not hashed.
		assertEquals("xyz789", AppBaseDaoFactory.getUserDao(host.app).getUserById(1002).getPassWord());
		// the login screen left the reset's reply alone: the one home page gets the new message's mark
		ChatHandlers.send(host.server, 1001, ChatHandlers.SINGLE, 1002, 1, "明天记得带水杯");
		host.waitFor("the unread mark",
				() -> host.current().findViewById(R.id.communiCateLayout_image_icon_red).getVisibility() == View.VISIBLE);
	}
}
