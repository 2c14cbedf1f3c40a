/*
 * Tries to send the 下雪啦 description first unchanged and then empty. Each attempt must show its own
 * toast, keep the editor open, and send nothing, which is checked by the server never receiving
 * 214.
 */
package com.evtenor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.BabyMonthDescription;

/** An unchanged or empty description is not sent. */
@RunWith(RobolectricTestRunner.class)
public class BabyDescriptionUnchangedTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void unchangedOrEmptyDescriptionIsNotSent() throws Exception {
		host = AppHost.login("13800000002", "123456");
		BabyMonthDescription edit = BabyDescriptionTest.open(host, "下雪啦");
		edit.findViewById(R.id.hf_base_right_lin).performClick();
		host.awaitToast(R.string.toast_baby_month_description_no_modification);
		((EditText) edit.findViewById(R.id.baby_month_description)).setText("");
		edit.findViewById(R.id.hf_base_right_lin).performClick();
		host.awaitToast(R.string.toast_baby_month_description_null);
		// This wait gives any request that was sent time to reach the server before the check.
		host.run(300);
		assertFalse(host.server.received.contains(214));
		assertTrue(host.current() == edit && !edit.isFinishing());
	}
}
