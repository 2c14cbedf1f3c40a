/*
 * Foreground service that owns the socket connection. On creation it takes the SocketConnection
 * singleton, registers for event 4 and a connection listener, and starts a first reconnect. It
 * then posts an ongoing notification through startForeground, publishes itself as the static
 * instance and sets up the crash handler. Each start command installs and launches the HappyServer
 * executable with the pid carried by the intent. A reconnect is triggered by a failed reconnect,
 * by either kind of connection close, and by event 4.
 */
package com.evtenor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.jnxq.activity.R;
import com.evtenor.jnxq.activity.SplashActivity;
import com.evtenor.socket.ConnectionListener;
import com.evtenor.socket.SocketConnection;
import com.evtenor.socket.exception.SocketException;
import com.evtenor.utils.CrashHandler;

public class HfService extends Service implements EventUpdateListener{
	private String TAG = getClass().getSimpleName();

	/**
	 * Set at the end of onCreate and read by isReady and instance().
	 */
	private static HfService instance = null;

	SocketConnection mSocketConnetion;

	private NotificationManager mNM;
	private Notification mNotif;
	private PendingIntent mNotifContentIntent;

	// Chat notifications use their row id (1, 2, ...) as id; this one no row id takes.
	private static final int NOTIF_ID = Integer.MAX_VALUE;
	private static final int IC_LEVEL_ORANGE = 0;
	private static final int INCALL_NOTIF_ID = 2;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mSocketConnetion = SocketConnection.getInstance();
		// initSocket already starts the first reconnect, before the notification is set up.
		initSocket();

		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any notification with id 2 before the service posts its own.
		mNM.cancel(INCALL_NOTIF_ID);
		mNotif = new Notification();
		mNotif.icon = R.drawable.ic_launcher;
		mNotif.when = System.currentTimeMillis();
		mNotif.iconLevel = IC_LEVEL_ORANGE;
		// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user.
		mNotif.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent notifyIntent = new Intent(this, SplashActivity.class);
		notifyIntent.putExtra("Notification", true);
		mNotifContentIntent = PendingIntent.getActivity(this, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Shown with id NOTIF_ID. mNotifContentIntent is built but never attached to mNotif.
		startForeground(NOTIF_ID, mNotif);
		HfService.instance = this;
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		// The crash handler is set up, and earlier reports are sent, each time the service is
		// created.
		crashHandler.init(getApplicationContext());
		crashHandler.sendPreviousReportsToServer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Event id 4 matches the registration in initSocket.
		EventCenter.removeListener((short) 4, this);
		if (HfService.instance == this) {
			// The field is cleared only while it still points at this object, so a newer instance
			// is left in place.
			HfService.instance = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int mCurrentPid = 0;
		// The pid defaults to 0 when the extra is absent or the intent is null, which can happen
		// when the system restarts the service.
		if(intent != null)mCurrentPid = intent.getIntExtra("pid", 0);
		// After the first run install finds the file already present, so each start command just
		// launches it.
		HappyServer.install(getApplicationContext(),"HappyServer");
		HappyServer.start(getApplicationContext(),"HappyServer", mCurrentPid);
		return super.onStartCommand(intent, flags, startId);
	}

	private void initSocket() {
		// 事件4: socket重连
		EventCenter.addEventUpdateListener((short) 4, this);

		mSocketConnetion.setConnectionListener(new ConnectionListener() {

			@Override
			public void reconnectionFailed(Exception e) {
				Log.e(TAG, "连接失败");
				// Every failure or close path ends in the synchronized reconnection.
				// reconnectingIn only logs.
				reconnection();
			}

			@Override
			public void reconnectingIn() {
				Log.e(TAG, "重连中");
			}

			@Override
			public void connectionSuccessful() {
				Log.e(TAG, "连接成功");
				HfEvent.connectionSuccessful();
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				Log.e(TAG, "connectionClosedOnError");
				// Network-error listeners are notified before the reconnect is attempted.
				HfEvent.netErrorNotify();
				reconnection();
			}

			@Override
			public void connectionClosed() {
				Log.e(TAG, "connectionClosed");
				HfEvent.netErrorNotify();
				reconnection();
			}
		});
		reconnection();
	}

	/**
	 * Synchronized on the service, so concurrent triggers run one at a time. A SocketException is
	 * only printed, so callers never see the failure, and further tries depend on the listener
	 * callbacks.
	 */
	private synchronized void reconnection() {
		try {
			mSocketConnetion.reconnection();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Event event) {
		// Only event id 4 causes any action.
		switch (event.getId()) {

		case 4: {
			reconnection();
			break;
		}
		default:
			break;
		}
	}

	public static boolean isReady() {
		return instance != null;
	}

	public static HfService instance() {
		if (!isReady()) {
			// Throws an unchecked exception before onCreate has published the instance, and again
			// after onDestroy has cleared it.
			throw new RuntimeException("HfService not instan tiated yet");
		}
		return instance;
	}
}
