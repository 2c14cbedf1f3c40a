/*
 * Sends packets for an UploadFileSocketConnection from a queue on one daemon thread. sendPacket
 * adds to a LinkedBlockingQueue and notifies; nextPacket polls it and waits on the queue's monitor
 * while it is empty. shutdown sets done and wakes the thread, which writes whatever is still
 * queued, flushes and closes the stream. init must follow the setting of connection.mWriter and
 * come before startup.
 */
package com.evtenor.socket;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadFilePacketWriter {
	private final String TAG = getClass().getSimpleName();
	private UploadFileSocketConnection connection;
	/**
	 * 要发送的包的队列
	 */
	private final BlockingQueue<Packet> queue;
	/**
	 * 向套接字写入数据
	 */
	private BufferedOutputStream writer;
	/**
	 * 写入线程
	 */
	private Thread writerThread;
	private boolean done;

	// 带参构造
	UploadFilePacketWriter(UploadFileSocketConnection connection) {
		this.connection = connection;
		this.queue = new LinkedBlockingQueue<Packet>();
	}

	// 提取下一个要发送的包的队列
	private Packet nextPacket() throws InterruptedException {
		Packet packet = null;
		// Done and emptiness are checked while holding the queue's monitor, which sendPacket and
		// shutdown also take to notify. So no notify can fall between that check and the wait. The
		// method returns null once done is set.
		while (!done && (packet = queue.poll()) == null) {
			synchronized (queue) {
				if (!done && queue.isEmpty()) {
					queue.wait();
				}
			}
		}
		return packet;
	}

	// 写数据
	private void writePackets(Thread thread) {
		try {
			// 发数据
			while (!done && writerThread == thread) {
				Packet packet = nextPacket();
				if (packet != null) {
					synchronized (writer) {
						if (packet.getCmd() != 0xCA && packet.getCmd() != 0x10B) {
							Log.e(TAG, packet.getCmd() + "cmdId");
						}

						writer.write(packet.toByteArray());
						writer.flush();
					}
				}
			}
			// Reached only after done is set or the thread is replaced; it writes the remaining
			// packets before the stream closes.
			synchronized (writer) {
				while (!queue.isEmpty()) {
					Packet packet = queue.remove();
					writer.write(packet.toByteArray());
				}
				writer.flush();
			}
			queue.clear();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A write failure sets done, so later sendPacket calls drop their packets.
			if (!done) {
				done = true;

			}
		}
	}

	// 初始化
	public void init() {
		writer = connection.mWriter;
		done = false;
		writerThread = new Thread() {
			public void run() {
				writePackets(this);
			}
		};
		writerThread.setDaemon(true);
	}

	// 将数据包添加到队列，等待发送
	protected void sendPacket(Packet packet) {
		// Once done is set, packets are ignored without notice.
		if (!done) {
			// 将要发送的数据放入发送队列
			try {
				queue.put(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			synchronized (queue) {
				// 激活写数据线程
				queue.notifyAll();
			}
		}
	}

	// 关闭队列
	public void shutdown() {
		done = true;
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	// 启动写数据线程
	public void startup() {
		writerThread.start();
	}
}
