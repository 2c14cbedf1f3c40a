/*
 * Keeps one TCP connection to an upload server open and sends upload packets over it, as a single
 * instance made on the first getInstance call. Connect retries until a socket connects, then
 * builds buffered streams and a packet writer and reader over it. Events with four ids arrive at
 * uploadFileUpdate, which passes their packets to sendPacket. A background thread counts seconds
 * while a reply is pending and reports connectionClosed after ten. When sendPacket finds no
 * connection, it starts reconnection, which shuts everything down and runs Connect again on a
 * daemon thread. setConnectionListener must be called before Connect, because Connect uses
 * mConListener without a null check.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.socket.exception.SocketError;
import com.evtenor.socket.exception.SocketException;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *上传文件的任务
 *
 *
 */
public class UploadFileSocketConnection implements UploadFileEventUpdateListener, SharedPrefConstant {

	private final String TAG = getClass().getSimpleName();
	//单例模式
	private static UploadFileSocketConnection mInstance = null;
	//上传文件的socket
	private Socket uploadSocket;
	//判断socket是否已经连接
	private boolean isConnection;
	//用于读取字节流
	protected BufferedInputStream mReader = null;
	//用于写出去字节流
	protected BufferedOutputStream mWriter = null;
	//服务器的ip地址
	private String host;
	//服务器的端口号
	private int port;
	//连接socket之间的时间间隔
	private final int connectInterval = 4000;

	/**
	 * Seconds counted since the last send while a reply is pending; calculateTimeOut and
	 * sendPacket both reset it to 0.
	 */
	private int timer;
	//封装接收的数据包
	private UploadFilePacketReader mPacketReader;
	//封装发送的数据包
	private UploadFilePacketWriter mPacketWriter;
	//连接socket的线程
	private Thread reconnectionThread;

	/**
	 * Started once by the constructor and runs calculateTimeOut's loop, which never returns.
	 */
	private Thread timeOutThread;

	/**
	 * True from sendPacket until an event with id 54 arrives or the ten-second count runs out.
	 */
	private boolean isHasSend = false;
	//连接的监听类，用于监听socket的一些状况，具体查看ConnectionListener
	protected ConnectionListener mConListener;

	/**
	 * 上传socket的初始化
	 * @param host
	 * @param port
	 */
	private UploadFileSocketConnection(String host, int port) {

		this.host = host;
		this.port = port;
		Log.e(TAG, "正在连接的上传服务器" + host + "端口" + port);
		// The timeout thread starts here, before any connection exists; it stays idle because
		// isHasSend is still false.
		initReconnectThread();
		addAddEventListener();
	}
	//添加注册上传文件事件的接口
	private void addAddEventListener() {
		 // Each registration routes events with that id to uploadFileUpdate.
		 UploadFileEventCenter.addEventUpdateListener((short)54, this);
		 UploadFileEventCenter.addEventUpdateListener((short)419, this);
		 UploadFileEventCenter.addEventUpdateListener((short)418, this);
		 UploadFileEventCenter.addEventUpdateListener((short)421, this);
	 }
	//计算超时时间
	private void calculateTimeOut() {
		timer = 0;
		while (true) {
			
			// While nothing is pending the counter is held at 0, so idle time never counts; after
			// a send with no reply it climbs 1 to 10 over ten one-second sleeps.
			if (!isHasSend)
				timer = 0;
			try {
				Thread.sleep(1000);
				timer++;
				// Once timer reaches 10 the pending flag and counter are cleared, so
				// connectionClosed is called once per missed reply.
				if (timer >= 10) {
					Log.e(TAG, "连接超时");
					isHasSend = false;
					timer = 0;
					mConListener.connectionClosed();
				}
			} catch (Exception e) {
				// An interrupt or a listener failure is only logged, and counting goes on.
				e.printStackTrace();
			}
			

		}
	}

	/**
	 * 单例模式
	 * @param host
	 * @param port
	 * @return
	 */
	public static UploadFileSocketConnection getInstance(String host, int port) {
		// Only the first call's host and port are used; once an instance exists, later arguments
		// are ignored.
		if (mInstance == null) {
			synchronized (UploadFileSocketConnection.class) {
				if (mInstance == null)
					mInstance = new UploadFileSocketConnection(host, port);
			}
		}
		return mInstance;
	}


	/**
	 * 初始化读写流和数据包的读写对象
	 */
	private void initConnection(Socket mSocket) {
		// The locals start as the current fields, so the catch block shuts down whichever objects
		// the locals hold at the moment a step throws.
		UploadFilePacketReader mPacketReader = this.mPacketReader;;
		UploadFilePacketWriter mPacketWriter = this.mPacketWriter;;
		try {
			// Create the object that will handle the writing of packets to the server.
			mPacketWriter = new UploadFilePacketWriter(this);
			this.mPacketWriter = mPacketWriter;
			// Create the object that will handle the reading of packets from the server.
			mPacketReader = new UploadFilePacketReader(this);
			this.mPacketReader = mPacketReader;
			// Initialize the reader and writer instances that will be used.
			initReaderAndWriter(mSocket);
			// Order: both objects are made and stored, the streams are opened, then the writer and
			// reader are each initialised and started, writer first.
			mPacketWriter.init();
			mPacketReader.init();
			mPacketWriter.startup();
			mPacketReader.startup();
		} catch (Exception ex) {
			// On any failure every part that exists is stopped and cleared and the flag goes
			// false, so Connect's while loop makes another attempt.
			if (mPacketWriter != null) {
				try {
					mPacketWriter.shutdown();
				} catch (Throwable ignore) { /* ignore */
				}
				this.mPacketWriter = null;
			}

			if (mPacketReader != null) {
				try {
					mPacketReader.shutdown();
				} catch (Throwable ignore) { /* ignore */
				}
				this.mPacketReader = null;
			}

			if (mReader != null) {
				try {
					mReader.close();
				} catch (Throwable ignore) { /* ignore */
				}
				mReader = null;
			}
			if (mWriter != null) {
				try {
					mWriter.close();
				} catch (Throwable ignore) { /* ignore */
				}
				mWriter = null;
			}
			isConnection = false;
		}
	}
	
