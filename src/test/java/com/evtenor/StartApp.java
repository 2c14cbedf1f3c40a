/*
 * Launches the app through AppHost, then on every step advances the clock 100 ms and sleeps 100
 * ms. It prints the host's description whenever that changes and taps the guide's enter button
 * whenever it is showing, then stops the host.
 */
package com.evtenor;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.evtenor.jnxq.R;

/**
 * The start command (README): runs the app on its host with the server stand-in, as a user who
 * opens it, enters at the end of the guide and waits, and prints each screen it shows. Not one of the tests (its name doesn't end
 * in Test); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		AppHost host = AppHost.launch();
		// The run length comes from the seconds system property and defaults to 60. Each loop step
		// is 100 ms, so 60 seconds makes 600 steps.
		long seconds = Long.getLong("seconds", 60);
		String last = "";
		for (long t = 0; t < seconds * 10; t++) {
			host.fastForward(100);
			Thread.sleep(100);
			String screen = host.describe();
			if (!screen.equals(last)) {
				System.out.println("SCREEN: " + screen);
				last = screen;
			}
			// a user at the end of the guide taps its enter button
			View enter = host.current() == null ? null : host.current().findViewById(R.id.guide_last_img_enter);
			if (enter != null && enter.getVisibility() == View.VISIBLE) {
				enter.performClick();
			}
		}
		host.stop();
	}
}
