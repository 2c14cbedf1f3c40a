/*
 * Walks from the home page through SetActivity to AboutActivity and checks both version texts. It
 * replays the guide until it returns to About with its enter button hidden. The fifth tap on the
 * second version text turns on is_develop, and later taps open a server dialog whose OK needs a
 * list choice. Choosing the first server stores its ip and port, sets is_test_server and logs out
 * while ending the process, which awaitExit intercepts.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AboutActivity;
import com.evtenor.jnxq.activity.GuideAnimationActivity;
import com.evtenor.jnxq.activity.SetActivity;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtilsSever;

/** About: the versions, the guide once more, and the hidden switch to a test server. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void versionsGuideAndHiddenServerSwitch() throws Exception {
		host = AppHost.login("13800000001", "123456");
		host.current().findViewById(R.id.hf_base_btn_sliding).performClick();
		host.await(SetActivity.class).findViewById(R.id.set_rel_about).performClick();
		AboutActivity about = host.await(AboutActivity.class);
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		TextView svn = (TextView) about.findViewById(R.id.about_svn_version);
		assertEquals("1.0", svn.getText().toString());

		// the guide plays again and closes itself at its end, with no enter button
		about.findViewById(R.id.about_welcome_page).performClick();
		GuideAnimationActivity guide = host.await(GuideAnimationActivity.class);
		View enter = guide.findViewById(R.id.guide_last_img_enter);
		// Each check moves the clock on a second, so the guide's timed steps run until it closes
		// and About is current again.
		host.waitFor("the guide's end", () -> {
			host.fastForward(1000);
			return host.current() == about;
		});
		assertEquals(View.GONE, enter.getVisibility());

		// five quick taps on the svn version open the test mode
		for (int i = 0; i < 4; i++) {
			svn.performClick();
		}
		assertFalse((Boolean) SpUtilsSever.get(host.app, "is_develop", false));
		svn.performClick();
		assertEquals("已经开启测试模式", ShadowToast.getTextOfLatestToast());
		// then a tap offers this machine's servers; confirming needs a choice
		svn.performClick();
		AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
		// The title names the server in use, the stub server's address and port.
		assertEquals("当前(127.0.0.1)18600", shadowOf(servers).getTitle().toString());
		ListView items = servers.getListView();
		assertEquals("127.0.0.1(18600)", items.getAdapter().getItem(0).toString());
		// With nothing chosen, OK only warns and leaves is_test_server false.
		servers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertEquals("请选择所需的服务器", ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) SpUtilsSever.get(host.app, "is_test_server", false));

		svn.performClick();
		final AlertDialog chosen = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null view still reports position 0 to the list's listener, which stores the choice
		// before OK is pressed.
		chosen.getListView().performItemClick(null, 0, 0);
		assertEquals("127.0.0.1", SpUtilsSever.get(host.app, "sever_whitch_ip", ""));
		assertEquals(18600, SpUtilsSever.get(host.app, "sever_whitch_port", 0));
		// choosing one clears the app's data and ends it, for the next start on that server
		host.awaitExit(() -> chosen.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue((Boolean) SpUtilsSever.get(host.app, "is_test_server", false));
		assertFalse(MyUserUtil.isLogin(host.app));
	}
}
