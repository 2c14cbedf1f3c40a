/*
 * Keeps one shared TCP connection to the server and forwards outgoing packets from the event
 * center onto it. Construction reads the host and port, starts a timeout-watch thread and
 * registers this object for a fixed set of event ids. Connect retries until a socket opens, then
 * hands its streams to a PacketWriter and PacketReader; reconnection runs shutdown and then
 * Connect on a daemon thread. The isConnection, isHasSend and timer fields are read and written by
 * the caller, reconnect and timeout threads.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.parse.ConnectResParse;
import com.evtenor.model.HFConfig;
import com.evtenor.socket.exception.SocketError;
import com.evtenor.socket.exception.SocketException;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsSever;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection implements EventUpdateListener, SharedPrefConstant {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SocketConnection mInstance = null;
	private final String TAG = getClass().getSimpleName();
	// 和服务器通信的端口
	private int port;
	// 服务器的ip
	private String host;
	/**
	 * True from the moment a socket connects until shutdown or a failed initConnection; sendPacket
	 * queues packets only while it is true, and otherwise starts a reconnection.
	 */
	private boolean isConnection = false;
	protected ConnectionListener mConListener;
	/**
	 * Kept so that reconnection starts a new thread only when no earlier one is still alive.
	 */
	private Thread reconnectionThread;
	/**
	 * Both streams are wrapped around the current socket by initReaderAndWriter, and are closed
	 * and set to null by shutdown or by a failed initConnection.
	 */
	protected BufferedInputStream mReader = null;
	protected BufferedOutputStream mWriter = null;
	// 是否发送过消息标志位
	private boolean isHasSend = false;
	// 消息管理器
	private PacketWriter mPacketWriter;
	private PacketReader mPacketReader;
	private Thread timeOutThread;
	/**
	 * Seconds counted since the last send while a reply is pending; calculateTimeOut reports
	 * closure when it reaches 10.
	 */
	private int timer;
	/**
	 * Milliseconds that Connect waits after a failed attempt before it tries again.
	 */
	private final int connectInterval=4000;
	private SocketConnection() {
		// When the boolean preference is_test_server is set, host and port come from the
		// sever_whitch_ip and sever_whitch_port preferences, defaulting to an empty host and port
		// 0. Otherwise they come from HFConfig, whose port string must parse as an integer or
		// construction throws NumberFormatException.
		if ((boolean) SpUtilsSever.get(HFApplication.getContext(),
				"is_test_server", false)) {
			host = (String) SpUtilsSever.get(HFApplication.getContext(),
					"sever_whitch_ip", "");
			port = (Integer) SpUtilsSever.get(HFApplication.getContext(),
					"sever_whitch_port", 0);

		} else {
			HFConfig config = HFUtil.initConfig();
			host = config.getIP();
			port = Integer.parseInt(config.getPort());
		}
        // Here the address is only logged; Connect reads it again, so a change to the test-server
        // setting after construction still takes effect.
        Log.e(TAG,"正在连接的服务器"+host+"端口"+port);
		// Starts the timeout-watch thread, not a reconnect thread; that thread runs for as long as
		// the process does.
		initReconnectThread();
		addAddEventListener();
		ConnectResParse.getInstance();
	}

	/**
	 * Every id registered here routes its events to update, which sends any packet they carry to
	 * the server.
	 */
	private void addAddEventListener() {
		EventCenter.addEventUpdateListener((short) 33, this);
        EventCenter.addEventUpdateListener((short) 202, this);
        EventCenter.addEventUpdateListener((short) 206, this);
        EventCenter.addEventUpdateListener((short) 216, this);
        EventCenter.addEventUpdateListener((short) 224, this);
        EventCenter.addEventUpdateListener((short) 243, this);
        EventCenter.addEventUpdateListener((short) 261, this);
        EventCenter.addEventUpdateListener((short) 263, this);
        EventCenter.addEventUpdateListener((short) 265, this);
        EventCenter.addEventUpdateListener((short) 267, this);
        EventCenter.addEventUpdateListener((short) 270, this);
        EventCenter.addEventUpdateListener((short) 299, this);
        EventCenter.addEventUpdateListener((short) 245, this);
        EventCenter.addEventUpdateListener((short) 247, this);
        EventCenter.addEventUpdateListener((short) 241, this);
        EventCenter.addEventUpdateListener((short) 319, this);
        EventCenter.addEventUpdateListener((short) 232, this);
        EventCenter.addEventUpdateListener((short) 237, this);
        EventCenter.addEventUpdateListener((short) 235, this);
        EventCenter.addEventUpdateListener((short) 208, this);
        EventCenter.addEventUpdateListener((short) 226, this);
        EventCenter.addEventUpdateListener((short) 228, this);
        EventCenter.addEventUpdateListener((short) 212, this);
        EventCenter.addEventUpdateListener((short) 293, this);
        EventCenter.addEventUpdateListener((short) 220, this);
        EventCenter.addEventUpdateListener((short) 218, this);
        EventCenter.addEventUpdateListener((short) 249, this);
        EventCenter.addEventUpdateListener((short) 204, this);
        EventCenter.addEventUpdateListener((short) 259, this);
        EventCenter.addEventUpdateListener((short) 251, this);
        EventCenter.addEventUpdateListener((short) 253, this);
        EventCenter.addEventUpdateListener((short) 255, this);
        EventCenter.addEventUpdateListener((short) 214, this);
        EventCenter.addEventUpdateListener((short) 301, this);
        EventCenter.addEventUpdateListener((short) 295, this);
        EventCenter.addEventUpdateListener((short) 362, this);
        EventCenter.addEventUpdateListener((short) 323, this);
        EventCenter.addEventUpdateListener((short) 282, this);
        EventCenter.addEventUpdateListener((short) 423, this);
        EventCenter.addEventUpdateListener((short) 233, this);
        EventCenter.addEventUpdateListener((short) 346, this);
        EventCenter.addEventUpdateListener((short) 344, this);
        EventCenter.addEventUpdateListener((short) 349, this);
        EventCenter.addEventUpdateListener((short) 356, this);
        EventCenter.addEventUpdateListener((short) 360, this);
        EventCenter.addEventUpdateListener((short) 398, this);
        EventCenter.addEventUpdateListener((short) 406, this);
        EventCenter.addEventUpdateListener((short) 408, this);
        EventCenter.addEventUpdateListener((short) 404, this);
        EventCenter.addEventUpdateListener((short) 411, this);
        EventCenter.addEventUpdateListener((short) 416, this);


	}

	/**
	 * 计算连接是否超时
	 */
	private void calculateTimeOut() {
		timer = 0;
		// Ticks once a second. The count stays at 0 while no reply is pending. Example: a send at
		// t=0 sets isHasSend; if no event 0x21 arrives, timer reaches 10 near t=10 s, the flag and
		// count are cleared and the listener's connectionClosed is called.
		while (true) {
			if (!isHasSend) {
				timer = 0;
			}
			try {
				Thread.sleep(1000);
				timer = timer + 1;
				if (timer >= 10) {
					Log.e(TAG, "连接超时");
					isHasSend = false;
					timer = 0;
					mConListener.connectionClosed();
				}
			} catch (Exception e) {
				// Any exception, including an interrupt, is only printed, and the loop keeps
				// running.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Double-checked locking means only the first callers take the class lock.
	 */
	public static SocketConnection getInstance() {
		if (mInstance == null) {
			synchronized (SocketConnection.class) {
				if (mInstance == null) {
					mInstance = new SocketConnection();
				}
			}
		}
		return mInstance;
	}

	private void initConnection(Socket socket) {
		try {
			mPacketWriter = new PacketWriter(this);
			mPacketReader = new PacketReader(this);
			// The streams are wrapped before the writer and reader are initialized and started. On
			// any failure, the catch stops and drops whatever was built so far and ignores errors
			// from closing it. It also clears isConnection so that Connect's loop tries again.
			initReaderAndWriter(socket);
			mPacketWriter.init();
			mPacketReader.init();
			mPacketWriter.startup();
			mPacketReader.startup();

		} catch (Exception e) {
			if (mPacketWriter != null) {
				try {
					mPacketWriter.shutdown();
				} catch (Throwable t) {
					/* ignore */}
				mPacketWriter = null;
			}

			if (mPacketReader != null) {
				try {
					mPacketReader.shutdown();
				} catch (Throwable t) {
					/* ignore */}
				mPacketReader = null;
			}

			if (mReader != null) {
				try {
					mReader.close();
				} catch (Throwable ignore) {
				}
				mReader = null;
			}
			if (mWriter != null) {
				try {
					mWriter.close();
				} catch (Throwable ignore) {
				}
				mWriter = null;
			}
			isConnection = false;
		}
	}



	/**
	 * Retries stream creation once after any exception. An IOException on the retry is wrapped in
	 * a SocketException with the remote_server_error condition.
	 */
	private void initReaderAndWriter(Socket socket) throws SocketException {
		try {
			try {
				mReader = new BufferedInputStream(socket.getInputStream());
				mWriter = new BufferedOutputStream(socket.getOutputStream());
			} catch (Exception e) {
				e.printStackTrace();
				mReader = new BufferedInputStream(socket.getInputStream());
				mWriter = new BufferedOutputStream(socket.getOutputStream());
			}
		} catch (IOException ioe) {
			throw new SocketException(
					"SocketError establishing connection with server.",
					new SocketError(
							SocketError.Condition.remote_server_error,
							"XMPPError establishing connection with server."),
					ioe);
		}
	}

	private void initReconnectThread() {
		timeOutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				calculateTimeOut();
			}
		});
		timeOutThread.start();
	}

	/**
	 * Dispatches event 0x03 first and signals the reader and writer to stop. It pauses one second
	 * before closing their streams, then drops every reference and clears isConnection so that
	 * Connect will loop again.
	 */
	private void shutdown() {
		EventCenter.dispatch(new Event((short) 0x03));
		if (mPacketReader != null) {
			mPacketReader.shutdown();
		}
		if (mPacketWriter != null) {
			mPacketWriter.shutdown();
		}

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		if (mReader != null) {
			try {
				mReader.close();
			} catch (Throwable ignore) {
			}
			mReader = null;
		}
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (Throwable ignore) {
			}
			mWriter = null;
		}
		mPacketWriter = null;
		mPacketReader = null;
		isConnection = false;
	}

	// 与服务器端进行连接
	public synchronized void Connect() throws SocketException {
		// The address is read again on every call, with the same rules as the constructor.
		if ((boolean) SpUtilsSever.get(HFApplication.getContext(),
				"is_test_server", false)) {
			host = (String) SpUtilsSever.get(HFApplication.getContext(),
					"sever_whitch_ip", "");
			port = (Integer) SpUtilsSever.get(HFApplication.getContext(),
					"sever_whitch_port", 0);

		} else {
			HFConfig config = HFUtil.initConfig();
			host = config.getIP();
			port = Integer.parseInt(config.getPort());
		}
		// The address is resolved once here and reused for every attempt of the loop below.
		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		// Each attempt uses a new Socket with a 5 s connect timeout. On failure it sends a
		// network-error notice and sleeps 4 s, so an unreachable server costs up to about 9 s per
		// cycle. Because the method is synchronized, its caller blocks until a connection is made.
		while (!isConnection) {
			try {
				Socket socket = new Socket();
				mConListener.reconnectingIn();
				socket.connect(socketAddress, 5000);
				Log.e(TAG, "正在连接的服务器" + host + "端口" + port + "--socketAddress--"
						+ socketAddress);
				// connectionSuccessful is reported before initConnection runs. isConnection is set
				// before the reader starts, so the reply to the server's first packet is sent; a
				// failed initConnection clears it and the loop tries again.
				if (!socket.isClosed() && socket.isConnected()) {
					mConListener.connectionSuccessful();
					isConnection = true;
					initConnection(socket);

				}
			} catch (Exception e) {
				Log.e(TAG, "再次连接");
				HfEvent.netErrorNotify();
				e.printStackTrace();
				try {
					Thread.sleep(connectInterval);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lets callers route further event ids to update at run time.
	 */
	public void addEventUpdateListener(Event event) {
		EventCenter.addEventUpdateListener(event.getId(), this);
	}

	public void addEventUpdateListener(Short id) {
		EventCenter.addEventUpdateListener(id, this);
	}

	public boolean isConnection() {
		return isConnection;
	}

	/**
	 * Connect holds this object's lock for its whole retry loop, so a second call here blocks
	 * until that loop ends. A call made while the reconnect thread is still alive starts nothing.
	 */
	public synchronized void reconnection() throws SocketException {
		try {
			if (reconnectionThread == null || !reconnectionThread.isAlive()) {
				reconnectionThread = new Thread() {
					@Override
					public void run() {
						try {
							shutdown();
							Connect();
						} catch (SocketException e) {
							e.printStackTrace();
						}
					}
				};
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 向服务器发送消息
	public void sendPacket(Packet packet) {
		// Null packets, or packets sent while no writer exists, are dropped without notice.
		if (isConnection) {
			if (packet != null && mPacketWriter != null) {
				// Set before the packet leaves, so that a quick reply (event 33) clears it.
				isHasSend = true;
				timer = 0;
				mPacketWriter.sendPacket(packet);
			}
		} else {
			// The packet is dropped. Each such call starts its own thread, but reconnection lets
			// only one reconnect thread run at a time.
			Log.e(TAG, "请检查您网络！");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						reconnection();
					} catch (SocketException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Overrides the flag from outside; a false value makes the next sendPacket start a
	 * reconnection.
	 */
	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}

	// 注册连接监听
	public void setConnectionListener(ConnectionListener mConListener) {
		this.mConListener = mConListener;
	}

	// 收到消息进行处理
	@Override
	public void update(Event event) {
		// Id 0x21 is 33. Any event with that id ends the timeout count, whatever its type, and it
		// is still forwarded below if it carries a packet.
		if (event.getId() == 0x21) {
			isHasSend = false;
		}
		if (event instanceof PacketEvent) {
			Packet packet = ((PacketEvent) event).getPacket();

			if (packet != null) {

				// A forwarded packet goes through sendPacket, so it may start a reconnection if
				// the link is down.
				sendPacket(packet);

			}
		}
	}



}
