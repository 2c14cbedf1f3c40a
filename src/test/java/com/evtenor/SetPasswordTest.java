/*
 * Tests the forced password change. changeWeakPassword sets the server's stored hash for one
 * account to that of a weak password before the app starts. It logs in with that password, answers
 * the set-password screen that follows and waits for the home page. One test checks that the new
 * password is stored on the server as MD5 and locally as typed. The other closes every server
 * connection and waits for the app to reconnect and log in again as the same user.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.LoginActivity;
import com.evtenor.jnxq.activity.SetPasswordActivity;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;

import stubserver.StubServer;

/**
 * A parent whose password is still the phone's last six digits must change it after logging
 * in; the new password is the one that works from then on.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/** 小红妈妈 (13800000003), whose password is 000003, logs in and changes it to abc789. */
	private void changeWeakPassword() throws Exception {
		// The server starts alone so the account can be changed before the app first connects.
		host = new AppHost(StubServer.start(new File(".")));
		host.serverUser("13800000003").put("password", MD5.getMD5("000003"));
		host.startAgain();
		LoginActivity login = host.openLogin("南京", "阳光幼儿园");
		AppHost.enter(login, "13800000003", "000003");
		SetPasswordActivity set = host.await(SetPasswordActivity.class);
		// The toast asking for the change appears along with the screen.
		host.awaitToast(R.string.login_password_modi);
		((EditText) set.findViewById(R.id.set_old_pwd)).setText("000003");
		((EditText) set.findViewById(R.id.set_new_pwd)).setText("abc789");
		((EditText) set.findViewById(R.id.set_confirm_new_pwd)).setText("abc789");
		set.findViewById(R.id.set_pwd).performClick();
		host.await(HomePageActivity.class);
		// The set-password screen is destroyed, not left behind the home page.
		assertTrue(set.isDestroyed());
	}

	@Test
	public void weakPasswordMustBeChangedAfterLogin() throws Exception {
		changeWeakPassword();
		host.awaitToast(R.string.set_pwd_successful);
		assertEquals(MD5.getMD5("abc789"), host.serverUser("13800000003").getString("password"));
		assertEquals("abc789", AppBaseDaoFactory.getUserDao(host.app).getUserById(1003).getPassWord());
		// MyUserUtil reports the new password too.
		assertEquals("abc789", MyUserUtil.getPassWord());
		assertTrue(MyUserUtil.isLogin(host.app));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginUses() throws Exception {
		changeWeakPassword();
		// the connection drops; the app connects again and logs in with what it saved
		for (StubServer.Conn c : host.server.conns) {
			c.close();
		}
		// Two 270 requests mean the first login plus the one after reconnecting. The non-empty
		// check must come before get(0), whose connection must belong to the same user.
		host.waitFor("login again", () -> Collections.frequency(host.server.received, 270) == 2
				&& !host.server.conns.isEmpty() && host.server.conns.get(0).userId == 1003);
		// A further 500 ms, after which the app must still count as logged in.
		host.run(500);
		assertTrue(MyUserUtil.isLogin(host.app));
	}
}
