/*
 * Follows a first run against the StubServer: the guide, the enter tap, area selection, the
 * resource URLs the client stores and an authenticated socket. The second case installs its own
 * 202 handler that answers with a refused AuthRes, then checks that the client sends nothing more
 * and stores no URL. Each test assigns the host that tearDown stops.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.view.View;

import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AreaSelectActivity;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

import stubserver.StubServer;

/** The start, from the launcher to a connected, authenticated client on its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Each test assigns this before anything else, because tearDown stops it unconditionally.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void newInstallConnectsAuthenticatesAndOpensAreaSelection() throws Exception {
		host = AppHost.launch();
		// a new install sees the guide first, and enters at its end
		final View enter = host.current().findViewById(R.id.guide_last_img_enter);
		// The button is looked up once at launch. Each poll advances the clock by 1000 ms, so the
		// guide's timed steps can run before visibility is checked again.
		host.waitFor("the guide's enter button", () -> {
			host.fastForward(1000);
			return enter.getVisibility() == View.VISIBLE;
		});
		// the guide's music was prepared, and so started
		assertTrue(ShadowLog.getLogsForTag("MediaManager").toString().contains("onPrepared called"));
		enter.performClick();
		host.await(AreaSelectActivity.class);
		// The expected value is the stub HTTP server's base URL for the CLASS_GET type. The poll
		// passes once ResManager reports exactly that string.
		final String base = host.server.http.baseUrl(ResUrlType.CLASS_GET.value());
		host.waitFor("resource URLs", new Callable<Boolean>() {
			public Boolean call() {
				return base.equals(ResManager.getUpAndDownLoadUrl(ResUrlType.CLASS_GET));
			}
		});
		host.waitFor("an authenticated connection", () -> {
			for (StubServer.Conn c : host.server.conns) {
				if (c.authed) {
					return true;
				}
			}
			return false;
		});
		assertTrue(SocketConnection.getInstance().isConnection());
		// the service started the keep-alive helper
		assertTrue(ShadowLog.getLogsForTag("HappyServer").toString().contains("start return = true"));
		// a new install asks for the areas, not for a login
		assertTrue(host.server.received.contains(224));
		assertFalse(host.server.received.contains(270));
	}

	@Test
	public void refusedAuthLeavesClientUnauthenticated() throws Exception {
		// The host is built by hand rather than through launch, so the 202 handler is replaced and
		// the guide flag cleared before the app starts.
		host = new AppHost(StubServer.start(new java.io.File(".")));
		SpUtilsPublic.put(host.app, "guideIsFirst", false);
		host.server.handlers.put(202, new StubServer.Handler() {
			public void handle(StubServer.Conn c, byte[] body) {
				c.send(203, HfProtocol.AuthRes.newBuilder().setResult(false).build());
			}
		});
		host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.waitFor("auth reply", new Callable<Boolean>() {
			public Boolean call() {
				return host.server.received.contains(202);
			}
		});
		// The client gets 1.5 s to go further. Afterwards the received list must still hold only
		// 202, and the CLASS_GET URL must still be the empty string.
		host.run(1500);
		assertEquals("[202]", host.server.received.toString());
		assertEquals("", ResManager.getUpAndDownLoadUrl(ResUrlType.CLASS_GET));
	}
}
