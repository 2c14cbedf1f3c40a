/*
 * Seeds the phone as if 13800000002 had logged in before: a user row, the saved user id, and the
 * logged-in flag. The test then restarts the app. When the server's password matches, the app logs
 * in again at start and then syncs contacts. When the password was changed on the server, the
 * login reply leaves the app logged out, the connection without a user, and no contact sync.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;

import stubserver.StubServer;

/** A start with a saved login logs in again by itself (270), instead of asking for the areas (224). */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/** What an earlier login of 小明爸爸 with 123456 left on the phone. */
	private void savedLogin() throws Exception {
		// savedLogin must run before startAgain, because the stored user, id and flag are what the
		// start finds on the phone.
		host = new AppHost(StubServer.start(new File(".")));
		UserModel user = new UserModel();
		user.setUserId(1002);
		user.setAccount("13800000002");
		// The phone keeps the plain password, while the server's user record holds an MD5, as the
		// second test shows by replacing it with the MD5 of another password.
		user.setPassWord("123456");
		user.setKindergartenId(1);
		user.setUserName("小明爸爸");
		AppBaseDaoFactory.getUserDao(host.app).addUser(user);
		host.app.getSharedPreferences(MyUserUtil.FILE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(MyUserUtil.KET_SUCCESS_LOGIN_USER_ID, 1002).commit();
		MyUserUtil.setLogin(host.app, true);
	}

	@Test
	public void savedLoginLogsInAgainAtStart() throws Exception {
		savedLogin();
		host.startAgain();
		host.await(HomePageActivity.class);
		// The first connection's userId becoming 1002 shows that the server accepted the saved
		// login.
		host.waitFor("login", () -> !host.server.conns.isEmpty() && host.server.conns.get(0).userId == 1002);
		// then the contacts are brought up to date
		host.waitFor("contacts sync", () -> host.server.received.contains(346));
		assertFalse(host.server.received.contains(224));
		assertTrue(MyUserUtil.isLogin(host.app));
		assertEquals(1002, MyUserUtil.getUserId());
	}

	@Test
	public void savedLoginWithAnOutdatedPasswordIsRefused() throws Exception {
		savedLogin();
		// the password was changed on another phone
		host.serverUser("13800000002").put("password", MD5.getMD5("654321"));
		host.startAgain();
		host.waitFor("login reply", () -> host.server.received.contains(270));
		host.waitFor("logged out", () -> !MyUserUtil.isLogin(host.app));
		// The first connection still carries userId 0 after the refused login.
		assertEquals(0, host.server.conns.get(0).userId);
		assertFalse(host.server.received.contains(346));
	}
}
