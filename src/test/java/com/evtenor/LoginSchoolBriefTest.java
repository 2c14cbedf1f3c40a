/*
 * Exercises the kindergarten brief screen. Nine extra news items are added to the stub server's
 * first kindergarten, then the app is restarted so it reads them. The screen must show the
 * address, phone, introduction and the first ten titles, newest first. The banner bitmap and the
 * expandable introduction are checked next. Repeated pull-ups at the bottom of the scroll view
 * then load page two, fetch an empty page three, and after that send no more requests. rows and
 * titles count only the list's data rows, skipping headers and footers, and pullAtBottom drives
 * the gesture with synthetic touches.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.LoginActivity;
import com.evtenor.jnxq.activity.LoginSchoolBriefActivity;
import com.evtenor.model.KindergartenNewsEntity;

import stubserver.StubServer;

/** A kindergarten's introduction and its news, a page more at each pull past the bottom. */
@RunWith(RobolectricTestRunner.class)
public class LoginSchoolBriefTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void showsIntroductionAndPagesNews() throws Exception {
		// The server is started on its own, without logging in, so the news can be added before
		// the app first asks for it.
		host = new AppHost(StubServer.start(new File(".")));
		// 12 news in all: the first 10 come with 245, the other 2 as page 2
		JSONArray news = host.server.data.getJSONArray("kindergartens").getJSONObject(0).getJSONArray("news");
		// Ids 41 to 49, with times rising with i, so the higher-numbered items are newer and come
		// first among the old items.
		for (int i = 1; i <= 9; i++) {
			news.put(new JSONObject().put("id", 40 + i).put("title", "旧闻" + i).put("content", "内容" + i)
					.put("time", 1600000000 + i));
		}
		// Restarted only now, after the seeding.
		host.startAgain();
		final LoginSchoolBriefActivity brief = host.openKindergarten("南京", "阳光幼儿园");
		final ListView list = (ListView) brief.findViewById(R.id.login_news_state_listView);
		// Three preset items plus nine added make twelve; the first page holds ten.
		host.waitFor("news", () -> rows(list) == 10);
		String screen = host.describe();
		assertTrue(screen, screen.startsWith("LoginSchoolBriefActivity | 阳光幼儿园 | 地址： | 南京市玄武区阳光路1号 | 电话： | 025-86001234 | "
				+ "园所简介 | 阳光幼儿园创办于2005年，有六个班级。 | 园所动态"));
		// Newest first: the three preset items, then 旧闻9 down to 旧闻3, leaving 旧闻2 and 旧闻1 for page
		// 2.
		assertEquals("[新学期报名开始, 端午节放假安排, 春季运动会通知, 旧闻9, 旧闻8, 旧闻7, 旧闻6, 旧闻5, 旧闻4, 旧闻3]", titles(list));
		// the banner, from the server's HTTP side
		final ImageView banner = (ImageView) brief.findViewById(R.id.login_brief_school_img);
		// Polled until the drawable is a bitmap 120 pixels high, the height expected of the served
		// image.
		host.waitFor("banner", () -> banner.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight() == 120);
		// the brief opens to its full length and closes again to 3 lines
		TextView text = (TextView) brief.findViewById(R.id.login_brief_text_brief);
		brief.findViewById(R.id.login_brief_rl).performClick();
		// The first click lifts the line limit; the second click restores the three-line limit.
		assertEquals(Integer.MAX_VALUE, text.getMaxLines());
		brief.findViewById(R.id.login_brief_rl).performClick();
		assertEquals(3, text.getMaxLines());
		// a pull at the bottom loads page 2, then page 3 is empty and the paging stops
		pullAtBottom(brief);
		// the login bar stays pinned at the top of the scrolled page
		ScrollView sv = (ScrollView) brief.findViewById(R.id.login_scroll_view);
		// Checked straight after the pull, while the page is still scrolled.
		assertTrue(sv.getScrollY() > 0);
		assertEquals(sv.getScrollY(), brief.findViewById(R.id.top_brief_login_layout).getTop());
		host.waitFor("page 2", () -> rows(list) == 12);
		assertTrue(titles(list).endsWith("旧闻3, 旧闻2, 旧闻1]"));
		pullAtBottom(brief);
		// The first pull sent one 247 request, for page 2. A count of two means page 3 was
		// requested once.
		host.waitFor("page 3", () -> Collections.frequency(host.server.received, 247) == 2);
		// The next pull must come after loading has ended, so it tests the stop after an empty
		// page rather than a load still in progress.
		host.waitFor("loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		pullAtBottom(brief);
		host.run(500);
		// Still two after another pull and 500 ms, so the empty page 3 ended the paging and no
		// rows were added.
		assertEquals(2, Collections.frequency(host.server.received, 247));
		assertEquals(12, rows(list));
		// its login button
		brief.findViewById(R.id.login_brief_btn_login).performClick();
		// The login screen receives the kindergarten as a serialized KindergartenModel extra.
		assertEquals(1, ((com.evtenor.dao.model.KindergartenModel) host.await(LoginActivity.class).getIntent()
				.getSerializableExtra("kinderModel")).getKindergartenId());
		// The brief screen stays alive under the login screen instead of finishing.
		assertFalse(brief.isFinishing());
	}

	private static String titles(ListView list) {
		java.util.List<String> t = new java.util.ArrayList<String>();
		// Positions are offset by the header count because getItemAtPosition counts header views.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
			t.add(((KindergartenNewsEntity) list.getItemAtPosition(i)).getTitle());
		}
		return t.toString();
	}

	private static int rows(ListView list) {
		// Zero before an adapter is set. Otherwise the count minus header and footer views; for
		// example, 12 news items with one header and one footer gives 14 - 2 = 12.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls to the bottom, then a finger drags the page up and lifts. */
	private void pullAtBottom(LoginSchoolBriefActivity brief) throws Exception {
		host.pump();
		ScrollView sv = (ScrollView) brief.findViewById(R.id.login_scroll_view);
		// Scrolls by the content's full height, which ScrollView clamps to its bottom.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		host.pump();
		// All events share one down time and one event time, so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		int x = sv.getWidth() / 2, y = sv.getHeight() / 2;
		// Down at the middle, two moves of 60 pixels upward, and a lift at the last point: a
		// 120-pixel drag up.
		int[][] moves = { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 60 },
				{ MotionEvent.ACTION_MOVE, y - 120 }, { MotionEvent.ACTION_UP, y - 120 } };
		for (int[] m : moves) {
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], x, m[1], 0));
		}
		// Lets the app handle whatever the gesture posted.
		host.pump();
	}
}
