/*
 * Drives the app under Robolectric as a device and a user would together: a test builds a host
 * around a started stub server, starts the launcher activity, then taps, types and waits through
 * the helpers here. Every helper ends in pump. Pump advances the main looper by the real time
 * elapsed, draws the top window, and turns the app's requests to start or stop services, start
 * activities and finish activities into controller calls on the lists kept here. The activity list
 * is the back stack, and the set of intents started for a result links a finishing activity back
 * to the one below it. Waiting helpers poll pump against a wall-clock deadline, so background
 * threads such as the socket client run in real time between passes. stop ends a test by tearing
 * all of it down.
 */
package com.evtenor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.AreaSelectActivity;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.jnxq.activity.HomePageActivity;
import com.evtenor.jnxq.activity.LoginActivity;
import com.evtenor.jnxq.activity.LoginSchoolBriefActivity;
import com.evtenor.jnxq.activity.SchoolSelectActivity;
import com.evtenor.socket.SocketConnection;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SpUtilsPublic;

import stubserver.StubServer;

/**
 * Does the host's part that Robolectric leaves out: launches the manifest's launcher activity,
 * creates and starts each activity and service that the app starts, finishes what the app
 * finishes (handing back the results asked for), lets its media player play any source, and
 * runs the main looper while the app talks to the server stand-in.
 */
public class AppHost {
	public final StubServer server;
	public final Application app;
	/**
	 * Back stack of live activity controllers, bottom first and top last; start appends to it and
	 * pump's finish pass removes from it.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Wall-clock time of the previous pump. Each pump moves the main looper on by the time since
	 * then, so delays the app posts run as real time passes; the first pump counts from
	 * construction.
	 */
	private long lastPump = System.currentTimeMillis();
	/**
	 * Services started and not yet stopped, one controller per service class.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	/** Activities started for a result. */
	private final Set<Intent.FilterComparison> forResult = new HashSet<Intent.FilterComparison>();
	/** The latest request for a result that another app (camera, gallery, crop) answers, and who made it. */
	private Activity otherAppCaller;
	/**
	 * Cleared by answer, so asked fails again until the app sends a new request.
	 */
	private Intent otherAppRequest;

