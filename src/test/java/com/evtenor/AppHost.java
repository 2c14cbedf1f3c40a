package com.evtenor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AreaSelectActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.LoginActivity;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.sp.SpUtilsPublic;

import stubserver.StubServer;

/**
 * Does the host's part that Robolectric leaves out: launches the manifest's launcher activity,
 * creates and starts each activity and service that the app starts, finishes what the app
 * finishes, and runs the main looper while the app talks to the server stand-in.
 */
public class AppHost {
	public final StubServer server;
	public final Application app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private long lastPump = System.currentTimeMillis();
	/** Open requests for a result by the activity that answers them (null: another app's). */
	private final Map<Activity, Request> requests = new HashMap<Activity, Request>();
	private Request asking;
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	public AppHost(StubServer server) {
		this.server = server;
		this.app = RuntimeEnvironment.getApplication();
	}

	/** Starts the server stand-in and the app from its launcher activity. */
	public static AppHost launch() throws Exception {
		AppHost host = new AppHost(StubServer.start(new File(".")));
		Intent main = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.start(main);
		return host;
	}

	/**
	 * Starts the server stand-in and the app a second time (guide seen), and logs in with the
	 * account and password on kindergarten 1's login screen, as LoginSchoolBriefActivity opens
	 * it; returns once the home page is on top.
	 */
	public static AppHost login(String account, String password) throws Exception {
		final AppHost host = new AppHost(StubServer.start(new File(".")));
		SpUtilsPublic.put(host.app, "guideIsFirst", false);
		host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.await(AreaSelectActivity.class);
		host.waitFor("the connection", new Callable<Boolean>() {
			public Boolean call() {
				return SocketConnection.getInstance().isConnection() && !host.server.conns.isEmpty()
						&& host.server.conns.get(0).authed;
			}
		});
		KindergartenModel k = new KindergartenModel();
		k.setKindergartenId(1);
		k.setLogoUri("101");
		Activity login = host.start(new Intent(host.app, LoginActivity.class).putExtra("kinderModel", k));
		((EditText) login.findViewById(R.id.login_home_edit_username)).setText(account);
		((EditText) login.findViewById(R.id.login_home_edit_password)).setText(password);
		login.findViewById(R.id.login_home_btn_login).performClick();
		host.await(HomePageActivity.class);
		return host;
	}

	/** Starts an activity as the system would for the given intent. */
	@SuppressWarnings("unchecked")
	public <A extends Activity> A start(Intent intent) throws Exception {
		Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
		ActivityController<A> c = Robolectric.buildActivity(cls, delivered(intent));
		if (!stack.isEmpty() && !top().get().isFinishing()) {
			top().pause().stop();
		}
		stack.add(c);
		if (asking != null) {
			requests.put(c.get(), asking);
			asking = null;
		}
		c.setup();
		pump();
		return c.get();
	}

