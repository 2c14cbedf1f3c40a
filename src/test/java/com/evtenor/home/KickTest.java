/*
 * Logs the teacher in, has the stub server push 281 to user 1001, and checks four things: the
 * toast notice, the cleared login flag, the emptied preferences file, and that no activity is
 * left. awaitExit wraps the push because the logout ends the process, which the host intercepts.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;

import com.evtenor.AppHost;
import com.evtenor.utils.MyUserUtil;

/** Logged in elsewhere, the server kicks this phone (281): a notice, then a full logout. */
@RunWith(RobolectricTestRunner.class)
public class KickTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void kickLogsTheUserOut() throws Exception {
		host = AppHost.login("13800000001", "123456");
		assertTrue(MyUserUtil.isLogin(host.app));
		// the app ends its process at the end of a logout: refuse that, but note it
		host.awaitExit(() -> {
			host.server.push(1001, 281, null);
			host.waitFor("the notice", () -> "您的账号已在其他地方登录".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(MyUserUtil.isLogin(host.app));
		// An empty preferences file shows that the logout removed every stored key, not only the
		// login flag.
		assertTrue(host.app.getSharedPreferences(MyUserUtil.FILE_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
		// every screen is closed
		assertEquals(null, host.current());
	}
}
