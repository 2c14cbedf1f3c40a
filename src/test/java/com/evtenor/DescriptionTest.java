/*
 * Opens a news item from a kindergarten's brief screen and checks the description screen. Its
 * title is the kindergarten's name, and its WebView loads a URL on the stub server's HTTP side,
 * under the AD_GET base path and ending in the item's page. The test then fetches that same URL to
 * confirm the server serves the item's HTML.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.DescriptionActivity;
import com.evtenor.jnxq.activity.LoginSchoolBriefActivity;
import com.evtenor.utils.res.ResUrlType;

/** Reading a news item of the kindergarten, a page of the server's HTTP side. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void opensTheNewsPage() throws Exception {
		host = AppHost.launchAgain();
		LoginSchoolBriefActivity brief = host.openKindergarten("南京", "阳光幼儿园");
		host.clickRow((ListView) brief.findViewById(R.id.login_news_state_listView), "春季运动会通知");
		DescriptionActivity page = host.await(DescriptionActivity.class);
		assertEquals("阳光幼儿园", ((TextView) page.findViewById(R.id.hf_base_text_title)).getText());
		String url = shadowOf((WebView) page.findViewById(R.id.description)).getLastLoadedUrl();
		// The URL is passed as the assertion message so a failure shows what was loaded.
		assertTrue(url, url.startsWith(host.server.http.baseUrl(ResUrlType.AD_GET.value())));
		assertTrue(url, url.endsWith("/31.html"));
		// what the WebView gets at that address
		InputStream in = new URL(url).openStream();
		// Decoded as UTF-8 because the expected markup is Chinese text.
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html, html.contains("<h2>春季运动会通知</h2><p>本周五上午举行春季亲子运动会，请家长准时参加。</p>"));
	}
}
