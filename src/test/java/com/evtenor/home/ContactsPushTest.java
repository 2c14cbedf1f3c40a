/*
 * Adds user 1004 to class 21 in the stub server's data, then has the server push that class's
 * member change. It checks that the user's contact record and the class roster both gain the user.
 * It also checks that no further request counted under 346 was sent.
 */
package com.evtenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ContactUserModel;

import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.R;

import stubserver.ContactHandlers;

/** A change of a class's members pushed by the server (348) is kept by the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPushTest extends ContactsScreen {

	@Test
	public void joinPushedByServerIsKept() throws Exception {
		openContacts();
		synchronized (host.server.data) {
			host.server.data.getJSONArray("users").put(new JSONObject().put("id", 1004).put("account", "13800000004")
					.put("password", "x").put("name", "小刚奶奶").put("type", 0).put("icon", 0).put("kindergarten", 1)
					.put("classes", new JSONArray().put(21)));
		}
		// The count is read before the push, so any whole-list sync that the push set off would
		// show up as a difference in the final assertion.
		int syncs = host.count(346);
		ContactHandlers.notifyGroupItems(host.server, 21);
		// kept at once, without a sync of the whole list
		host.waitFor("the new member's name", () -> {
			ContactUserModel u = AppBaseDaoFactory.getContactUserDao(host.app).getContactUserModelByUserId(1004);
			return u != null && "小刚奶奶".equals(u.getUserName());
		});
		boolean inGroup = false;
		// Roster rows are read straight from the dao. Any row for group 21 that holds user 1004
		// marks the join as kept.
		for (RosterModel r : DaoFactory.getRosterDao(host.app).getRosterByGroupId(21, 1)) {
			inGroup |= r.getUserId() == 1004;
		}
		assertTrue(inGroup);
		assertEquals(syncs, host.count(346));
	}
}
