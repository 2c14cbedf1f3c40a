/*
 * Runs a daemon thread that pulls packets from the connection's input stream and dispatches each
 * one as a PacketEvent, followed by event 33. A packet is an 8-byte header followed by a body of
 * the length the header gives. End of stream or a read error ends the loop and reports the loss
 * through the connection's listener. init must run after the connection has set mReader, and
 * before startup.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.exception.SocketException;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class PacketReader {
    private BufferedInputStream reader;
    private SocketConnection connection;
    private boolean done;
    private Thread readerThread;
    private final String TAG=this.getClass().getSimpleName();

    public PacketReader(SocketConnection connection) {
        this.connection = connection;
    }

    private void parsePackets(Thread thread) throws SocketException {
        // Runs until shutdown sets done or init replaces readerThread. shutdown does not interrupt
        // a read that is already blocked.
        do {
            try {
                Packet packet = readPacket(reader);
                if (packet != null) {
                    PacketEvent pe=new PacketEvent(packet);

                    Log.e(TAG,pe.getId()+"cmdId");
                    EventCenter.dispatch(pe);
                    // 接收包重置接收包时间
                    EventCenter.dispatch(new Event((short) 33));
                } else {
                    // End of stream is reported with a null exception, unlike the read error
                    // below.
                    done =true;
                    connection.mConListener.connectionClosedOnError(null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                done =true;
                //通知链接丢失
                connection.mConListener.connectionClosedOnError(e);
                break;
            }
        } while (!done && thread == this.readerThread);
    }



    /**
     * Returns null when the stream ends, even partway through a packet. A read can return fewer
     * bytes than asked for, so both loops keep reading until the full count has arrived.
     */
    private Packet readPacket(BufferedInputStream in) throws IOException {
        byte[] header = new byte[8];
        int headRead = 0;
        int headCount = 8;// 头文件长度
        int curReadCount = 0;// 本次读取的数量
        while (headCount > 0) {
            curReadCount = in.read(header, headRead, headCount);
            if (curReadCount <= 0) {
                Log.e(TAG, "receive packet is null");
                return null;
            }
            headRead += curReadCount;
            headCount -= curReadCount;
        }
        Packet ret = Packet.parseHead(header);

        short len = ret.header.len;
        // The length is a signed short with the header already subtracted, so it is negative when
        // the wire length is under 8 or above 32767.
        if (len < 0) {
            Log.e(TAG, "receive packet length is invalid");
            throw new IOException("invalid packet length: " + len);
        }
        byte[] row = new byte[len];
        int offset = 0; // 当前读取的偏移量
        int nextreadcount = len;// 本次读取的数量
        ByteArrayBuffer ba = new ByteArrayBuffer(len);
        do { // 当没有读够的话
            // With len 0 the read asks for zero bytes, returns 0, and the loop ends with an empty
            // body.
            curReadCount = in.read(row, offset, nextreadcount);
            if (curReadCount < 0) {
                Log.e(TAG, "receive packet is null");
                return null;
            }
            offset += curReadCount;
            nextreadcount -= curReadCount;
        } while (nextreadcount > 0);
        ba.append(row, 0, row.length);
        byte[] buf = new byte[nextreadcount];
        // setBody recomputes header.len as the body length plus 8.
        ret.setBody(ba.toByteArray());

        return ret;
    }

    /**
     * 初始化读线程
     */
    public void init() {
        this.reader=connection.mReader;
        // Each init builds a new thread, and the old one leaves its loop because it no longer
        // matches readerThread.
        this.readerThread = new Thread() {
            public void run() {
                try {
                    PacketReader.this.parsePackets(this);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        };
        this.readerThread.setDaemon(true);
    }


    public void shutdown() {
        this.done = true;
    }

    public synchronized void startup() {
        this.readerThread.start();
    }



}