	public AppHost(StubServer server) {
		this.server = server;
		this.app = RuntimeEnvironment.getApplication();
		// the host's media player, like a phone's, plays every data source it is given, each a
		// minute long: at each pass of a looping source Robolectric's player posts the next pass
		// twice, so the guide's music looping through a one-second source flooded the main looper
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Starts the server stand-in and the app from its launcher activity. */
	public static AppHost launch() throws Exception {
		AppHost host = new AppHost(StubServer.start(new File(".")));
		// getLaunchIntentForPackage resolves the manifest's main launcher entry, so whatever the
		// manifest names as the entry screen is what starts.
		Intent main = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		host.start(main);
		return host;
	}

	/** Starts the server stand-in and the app as on any start after the first (the guide already seen). */
	public static AppHost launchAgain() throws Exception {
		return new AppHost(StubServer.start(new File("."))).startAgain();
	}

	/** Starts the app from its launcher activity as on any start after the first. */
	public AppHost startAgain() throws Exception {
		// Written before starting, so the value is already in place when the launcher activity is
		// created.
		SpUtilsPublic.put(app, "guideIsFirst", false);
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return this;
	}

	/** From the area list: taps the area, then the kindergarten, and waits for its introduction. */
	public LoginSchoolBriefActivity openKindergarten(String area, String kindergarten) throws Exception {
		// Each step first waits for its screen, so every tap lands on the activity that is on top.
		clickRow((ListView) await(AreaSelectActivity.class).findViewById(R.id.country_lvcountry), area);
		clickRow((ListView) await(SchoolSelectActivity.class).findViewById(R.id.login_school_select_listView),
				kindergarten);
		return await(LoginSchoolBriefActivity.class);
	}

	/** From the area list to the kindergarten's login screen, through its introduction. */
	public LoginActivity openLogin(String area, String kindergarten) throws Exception {
		openKindergarten(area, kindergarten).findViewById(R.id.login_brief_btn_login).performClick();
		return await(LoginActivity.class);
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
				boolean authed = false;
				// an upload connection left from an earlier test of the class may come first
				for (StubServer.Conn c : host.server.conns) {
					authed |= !c.upload && c.authed;
				}
				return SocketConnection.getInstance().isConnection() && authed;
			}
		});
		// the client has read the replies to its first requests (the last are the resource URLs)
		host.waitFor("resource URLs", () -> !ResManager.getUpAndDownLoadUrl(ResUrlType.CLASS_GET).isEmpty());
		// The model goes under the extra key "kinderModel", as LoginSchoolBriefActivity would hand
		// it over; start sends it through a parcel first.
		KindergartenModel k = new KindergartenModel();
		k.setKindergartenId(1);
		k.setLogoUri("101");
		enter(host.start(new Intent(host.app, LoginActivity.class).putExtra("kinderModel", k)), account, password);
		// A failed login ends in waitFor's timeout, whose message carries the screen's texts and
		// the latest toast.
		host.await(HomePageActivity.class);
		return host;
	}

	/** On a login screen: types the account and password and taps the login button. */
	public static void enter(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_home_edit_username)).setText(account);
		((EditText) login.findViewById(R.id.login_home_edit_password)).setText(password);
		login.findViewById(R.id.login_home_btn_login).performClick();
	}

	/**
	 * On the home page: ticks the contacts with these names on the contacts tab and presses send;
	 * returns the chat it opens (one name: a single chat, several: a multicast chat).
	 */
	public ChatActivity chat(String... names) throws Exception {
		// The contacts tab is opened and pumped first, so that its fragment, found by the tag
		// "contacts", has a view before the list is looked up.
		current().findViewById(R.id.contacts_layout).performClick();
		pump();
		final ExpandableListView list = (ExpandableListView) ((FragmentActivity) current()).getSupportFragmentManager()
				.findFragmentByTag("contacts").getView().findViewById(R.id.contants_list_all_expandable);
		for (final String name : names) {
			// waitFor treats only null and false as not ready, so the lambda maps -1 to null;
			// position 0, the first row, still counts as found.
			int p = waitFor(name, () -> {
				int i = position(list, RosterModel.class, name);
				return i >= 0 ? i : null;
			});
			// The click is addressed by flat position alone, with no row view and id 0, so the
			// contact need not be on screen.
			list.performItemClick(null, p, 0);
			pump();
		}
		current().findViewById(R.id.hf_base_right_lin).performClick();
		return await(ChatActivity.class);
	}

	/** The flat position of the contact or group with that name in the contacts list, or -1. */
	public static int position(AbsListView list, Class<?> type, String name) {
		// Positions are flat over adapter items, so group rows count too: with an expanded group
		// at 0 and two contacts under it, the second contact is at 2.
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// The type argument picks what is compared: a RosterModel by name, a RosterGroupModel
			// by group name. Items of the other class are skipped, and the first match wins.
			if (o instanceof RosterModel && type == RosterModel.class && name.equals(((RosterModel) o).getName())
					|| o instanceof RosterGroupModel && type == RosterGroupModel.class
							&& name.equals(((RosterGroupModel) o).getRosterGroupName())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row of a list (or expandable list) that shows the text, once it is shown. */
	public void clickRow(final AbsListView list, final String text) throws Exception {
		View row = waitFor("a row showing " + text + " in " + describe(), () -> {
			// Only children that are laid out and shown are searched, so a row scrolled off screen
			// is never found; row scrolls it into view instead.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).isShown() && shows(list.getChildAt(i), text)) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
		// A child index is not an adapter position. getPositionForView adds the first visible
		// position, so the third child with row 10 at the top is position 12.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		pump();
	}

	/** Taps the text once it is shown under the view: the nearest view holding it that listens for taps. */
	public void clickText(final View root, final String text) throws Exception {
		// find returns the first match in depth-first order, often a TextView with no listener of
		// its own.
		View v = waitFor(text + " in " + describe(), () -> find(root, text));
		// Climbs from the text to the first ancestor with a click listener, such as the row layout
		// around a label.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		pump();
	}

	/** The shown text view under the view (or the view itself) with that text, or null. */
	public static View find(View v, String text) {
		// isShown also needs every ancestor to be visible, so text inside a hidden container is
		// skipped.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the view or one of its children shows the text. */
	public static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Scrolls the list until a row showing the text is on screen, and returns that row. */
	public View row(final AbsListView list, final String text) throws Exception {
		// Held in an array so the anonymous callable can advance it between polls.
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
					// With 5 items, successive misses select 0, 1, 2, 3, 4, then 0 again, one per
					// poll; fastForward(100) lets the list lay out the new selection before the
					// next look.
					list.setSelection(next[0]++ % list.getCount());
					fastForward(100);
				}
				return null;
			}
		});
	}

	/** Sets the date on the date dialog that is showing and confirms it (month from 1). */
	public void pickDate(int year, int month, int day) throws Exception {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so pickDate(2020, 3, 5) sets year 2020, month index 2,
		// day 5.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
	}

	/**
	 * On the home screen: the baby tab, its month list (title bar's left button), the year picked
	 * in the list's year dialog, then the month's row; returns the month's screen.
	 */
	public BabyMonthActivity openBabyMonth(int year, int month) throws Exception {
		Activity home = await(HomePageActivity.class);
		home.findViewById(R.id.baby_layout).performClick();
		pump();
		home.findViewById(R.id.hf_base_btn_sliding).performClick();
		home.findViewById(R.id.tv_year).performClick();
		// Only the year matters in the year dialog, so January 1 of that year is picked.
		pickDate(year, 1, 1);
		// The row shows year and month in the app's format: 2019 and 3 give "2019年3月".
		clickText(home.findViewById(R.id.baby_lv_sliding), year + "年" + month + "月");
		return await(BabyMonthActivity.class);
	}

	/** The stand-in's user with that account (phone number), or null. */
	public JSONObject serverUser(String account) throws Exception {
		// The users array must exist, since getJSONArray throws when it is missing; accounts are
		// compared as exact strings.
		JSONArray users = server.data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("account").equals(account)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** Waits until the latest toast shows the string. */
	public void awaitToast(final int resId) throws Exception {
		final String text = app.getString(resId);
		// The text is resolved once from the resource, then compared against each new latest toast
		// until they are equal.
		waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Waits until the latest toast shows the text. */
	public void awaitToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** Starts an activity as the system would for the given intent. */
	@SuppressWarnings("unchecked")
	public <A extends Activity> A start(Intent intent) throws Exception {
		// pump passes only intents with a component, because the class is loaded by the
		// component's name.
		Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
		// Built with the parceled copy, so the new activity never shares the caller's intent
		// object.
		ActivityController<A> c = Robolectric.buildActivity(cls, delivered(intent));
		// A finishing top is left to pump's finish pass, which pauses, stops and destroys it
		// there; only a live top is paused and stopped here.
		if (!stack.isEmpty() && !top().get().isFinishing()) {
			top().windowFocusChanged(false).pause().stop();
		}
		stack.add(c);
		// the window on top has the focus
		c.setup().windowFocusChanged(true);
		// Handles whatever the new activity asked for while it was being created, such as a
		// service or another activity.
		pump();
		return c.get();
	}

	/** The intent as the system hands it over: a copy through a parcel, extras included. */
	private Intent delivered(Intent intent) {
		if (intent == null) {
			return null;
		}
		// The parcel round trip makes extras behave as on a device: values come back as new
		// objects, and the app's own classes in them need its class loader, which is set on the
		// copy.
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
		// Steps of 100 ms round up: fastForward(250) runs t = 0, 100 and 200, so 300 ms pass, and
		// fastForward(0) runs none.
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
			// A pass sets more when it starts a service or an activity, or removes a finished one,
			// since each of those can post work or ask for more; the loop ends after a pass that
			// does none of these.
			more = false;
			long now = System.currentTimeMillis();
			// The looper's clock follows wall time: if 40 ms have passed since the last pump,
			// tasks posted up to 40 ms ahead run now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastPump));
			lastPump = now;
			draw();
			Intent next;
			while ((next = sa.getNextStartedService()) != null) {
				startService(next);
				more = true;
			}
			// Services are matched by class name, and the list is copied because entries are
			// removed while it is walked. A stop does not set more.
			while ((next = sa.getNextStoppedService()) != null) {
				for (ServiceController<? extends Service> s : new ArrayList<ServiceController<? extends Service>>(services)) {
					if (s.get().getClass().getName().equals(next.getComponent().getClassName())) {
						s.destroy();
						services.remove(s);
					}
				}
			}
			ShadowActivity.IntentForResult asked;
			// Only the top activity's requests are read. A negative request code asks for no
			// result, so that request is not recorded.
			while (current() != null && (asked = shadowOf(current()).getNextStartedActivityForResult()) != null) {
				if (asked.requestCode >= 0) {
					forResult.add(new Intent.FilterComparison(asked.intent));
					// With no component, another app is meant to answer. Only the latest such
					// request and its caller are kept, for answer to use.
					if (asked.intent.getComponent() == null) {
						otherAppCaller = current();
						otherAppRequest = asked.intent;
					}
				}
			}
			// Implicit intents are taken off the queue but never started; those made for a result
			// were recorded above.
			while ((next = sa.getNextStartedActivity()) != null) {
				if (next.getComponent() != null) {
					start(next);
					more = true;
				}
			}
			// Walking from the top down keeps the indexes below i valid after a removal.
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					// Only a finishing top hands focus back and delivers a result; a finishing
					// activity lower in the stack is simply destroyed.
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					c.pause().stop().destroy();
					if (wasTop && !stack.isEmpty()) {
						top().restart();
						// the result it was started for goes back to the activity below, before that resumes
						if (forResult.remove(new Intent.FilterComparison(c.get().getIntent()))) {
							shadowOf(top().get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
									delivered(shadowOf(c.get()).getResultIntent()));
						}
						top().resume().windowFocusChanged(true);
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
		// Removing the request and clearing it below means a second answer for the same action
		// fails until the app asks again.
		forResult.remove(new Intent.FilterComparison(asked));
		otherAppRequest = null;
		// The result goes to the activity that was on top when it asked, even if another has
		// started since; the data passes through a parcel like any delivered intent.
		shadowOf(otherAppCaller).receiveResult(asked, resultCode, delivered(data));
		pump();
		return asked;
	}

	/** The app's open request to another app, with an intent of that action. */
	public Intent asked(String action) throws Exception {
		pump();
		if (otherAppRequest == null || !action.equals(otherAppRequest.getAction())) {
			throw new AssertionError("no request for " + action + "; on screen: " + describe());
		}
		return otherAppRequest;
	}

	/** Gives the phone a gallery (the media store) that the pickers read. */
	public void mediaStore() {
		// Registered under the real media authority, so the app's MediaStore queries through its
		// content resolver reach this provider.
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
		// The path is read back from the row's DATA column after the insert; its parent folders
		// are made before the bytes are written.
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
			// Created in onCreate, which runs when Robolectric sets the provider up, so every
			// other method can delegate to it.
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
			// Every other call goes to the fake store unchanged; only "scan_file" is answered
			// here, using the path argument and putting the Uri under EXTRA_STREAM.
			if ("scan_file".equals(method)) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			return store.call(method, arg, extras);
		}
	}

	/** Draws the top window, as the display would: view animations advance only when drawn. */
	private void draw() throws Exception {
		Activity a = current();
		// Only an unfinished top window that has a size from layout is drawn; before layout the
		// decor view is 0 by 0, and a bitmap cannot be made at that size.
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
				// Each pump draws into a throwaway bitmap the size of the window.
				v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		// A second start is delivered to the running instance of the same class, with the new
		// intent.
		for (ServiceController<? extends Service> s : services) {
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				s.withIntent(intent).startCommand(0, 1);
				return;
			}
		}
		Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<Service> s = Robolectric.buildService(cls, intent);
		services.add(s);
		// create runs once per instance, before its first start command; every start passes flags
		// 0 and start id 1.
		s.create().startCommand(0, 1);
	}

	/**
	 * Runs the action and waits until the app tries to end its process (logout and kick call
	 * System.exit from a background thread): the exit is refused, so the test's JVM stays.
	 */
	public void awaitExit(Callable<?> action) throws Exception {
		final boolean[] exited = { false };
		SecurityManager before = System.getSecurityManager();
		// All other permission checks pass, so the only thing this manager refuses is the exit;
		// the flag records that the app tried to exit.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("the test's JVM stays");
			}

			public void checkPermission(java.security.Permission perm) {
			}

			public void checkPermission(java.security.Permission perm, Object context) {
			}
		});
		try {
			action.call();
			// The exit comes from a background thread, so waitFor polls the flag while the main
			// looper keeps running.
			waitFor("the end of the process", () -> exited[0]);
		} finally {
			// Put back in finally, even if the action or the wait fails.
			System.setSecurityManager(before);
		}
		// A last pump handles what the app did on its way to the exit, such as finishing
		// activities.
		pump();
	}

	/** The last chat message the server stand-in holds, or null. */
	public JSONObject lastMessage() throws Exception {
		// The lock on the data object is held for the whole read, as in pending.
		synchronized (server.data) {
			JSONArray a = server.data.optJSONArray("messages");
			return a == null || a.length() == 0 ? null : a.getJSONObject(a.length() - 1);
		}
	}

	/** How many messages the server stand-in keeps that the user has not acknowledged. */
	public int pending(int user) throws Exception {
		int n = 0;
		synchronized (server.data) {
			JSONArray a = server.data.getJSONArray("messages");
			for (int i = 0; i < a.length(); i++) {
				// A message counts when the JSON text of its pending array holds the user number
				// as a whole word: for user 12, [12,30] counts and [123] does not.
				n += a.getJSONObject(i).getJSONArray("pending").toString().matches(".*\\b" + user + "\\b.*") ? 1 : 0;
			}
		}
		return n;
	}

	/** How many requests with that code the server stand-in has received. */
	public int count(int cmd) {
		int n = 0;
		for (int c : server.received) {
			// Every code received is counted: for the codes 3, 5, 3, count(3) gives 2.
			n += c == cmd ? 1 : 0;
		}
		return n;
	}

	/** Long-presses the list row at a position and picks the item of the menu that opens. */
	public void menu(ListView list, int position, String item) throws Exception {
		list.setSelection(position);
		pump();
		// The selection and the pump bring the row on screen; its child index is its position
		// minus the first visible position.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int i = 0; i < d.getListView().getCount(); i++) {
			// Entries are matched with equals against the adapter's items, so the item text must
			// match exactly.
			if (item.equals(d.getListView().getItemAtPosition(i))) {
				shadowOf(d).clickOnItem(i);
				pump();
				return;
			}
		}
		throw new AssertionError("no " + item + " in the menu");
	}

	/** A finger pulling the view down by 600 pixels from its top, then lifting. */
	public void pullDown(View v) throws Exception {
		// Pumped first so the view has its size from layout, which the x position is taken from.
		pump();
		float x = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down 10 pixels below the top at half the width. Twenty moves, 30 pixels
		// and 10 ms apart, reach 610 at t + 200, and the lift at t + 220 stays there, 600 pixels
		// lower.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 610, 0));
	}

	/** Pumps until the condition gives a non-null, non-false value, or fails after the timeout. */
	public <T> T waitFor(String what, Callable<T> condition) throws Exception {
		// The deadline is 20 s of wall time, not of looper time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			pump();
			T v = condition.call();
			// Any non-null value other than false ends the wait and is returned, so a callable can
			// hand back what it found.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; on screen: " + describe()
						+ "; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			// The sleep gives background threads such as the socket client time to work between
			// polls.
			Thread.sleep(50);
		}
	}

	/** Waits until an activity of the class is on top. */
	@SuppressWarnings("unchecked")
	public <A extends Activity> A await(final Class<A> cls) throws Exception {
		return (A) waitFor(cls.getSimpleName(), new Callable<Activity>() {
			public Activity call() {
				Activity a = current();
				// The class must match exactly; an instance of a subclass of cls does not count.
				return a != null && a.getClass() == cls ? a : null;
			}
		});
	}

	/** Lets the app run for a while (timers, server pushes). */
	public void run(long ms) throws Exception {
		// Unlike fastForward, only real time passes, with a pump about every 50 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump();
			Thread.sleep(50);
		}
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
		// A view that is not VISIBLE hides its whole subtree from the description.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				// Each non-empty text is appended after " | ", so a screen reads as the activity's
				// simple name followed by its texts in depth-first order.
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
		// Teardown starts at the top. A RuntimeException from one controller is dropped, so the
		// remaining controllers, the services and the server are still stopped.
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
