/*
 * Reads framed packets from an UploadFileSocketConnection's input stream on a daemon thread. It
 * dispatches each one through UploadFileEventCenter, followed by an Event with id 54. Each frame
 * is an 8-byte header parsed by Packet.parseHead, whose len field gives the body length. init must
 * run after the connection's mReader is set and before startup. shutdown only sets a flag that is
 * checked between packets, so a read that is blocked stays blocked.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.socket.exception.SocketException;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class UploadFilePacketReader {
	private final String TAG = getClass().getSimpleName();
	/**
	 * 套接字连接到的服务
	 */
	private UploadFileSocketConnection connection;
	/**
	 * 读取线程
	 */
	private Thread readerThread;
	/**
	 * 套接字数据读入
	 */
	private BufferedInputStream reader;
	/**
	 * 线程中断标志
	 */
	private boolean done;

	// 带参构造
	public UploadFilePacketReader(UploadFileSocketConnection connection) {
		this.connection = connection;
	}

	// 封包解析
	private void parsePackets(Thread thread) throws SocketException {
		// The loop stops when done is set, or when a later init has replaced readerThread, and it
		// checks this after each packet. A null packet sets done and reports the error with a null
		// cause. An IOException reports that exception and returns at once.
		while (true) {
			try {
				Packet packet = readPacket(reader);
				if (packet != null) {
					// 封装分发事件
					PacketEvent event = new PacketEvent(packet);
                    Log.e(TAG,event.getId()+"cmdId");
					// 消息分发
					UploadFileEventCenter.dispatch(event);
					UploadFileEventCenter.dispatch(new Event((short) 54));

				} else {
					done = true;
					connection.mConListener.connectionClosedOnError(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				done = true;
				connection.mConListener.connectionClosedOnError(e);
				return;
			}
			if (done || thread != readerThread) {
				return;
			}
		}
	}

	// 读取封包
	private Packet readPacket(BufferedInputStream reader) throws IOException {
		// Reads until 8 header bytes are gathered. If read returns 0 or -1 first, the result is
		// null, which the caller treats as a closed connection.
		int total = 8;
		byte[] buffer = new byte[total];
		int offset = 0;
		int len = 0;
		while ((len = reader.read(buffer, offset, total)) > 0) {
			offset += len;
			total -= len;
			if (total <= 0) {
				Packet packet = Packet.parseHead(buffer);
				short size = packet.header.len;
				// The header length is a short, so a negative value is rejected. Example: len -1
				// throws IOException, and parsePackets reports the error and stops.
				if (size < 0) {
					throw new IOException("invalid packet length: " + size);
				}
				buffer = new byte[size];
				ByteArrayBuffer bab = new ByteArrayBuffer(size);
				int have = 0;
				// The body is gathered until size bytes have been counted; if the stream ends
				// first, the result is null.
				while ((len = reader.read(buffer, have, size)) >= 0) {
					have += len;
					size -= len;
					if (size <= 0) {
						bab.append(buffer, 0, buffer.length);
						byte[] getBytes = new byte[size];
						packet.setBody(bab.toByteArray());
						return packet;
					}
				}
				Log.e(TAG, "receive packet is null");
				return null;
			}
		}
		// 当len<=0时候 代表数据包有误。
		Log.e(TAG, "receive packet is null");
		return null;
	}

	// 初始化
	public void init() {
		// Copies the stream that is current at call time, so a new connection needs a new init.
		reader = connection.mReader;
		readerThread = new Thread() {
			public void run() {
				try {
					parsePackets(this);
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}
		};
		readerThread.setDaemon(true);
	}

	// 断开连接
	public void shutdown() {
		done = true;
	}

	// 启动读取线程
	public synchronized void startup() {
		readerThread.start();
	}
}
