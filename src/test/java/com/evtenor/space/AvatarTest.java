/*
 * Logs in as user 1002, puts a PNG in the shadow media store, and opens SetActivity to pick a
 * photo from the album. host.answer replies to the gallery request with that picture and to the
 * crop request with a 150 by 150 bitmap. The test then waits for the success toast. It checks that
 * the new icon id is a file on the stub HTTP server, is in the local user table, and is in the
 * server's user data.
 */
package com.evtenor.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.evtenor.AppHost;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.SetActivity;
import com.evtenor.utils.MyUserUtil;

/** A new avatar, picked in the gallery and cropped, goes up by HTTP and becomes the user's icon. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void pickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
		host = AppHost.login("13800000002", "123456");
		host.mediaStore();
		Uri picture = host.galleryPhoto("me.png", "DCIM/Camera/", Files.readAllBytes(new File("stubs/server/files/photo.png").toPath()));
		host.current().findViewById(R.id.hf_base_btn_sliding).performClick();
		SetActivity set = host.await(SetActivity.class);
		assertEquals("小明爸爸", ((TextView) set.findViewById(R.id.set_user_name)).getText().toString());
		assertEquals("13800000002", ((TextView) set.findViewById(R.id.set_account_number)).getText().toString());

		set.findViewById(R.id.set_photo).performClick();
		host.clickText(shadowOf(host.app).getLatestPopupWindow().getContentView(), "从相册选择");
		// the gallery returns the picture, the crop app a 150 x 150 square of it
		Intent asked = host.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picture));
		// answer returns the intent the app started, so its type and extras can be checked.
		assertEquals("image/*", asked.getType());
		Intent crop = host.answer("com.android.camera.action.CROP", Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		assertEquals(150, crop.getIntExtra("outputX", 0));
		host.waitFor("the upload", () -> "上传头像成功！".equals(ShadowToast.getTextOfLatestToast()));
		String icon = MyUserUtil.getIconUrl();
		assertTrue(host.server.http.files.containsKey(Integer.valueOf(icon)));
		assertEquals(icon, AppBaseDaoFactory.getUserDao(host.app).getUserById(1002).getIconUrl());
		// Reads the second entry of the server's users, polled because its update need not land
		// before the toast.
		host.waitFor("the server's icon", () -> host.server.data.getJSONArray("users").getJSONObject(1).getInt("icon") == Integer.parseInt(icon));
	}
}
