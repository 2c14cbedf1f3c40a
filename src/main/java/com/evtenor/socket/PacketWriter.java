/*
 * Queues outgoing packets and writes them to the connection's output stream on one daemon thread.
 * sendPacket puts a packet on the queue and wakes the writer. The writer waits on the queue's
 * monitor while the queue is empty. Before writing any command other than 202 or 267, it
 * dispatches event 5. On shutdown, the writer flushes any packets still queued and closes the
 * stream.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;

import java.io.BufferedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
@描述 写消息类
 */
public class PacketWriter {
    private BufferedOutputStream writer;

    private final BlockingQueue<Packet> queue;
    private SocketConnection connection;
    private boolean done;
    private Thread writerThread;
    private final String TAG=this.getClass().getSimpleName();

    PacketWriter(SocketConnection connection) {
        this.connection = connection;
        this.queue = new LinkedBlockingQueue<>();
    }

    /**
     * Returns null only when done is set. Emptiness is checked again under the queue lock, and
     * sendPacket notifies under the same lock after put, so a packet added between poll and wait
     * is not missed.
     */
    private Packet nextPacket() throws InterruptedException {
        Packet packet = null;
        while (!this.done) {
            packet = (Packet) this.queue.poll();
            if (packet != null) {
                break;
            }
            synchronized (this.queue) {
                if (this.queue.isEmpty() && !this.done) {
                    this.queue.wait();
                }

            }
        }
        return packet;
    }


    private void writePackets(Thread thread)  {

        try {
            while (!this.done && this.writerThread == thread) {
                Packet packet = nextPacket();
                if (packet != null) {
                    synchronized (this.writer) {
                        // Ping packets do not pause the heartbeat
                        if (packet.getCmd()!=202&&
                                packet.getCmd()!=267){
                            Log.e(TAG,packet.getCmd()+"cmdId");

                            // Event 5 tells the heartbeat to skip its next ping, since ordinary
                            // traffic is being sent.
                            EventCenter.dispatch(new Event((short) 5));
                        }
                        this.writer.write(packet.toByteArray());
                        this.writer.flush();
                    }
                }

            }
            // After shutdown, packets queued before done was set are still written before the
            // stream is closed.
            synchronized (this.writer) {
                while (!this.queue.isEmpty()) {
                    Packet packet = (Packet) this.queue.remove();
                    this.writer.write(packet.toByteArray());
                }
                this.writer.flush();
            }
            //清除缓存
            this.queue.clear();
            this.writer.close();

        }catch (Exception e){
            e.printStackTrace();

            // A write or serialization failure stops the writer, so later sendPacket calls are
            // ignored.
            if (!this.done) {
                this.done=true;
            }
        }

    }

    /**
     * Takes the stream from connection.mWriter, so that field must be set before this call.
     * startup must follow.
     */
    public void init() {
        this.writer=connection.mWriter;
        this.done = false;
        this.writerThread = new Thread() {
            public void run() {
                PacketWriter.this.writePackets(this);
            }
        };
        this.writerThread.setDaemon(true);
    }

    protected void sendPacket(Packet packet) {
        // Once done is set, packets are dropped without any report.
        if (!done) {
            try {
                queue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            synchronized (queue) {
                queue.notifyAll();
            }
        }

    }

    /**
     * Wakes a writer that is waiting, so it sees done, drains the queue and closes the stream.
     */
    public void shutdown() {
        this.done = true;
        synchronized (this.queue) {
            this.queue.notifyAll();
        }
    }

    public void startup() {
        this.writerThread.start();
    }
}
