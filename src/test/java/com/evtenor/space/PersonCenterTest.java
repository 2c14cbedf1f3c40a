/*
 * Logs in as the teacher, waits for the feed to hold two known posts, and opens two personal
 * spaces. The first is the teacher's own space, reached through the header avatar. The second is a
 * parent's space, reached through a post's author avatar. Each space must show the right name, the
 * likes given and received, and exactly that person's posts. The helpers read each count's text
 * and the ids behind the space's list.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.PersonCenterActivity;

/** The personal space: one's likes given and received, and one's posts in the class. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void ownAndAuthorsSpacesShowTheirLikesAndPosts() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.current().findViewById(R.id.class_layout).performClick();
		ListView feed = host.waitFor("the feed", () -> (ListView) host.current().findViewById(R.id.class_home_frament_pullToZoomListView));
		// Finding both rows first makes sure the feed has loaded these posts before any space is
		// opened.
		host.row(feed, "小明在家画的全家福");
		host.row(feed, "今天的户外活动，孩子们玩得很开心");

		// the header's own avatar: the teacher liked one photo, the teacher's photos have four likes
		host.current().findViewById(R.id.class_social_head_img).performClick();
		PersonCenterActivity me = host.await(PersonCenterActivity.class);
		assertEquals("王老师", ((TextView) me.findViewById(R.id.person_center_headview_tv)).getText().toString());
		// The counts load asynchronously. The received count is awaited, and the given count is
		// then read as it stands.
		host.waitFor("the like counts", () -> "4".equals(text(me, R.id.person_center_praise)));
		assertEquals("1", text(me, R.id.person_center_pressed_praise));
		// Only the teacher's own posts appear, in the order 603 then 601.
		host.waitFor("the teacher's posts", () -> posts(me).equals(Arrays.asList(603, 601)));
		// The right title button returns to the home activity, whose feed list object is reused
		// below.
		me.findViewById(R.id.hf_base_btn_right).performClick();
		host.await(HomePageActivity.class);

		// a post's author avatar opens that parent's space
		host.row(feed, "小明在家画的全家福").findViewById(R.id.class_home_item_img_avater).performClick();
		PersonCenterActivity parent = host.await(PersonCenterActivity.class);
		assertEquals("小明爸爸", ((TextView) parent.findViewById(R.id.person_center_headview_tv)).getText().toString());
		// For the parent the numbers are the other way round: two received and one given.
		host.waitFor("the parent's like counts", () -> "2".equals(text(parent, R.id.person_center_pressed_praise)));
		assertEquals("1", text(parent, R.id.person_center_praise));
		host.waitFor("the parent's post", () -> posts(parent).equals(Arrays.asList(602)));
	}

	/**
	 * Returns the current text of the TextView with that id in the space.
	 */
	private static String text(PersonCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The server ids of the posts the space shows. */
	private static List<Integer> posts(PersonCenterActivity a) {
		// The space's list is wrapped in a HeaderViewListAdapter like the feed's, so it is
		// unwrapped to the ClassHomeAdapter's models.
		ListView list = (ListView) a.findViewById(R.id.person_center_pullToZoomListView);
		List<Integer> out = new ArrayList<Integer>();
		for (ClassBatchModel b : ((ClassHomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getClassList()) {
			out.add(b.getBatchId());
		}
		return out;
	}
}
