package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.evtenor.AppHost;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.R;

import stubserver.ContactHandlers;

/** Job 15: a change of a class's members pushed by the server (348) is kept by the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPushTest {
	private AppHost host;
	private View contacts;
	private ExpandableListView list;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void joinPushedByServerIsKept() throws Exception {
		openContacts();
		synchronized (host.server.data) {
			host.server.data.getJSONArray("users").put(new JSONObject().put("id", 1004).put("account", "13800000004")
					.put("password", "x").put("name", "小刚奶奶").put("type", 0).put("icon", 0).put("kindergarten", 1)
					.put("classes", new JSONArray().put(21)));
		}
		int syncs = count(346);
		ContactHandlers.notifyGroupItems(host.server, 21);
		// kept at once, without a sync of the whole list
		host.waitFor("the new member's name", () -> {
			ContactUserModel u = AppBaseDaoFactory.getContactUserDao(host.app).getContactUserModelByUserId(1004);
			return u != null && "小刚奶奶".equals(u.getUserName());
		});
		boolean inGroup = false;
		for (RosterModel r : DaoFactory.getRosterDao(host.app).getRosterByGroupId(21, 1)) {
			inGroup |= r.getUserId() == 1004;
		}
		assertTrue(inGroup);
		assertEquals(syncs, count(346));
	}

	private void openContacts() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.current().findViewById(R.id.contacts_layout).performClick();
		host.pump();
		contacts = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("contacts").getView();
		list = (ExpandableListView) contacts.findViewById(R.id.contants_list_all_expandable);
		host.waitFor("the contacts", () -> position(RosterModel.class, "小红妈妈") >= 0);
	}

	/** The flat list position of the contact or group with that name, or -1. */
	private int position(Class<?> type, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof RosterModel && type == RosterModel.class && name.equals(((RosterModel) o).getName())
					|| o instanceof RosterGroupModel && type == RosterGroupModel.class
							&& name.equals(((RosterGroupModel) o).getRosterGroupName())) {
				return i;
			}
		}
		return -1;
	}

	private int count(int cmd) {
		int n = 0;
		for (int c : host.server.received) {
			n += c == cmd ? 1 : 0;
		}
		return n;
	}

}