	/** The intent as the system hands it over: a copy through a parcel, extras included. */
	private Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			copy.setExtrasClassLoader(app.getClassLoader());
			return copy;
		} finally {
			p.recycle();
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity on top. */
	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Moves the app's clock on: timers fire and view animations run as if that much time passed. */
	public void fastForward(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			pump();
		}
	}

	/** Runs the main looper and does what the app asked of the host, until nothing is left. */
	public void pump() throws Exception {
		ShadowApplication sa = shadowOf(app);
		boolean more = true;
		while (more) {
			more = false;
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastPump));
			lastPump = now;
			draw();
			Intent next;
			while ((next = sa.getNextStartedService()) != null) {
				startService(next);
				more = true;
			}
			while ((next = sa.getNextStoppedService()) != null) {
				for (ServiceController<? extends Service> s : new ArrayList<ServiceController<? extends Service>>(services)) {
					if (s.get().getClass().getName().equals(next.getComponent().getClassName())) {
						s.destroy();
						services.remove(s);
					}
				}
			}
			while ((next = sa.getNextStartedActivity()) != null) {
				// the request as the starting activity made it (its request code, -1 for none)
				Activity caller = current();
				IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
				if (request != null && (request.requestCode < 0 || !request.intent.filterEquals(next))) {
					request = null;
				}
				if (next.getComponent() != null) {
					asking = request == null ? null : new Request(caller, request.intent);
					start(next);
					more = true;
				} else if (request != null) {
					requests.put(null, new Request(caller, request.intent));
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					c.pause().stop().destroy();
					// the activity's result goes back to the one that asked for it
					Request r = requests.remove(c.get());
					if (r != null && !r.caller.isFinishing()) {
						Intent data = shadowOf(c.get()).getResultIntent();
						shadowOf(r.caller).receiveResult(r.intent, shadowOf(c.get()).getResultCode(),
								data == null ? null : delivered(data));
					}
					if (wasTop && !stack.isEmpty()) {
						top().restart().resume();
					}
					more = true;
				}
			}
		}
	}

	/**
	 * Plays the other app (camera, gallery, crop) that the app asked for a result with an intent
	 * of that action: the asking activity gets the result.
	 */
	public Intent answer(String action, int resultCode, Intent data) throws Exception {
		Intent asked = asked(action);
		Request r = requests.remove(null);
		shadowOf(r.caller).receiveResult(asked, resultCode, data == null ? null : delivered(data));
		pump();
		return asked;
	}

	/** The app's open request to another app, with an intent of that action. */
	public Intent asked(String action) throws Exception {
		pump();
		Request r = requests.get(null);
		if (r == null || !action.equals(r.intent.getAction())) {
			throw new AssertionError("no request for " + action + "; on screen: " + describe());
		}
		return r.intent;
	}

	/** Gives the phone a gallery (the media store) that the pickers read. */
	public void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Puts a picture into the gallery, in a folder such as "DCIM/Camera/", and returns its content Uri. */
	public Uri galleryPhoto(String name, String folder, byte[] picture) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// the fake store names a picture's album (bucket) but leaves its id to the caller
		v.put(MediaStore.Images.Media.BUCKET_ID, folder.hashCode());
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		File file = new File(galleryPath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), picture);
		return uri;
	}

	/** The file of a picture in the gallery. */
	public String galleryPath(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** The phone's media store: Robolectric's fake one, which also scans a file as the system's does. */
	public static class MediaStoreProvider extends ContentProvider {
		private ContentProvider store;

		public boolean onCreate() {
			store = Robolectric.buildContentProvider(FakeMediaProvider.class).create().get();
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return store.query(uri, projection, selection, args, order);
		}

		public String getType(Uri uri) {
			return store.getType(uri);
		}

		public Uri insert(Uri uri, ContentValues values) {
			return store.insert(uri, values);
		}

		public int delete(Uri uri, String selection, String[] args) {
			return store.delete(uri, selection, args);
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return store.update(uri, values, selection, args);
		}

		/** MediaStore.scanFile (for a camera's file:// output, say) answers with the file's Uri. */
		public Bundle call(String method, String arg, Bundle extras) {
			if ("scan_file".equals(method)) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			return store.call(method, arg, extras);
		}
	}

	/** An activity's request for a result: who asked, with what intent. */
	private static class Request {
		final Activity caller;
		final Intent intent;

		Request(Activity caller, Intent intent) {
			this.caller = caller;
			this.intent = intent;
		}
	}

	/** Draws the top window, as the display would: view animations advance only when drawn. */
	private void draw() throws Exception {
		Activity a = current();
		if (a != null && !a.isFinishing()) {
			View v = a.getWindow().getDecorView();
			if (v.getWidth() > 0 && v.getHeight() > 0) {
				// the frame time that view animations read, which the display's frame would set
				Field info = View.class.getDeclaredField("mAttachInfo");
				info.setAccessible(true);
				Object attach = info.get(v);
				Field time = attach.getClass().getDeclaredField("mDrawingTime");
				time.setAccessible(true);
				time.setLong(attach, SystemClock.uptimeMillis());
				v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		for (ServiceController<? extends Service> s : services) {
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				s.withIntent(intent).startCommand(0, 1);
				return;
			}
		}
		Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<Service> s = Robolectric.buildService(cls, intent);
		services.add(s);
		s.create().startCommand(0, 1);
	}

	/** Pumps until the condition gives a non-null, non-false value, or fails after the timeout. */
	public <T> T waitFor(String what, Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			pump();
			T v = condition.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; on screen: " + describe());
			}
			Thread.sleep(50);
		}
	}

	/** Waits until an activity of the class is on top. */
	@SuppressWarnings("unchecked")
	public <A extends Activity> A await(final Class<A> cls) throws Exception {
		return (A) waitFor(cls.getSimpleName(), new Callable<Activity>() {
			public Activity call() {
				Activity a = current();
				return a != null && a.getClass() == cls ? a : null;
			}
		});
	}

	/** Lets the app run for a while (timers, server pushes). */
	public void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump();
			Thread.sleep(50);
		}
	}

	/** Scrolls the list until a row showing the text is on screen, and returns that row. */
	public View row(final AbsListView list, final String text) throws Exception {
		final int[] next = { 0 };
		return waitFor("a row showing " + text, new Callable<View>() {
			public View call() throws Exception {
				for (int i = 0; i < list.getChildCount(); i++) {
					if (shows(list.getChildAt(i), text)) {
						return list.getChildAt(i);
					}
				}
				// the next row to the top, round and round
				if (list.getCount() > 0) {
					list.setSelection(next[0]++ % list.getCount());
					fastForward(100);
				}
				return null;
			}
		});
	}

	/** Whether the view or one of its children shows the text. */
	public static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	/** The shown text view (the view or one of its children) with that text, or null. */
	public static TextView find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The screen: activity name and the texts it shows. */
	public String describe() {
		Activity a = current();
		if (a == null) {
			return "(no activity)";
		}
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(" | ").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	public void stop() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
			}
		}
		for (ServiceController<? extends Service> s : services) {
			try {
				s.destroy();
			} catch (RuntimeException e) {
			}
		}
		server.stop();
	}
}