	/**
	 * 获取到read和write读写流
	 * @param mSocket
	 * @throws SocketException
	 */
	private void initReaderAndWriter(Socket mSocket) throws SocketException {
		try {
			try {
				 // Getting the streams is tried a second time after any exception; an IOException
				 // from that second try is wrapped in SocketException.
				 mReader = new BufferedInputStream(mSocket.getInputStream());
				 mWriter = new BufferedOutputStream(mSocket.getOutputStream());
			} catch (Exception e) {
				e.printStackTrace();
				 mReader = new BufferedInputStream(mSocket.getInputStream());
				 mWriter = new BufferedOutputStream(mSocket.getOutputStream());
			}
			
		} catch (IOException ioe) {
			throw new SocketException("SocketError establishing connection with server.",
					new SocketError(SocketError.Condition.remote_server_error, "XMPPError establishing connection with server."), ioe);
		}
	}
	
	/**
	 * 连接socket
	 * @throws SocketException
	 */
	public synchronized void Connect() throws SocketException {
		InetSocketAddress socketAddress = new InetSocketAddress(host,port);
		// Loops until an attempt sets isConnection; a failed attempt, including a connect that
		// times out after 5000 ms, reports a network error and waits connectInterval (4000 ms)
		// before retrying.
		while (!isConnection) {

			try {
				this.uploadSocket = new Socket();
				// reconnectingIn is reported before every attempt, successful or not.
				mConListener.reconnectingIn();
				this.uploadSocket.connect(socketAddress, 5000);

				Log.e(TAG, "正在连接的上传服务器" + host + "端口" + port+"--socketAddress--"+socketAddress);
			    if (!this.uploadSocket.isClosed() && this.uploadSocket.isConnected()){
					mConListener.connectionSuccessful();
					// Set before the reader starts, so the reply to the server's first packet is
					// sent; a failed initConnection clears it.
					isConnection = true;
					initConnection(this.uploadSocket);
				}	
			} catch (Exception e) {

				Log.e(TAG, "再次连接上传服务器");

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
	 * Routes more event ids to uploadFileUpdate, beyond the four registered by the constructor.
	 */
	public void addEventUpdateListener(Event event) {
		UploadFileEventCenter.addEventUpdateListener(event.getId(), this);
	}

	public void addEventUpdateListener(Short id) {
		UploadFileEventCenter.addEventUpdateListener(id, this);
	}
	
	/**
	 * Each call starts another timeout thread running calculateTimeOut.
	 */
	public void initReconnectThread(){
		timeOutThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				calculateTimeOut();
			}
		});
		timeOutThread.start();
	}

	public boolean isConnection() {
		return isConnection;
	}

	public synchronized void reconnection() throws SocketException {

		try {
			// Starts a new thread only when none has been made yet or the last one has finished,
			// so at most one reconnect runs at a time.
			if (reconnectionThread == null || !reconnectionThread.isAlive()) {
				reconnectionThread = new Thread() {
					@Override
					public void run() {
						//重连前首先关闭socket，然后再重连
						try {
							shutdown();
							Connect();
						} catch (SocketException e) {
							e.printStackTrace();
						}
					}

				};

				// As a daemon, this thread does not keep the process alive while it waits in
				// Connect.
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 发送数据
	 * @param packet
	 */
	public void sendPacket(Packet packet) {
		// When not connected, the packet is neither sent nor kept; only a reconnect is started.
		if (isConnection) {
			if (packet != null && mPacketWriter != null){
				// Marks a reply as pending and restarts the ten-second timeout count, before the
				// packet leaves, so that a quick reply clears it.
				isHasSend = true;
				timer = 0;
				mPacketWriter.sendPacket(packet);
			}
			
		} else {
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
	 * Setting false makes the next sendPacket start a reconnect; setting true ends Connect's loop
	 * without a new attempt.
	 */
	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}

	/**
	 * 绑定连接状态变化的接口
	 * @param connectionListener
	 */
	public void setConnectionListener(ConnectionListener connectionListener) {
		this.mConListener = connectionListener;
	}

	/**
	 * 关闭socket
	 */
	public void shutdown() {
		// The packet reader and writer are stopped first, then a one-second pause, then the
		// streams are closed; clearing the flag at the end makes Connect run a full attempt.
		if (mPacketReader != null){
			mPacketReader.shutdown();
		}
		if (mPacketWriter != null){
			mPacketWriter.shutdown();
		}
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		// Close down the readers and writers.
		if (mReader != null) {
			try {
				mReader.close();
			} catch (Throwable ignore) { /* ignore */
			}
			mReader = null;
		}
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (Throwable ignore) { /* ignore */
			}
			mWriter = null;
		}
		mPacketWriter = null;
		mPacketReader = null;
		isConnection = false;
	}
	

	@Override
	public void uploadFileUpdate(Event event) {
		// One event can do both things: id 54 clears the pending flag, and any PacketEvent with a
		// non-null packet is also sent.
		if (event.getId() == 54)
			isHasSend = false;
		if (event instanceof PacketEvent) {
			PacketEvent pe = (PacketEvent) event;
			Packet packet = pe.getPacket();
			if (packet == null)
				return;
			sendPacket(packet);
		}
	}
}
