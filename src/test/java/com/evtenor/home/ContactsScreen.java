/*
 * Base for the contacts tests. openContacts logs the teacher in, opens the contacts tab, and keeps
 * the fragment's view and its expandable list in fields that subclasses use. tearDown stops the
 * host after each test.
 */
package com.evtenor.home;

import org.junit.After;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.evtenor.AppHost;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.R;

/** What the contacts tests share: the teacher logged in, on the contacts tab. */
abstract class ContactsScreen {
	AppHost host;
	View contacts;
	ExpandableListView list;

	@After
	public void tearDown() {
		host.stop();
	}

	void openContacts() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.current().findViewById(R.id.contacts_layout).performClick();
		host.pump();
		contacts = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("contacts").getView();
		list = (ExpandableListView) contacts.findViewById(R.id.contants_list_all_expandable);
		// Waits until a contact that is already there is listed, so a subclass only changes the
		// server after the list has loaded.
		host.waitFor("the contacts", () -> position(RosterModel.class, "小红妈妈") >= 0);
	}

	/** The flat list position of the contact or group with that name, or -1. */
	int position(Class<?> type, String name) {
		return AppHost.position(list, type, name);
	}
}
