/*
 * Tests a kindergarten's login screen against the stub server. A right password opens the home
 * page and stores the login, and a wrong one is refused with a toast and leaves the connection
 * without a user. An empty account sends nothing, and the terms link opens the bundled HTML asset.
 * Each login test restarts the app through logIn, which sets host and login for the assertions;
 * tearDown then stops host.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.webkit.WebView;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.EulaActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.LoginActivity;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.view.CustomProgressDialog;


/** Logging in on the kindergarten's login screen, and its terms of use. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Assigned in every test, because tearDown stops it unconditionally.
	 */
	private AppHost host;
	private LoginActivity login;

	@After
	public void tearDown() {
		host.stop();
	}

	private void logIn(String account, String password) throws Exception {
		host = AppHost.launchAgain();
		login = host.openLogin("南京", "阳光幼儿园");
		AppHost.enter(login, account, password);
	}

	@Test
	public void logsInAndOpensHomePage() throws Exception {
		logIn("13800000002", "123456");
		host.await(HomePageActivity.class);
		// The login screen is destroyed, not just paused, once the home page is up.
		assertTrue(login.isDestroyed());
		// the login is kept for the next start
		assertTrue(MyUserUtil.isLogin(host.app));
		// Read straight from the preferences file, where the default 0 would mean no saved user.
		int id = host.app.getSharedPreferences(MyUserUtil.FILE_NAME, Context.MODE_PRIVATE)
				.getInt(MyUserUtil.KET_SUCCESS_LOGIN_USER_ID, 0);
		assertEquals(1002, id);
		UserModel user = AppBaseDaoFactory.getUserDao(host.app).getUserById(1002);
		assertEquals("13800000002", user.getAccount());
		// The local row keeps the password as typed.
		assertEquals("123456", user.getPassWord());
		assertEquals(1, user.getKindergartenId());
		assertEquals("小明爸爸", MyUserUtil.getUserName());
		// the server holds the connection as the user's, and the contacts are asked for
		assertEquals(1002, host.server.conns.get(0).userId);
		// Polled because the contacts request (346) follows the login asynchronously.
		host.waitFor("contacts sync", () -> host.server.received.contains(346));
	}

	@Test
	public void wrongPasswordIsRefusedAndUserStaysLoggedOut() throws Exception {
		logIn("13800000002", "654321");
		// the progress dialog while waiting, closed with the answer
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		host.awaitToast(R.string.login_error_two);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(login, host.current());
		assertFalse(MyUserUtil.isLogin(host.app));
		// A refused login leaves the connection's user id at 0.
		assertEquals(0, host.server.conns.get(0).userId);
	}

	@Test
	public void emptyPhoneShowsToastAndSendsNothing() throws Exception {
		logIn("", "123456");
		host.awaitToast(R.string.login_userName_unable_null);
		// Waits 500 ms more so that any late login request would have reached the server; none
		// may.
		host.run(500);
		assertFalse(host.server.received.contains(270));
		assertEquals(login, host.current());
	}

	@Test
	public void readsTheTermsOfUse() throws Exception {
		host = AppHost.launchAgain();
		host.openLogin("南京", "阳光幼儿园").findViewById(R.id.login_eula).performClick();
		EulaActivity eula = host.await(EulaActivity.class);
		// The WebView is given the asset by file URL, and the asset's content is then read through
		// AssetManager to check it.
		assertEquals("file:///android_asset/terms_of_use.html",
				shadowOf((WebView) eula.findViewById(R.id.web_euda_text_content)).getLastLoadedUrl());
		InputStream in = host.app.getAssets().open("terms_of_use.html");
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html.contains("<h2>使用条款</h2>"));
	}
}
