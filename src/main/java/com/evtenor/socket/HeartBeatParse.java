/*
 * Runs the client heartbeat with two daemon threads that share the flags of a single instance.
 * Connection events drive it: event 2 starts both threads, event 3 stops them, event 5 marks that
 * an ordinary packet was sent, and a heartbeat reply, event 268, resets the missed-reply counters.
 * One thread sends a ping every interval unless a packet send paused it. The other counts seconds
 * while a ping is unanswered, resends the ping after two 15-second windows, and dispatches event 4
 * after a third. Pings leave as PacketEvent dispatches with command 267.
 */
package com.evtenor.socket;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;

/**
 * Description : 心跳解析
 */
public class HeartBeatParse implements EventUpdateListener {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Created lazily by getInstance; the event subscriptions exist only after the first call, so
     * events sent before that are not seen.
     */
    private static HeartBeatParse instance;
    private Thread keepAliveThread;
    //  心跳包时间间隔
    private final int keepAliveInterval = 30000;
    // 是否暂停心跳
    private boolean isPauseHeartBeat;
    /**
     * Shared stop flag read by both task loops; set by event 3 and cleared by
     * startKeepAliveProcess.
     */
    private boolean isStop;

    private Thread nextPingThread;
    // 无心跳计时
    private int nextPing;
    /**
     * Escalation stage of NextPingTask: isSecond means one extra ping was sent, isThird means a
     * second one was sent and the next silent window dispatches event 4.
     */
    private boolean isSecond, isThird;
    /**
     * True while no ping is waiting for a reply; sendHeadBeat clears it and a parsed reply sets it
     * again, so the second counter only runs between the two.
     */
    private boolean isTimerStop = true;

    private HeartBeatParse() {
        EventCenter.addEventUpdateListener((short) 2, this);
        EventCenter.addEventUpdateListener((short) 3, this);
        EventCenter.addEventUpdateListener((short) 268, this);
        // 发送数据包时暂停心跳事件
        EventCenter.addEventUpdateListener((short) 5, this);
    }

    public static HeartBeatParse getInstance() {
        if (instance == null) {
            instance = new HeartBeatParse();
        }
        return instance;
    }

    /**
     * 心跳
     */
    private void initKeepAliveTask() {

        KeepAliveTask task = new KeepAliveTask();
        keepAliveThread = new Thread(task);
        task.setThread(keepAliveThread);
        keepAliveThread.setDaemon(true);
        keepAliveThread.start();

    }

    /**
     * 无心跳
     */
    private void initNextPingTask() {
        NextPingTask nextPingTask = new NextPingTask();
        nextPingThread = new Thread(nextPingTask);
        nextPingTask.setThread(nextPingThread);
        nextPingThread.setDaemon(true);
        nextPingThread.start();

    }

    /**
     * Each call replaces both thread fields, so threads left from an earlier start fail their
     * identity check and leave their loops after the current sleep.
     */
    void startKeepAliveProcess() {
        // 开启了发送心跳的任务
        isStop = false;

        nextPing = 0;

        // 发送心跳包和重连的定时任务
        initKeepAliveTask();
        initNextPingTask();
    }

    @Override
    public void update(Event event) {

        int code = event.getId();
        switch (code) {
            case 2:
                startKeepAliveProcess();
                break;
            case 3:
                isStop = true;
                break;
            case 268:
                parseHeartBeat(event);
                break;
            case 5:
                isPauseHeartBeat = true;
                break;
        }
    }

    /**
     * 解析心跳包
     */
    private void parseHeartBeat(Event event) {
        // socket发送心跳成功后重置时间及标志位
        try {
            // The parsed result is discarded; parsing only validates the body. If it throws, the
            // counters are not reset and the escalation continues.
            HfProtocol.HeartbeatRes.parseFrom(((PacketEvent) event).
                    getPacket().getBody());
            nextPing = 0;
            isSecond = false;
            isThird = false;
            isTimerStop = true;
            Log.e(TAG, "解析心跳" + event.getId() + "//" + isPauseHeartBeat);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 心跳
     */
    private class KeepAliveTask implements Runnable {

        private Thread thread;

        public void run() {
            // The loop exits when stopped or when a newer start has replaced keepAliveThread.
            while (!isStop && keepAliveThread == thread) {
                // 开启了发送心跳的任务
                // 先判断是否暂停了发送心跳,暂停一个时间间隔不再发送
                if (!isPauseHeartBeat) {
                    try {
                        // 每隔一段时间发送一个心跳
                        Thread.sleep(keepAliveInterval);
                        sendHeadBeat();
                        Log.e(TAG, "发送正常心跳");

                    } catch (InterruptedException e) {
                        // ignore
                    }
                } else {
                    // A packet send paused the heartbeat, so this interval passes without a ping
                    // and the pause flag is then cleared.
                    try {
                        Thread.sleep(keepAliveInterval);
                        isPauseHeartBeat = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        protected void setThread(Thread thread) {
            this.thread = thread;
        }
    }


    /**
     * 无心跳检查
     */
    private class NextPingTask implements Runnable {

        private Thread thread;

        public void run() {
            // Each tick is one second. Example: after a ping with no reply, 15 ticks send a second
            // ping (isSecond), 15 more send a third (isThird), and 15 more dispatch event 4. That
            // is about 45 seconds in all.
            while (!isStop && nextPingThread == thread) {
                try {
                    if (!isTimerStop) {
                        Thread.sleep(1000);
                        nextPing++;
                        if (nextPing >= 15) {
                            // 满额30秒,重连
                            if (isThird) {
                                try {
                                    nextPing = 0;
                                    isSecond = false;
                                    isThird = false;
                                    Log.e(TAG, "30秒无心跳，进行重连");
                                    EventCenter.dispatch(new Event((short) 4));
                                    // Leaves the loop, so this checker thread ends after asking
                                    // for the reconnect; a later event 2 starts a new one.
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 30秒内无心跳
                            if (isSecond && !isThird) {
                                //发送10秒心跳
                                isThird = true;
                                sendHeadBeat();
                                Log.e(TAG, "发送10秒心跳");
                                nextPing = 0;

                            }
                            // 15秒一次检查
                            if (!isSecond) {
                                // 15秒内无心跳
                                // 发送15秒心跳
                                isSecond = true;
                                sendHeadBeat();
                                Log.e(TAG, "发送15秒心跳");
                                nextPing = 0;
                            }
                        }
                    } else {
                        // While no ping is outstanding, the counter is held at zero, so counting
                        // always starts from a fresh ping.
                        Thread.sleep(1000);
                        nextPing = 0;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void setThread(Thread thread) {
            this.thread = thread;
        }
    }

    private void sendHeadBeat() {
        // Starts the missed-reply timer before dispatching, so the reply handler can stop it
        // again.
        isTimerStop = false;
        EventCenter.dispatch(new PacketEvent(new Ping((short) 267)));
    }

}
