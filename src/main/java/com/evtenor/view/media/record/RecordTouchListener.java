/*
 * Turns press-and-hold on a view into voice recording. On a down event it starts
 * AudioRecorderManager, vibrates, shows a dialog and starts a thread that polls amplitude every
 * 200 ms, mapping it to one of eight mic images through volumeHandler. Moving outside the view's
 * screen bounds switches the dialog to a cancel hint. Lifting inside stops the recording and
 * delivers the clip to RecordResultCallBack; lifting outside, or a cancel event, discards it. As
 * the recorder's status listener, it halts voice playback at start and rejects clips shorter than
 * one second.
 */
package com.evtenor.view.media.record;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.AppInfoUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.T;
import com.evtenor.view.media.LinxunCoreUiHelper;

public class RecordTouchListener implements android.view.View.OnTouchListener, AudioRecorderManager.AudioRecorderStatusListener {

    /**
     * Rebuilt on each down by getDialog, which also fills the view fields below that ACTION_MOVE
     * and volumeHandler use.
     */
    private Dialog recordDialog = null;       // 录音弹出框
    private ObtainDecibelThread recordThread; // 音量检测线程
    private RecordResultCallBack resultCallBack;
    private OnRecordCallback recordCallBack;
    private AudioRecorderManager mAudioRecorderManager;

    private View ivRecordingView;
    private Context context;

    //录音图片
    private static int[] res = {R.drawable.record_animate_01, R.drawable.record_animate_02, R.drawable.record_animate_03, R.drawable.record_animate_04,
            R.drawable.record_animate_05, R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08};

    private ImageView mImageRecord;
    private ImageView mImageCancle;
    private LinearLayout mLinRecord;
    private TextView mTextRemind;


    /**
     * 构造器
     *
     * @param resultCallBack
     */
    public RecordTouchListener(Context context, View view, OnRecordCallback recordCallBack, RecordResultCallBack resultCallBack) {
        this.context = context;
        this.recordCallBack = recordCallBack;
        this.resultCallBack = resultCallBack;
        this.ivRecordingView = view;
        mAudioRecorderManager = new AudioRecorderManager(this);
    }

    /**
     * Dialog隐藏
     */
    private void dismissDialog() {
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
    }

    /**
     * 弹出Dialog
     */
    private Dialog getDialog() {
        Dialog recordDialog = new Dialog(context, R.style.like_toast_dialog_style);
        View v = LayoutInflater.from(context).inflate(R.layout.record_dialog, null);
        mImageRecord = (ImageView) v.findViewById(R.id.record_img_mic);
        mImageCancle = (ImageView) v.findViewById(R.id.record_img_cancle);
        mLinRecord = (LinearLayout) v.findViewById(R.id.record_mic_lin);
        mTextRemind = (TextView) v.findViewById(R.id.record_tv_reminder);
        mImageRecord.setImageResource(R.drawable.record_animate_01);
        recordDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recordDialog.show();
        return recordDialog;
    }

    /**
     * 根据音量设置Dialog的录音图片
     *
     * @param decibel
     */
    private void setDialogImage(int decibel) {

        // Runs on the polling thread, and each message defers the image change to the Handler's
        // thread. For example, 4000 sends 2, which shows record_animate_03. The exact values 800,
        // 3200, 5000, 7000, 10000, 17000 and 24000 match no branch and leave the image unchanged.
        if (decibel < 800) {
            volumeHandler.sendEmptyMessage(0);
        } else if (decibel > 800.0 && decibel < 3200) {
            volumeHandler.sendEmptyMessage(1);
        } else if (decibel > 3200.0 && decibel < 5000) {
            volumeHandler.sendEmptyMessage(2);
        } else if (decibel > 5000.0 && decibel < 7000) {
            volumeHandler.sendEmptyMessage(3);
        } else if (decibel > 7000.0 && decibel < 10000.0) {
            volumeHandler.sendEmptyMessage(4);
        } else if (decibel > 10000.0 && decibel < 17000.0) {
            volumeHandler.sendEmptyMessage(5);
        } else if (decibel > 17000.0 && decibel < 24000.0) {
            volumeHandler.sendEmptyMessage(6);
        } else if (decibel > 24000.0) {
            volumeHandler.sendEmptyMessage(7);
        }
    }

    //音量检测线程
    private class ObtainDecibelThread extends Thread {

        /**
         * Volatile, so an exit() called from the touch thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after sleeping, so a thread told to exit during its sleep quits
                // without reading the amplitude.
                if (running) {
                    int amp = mAudioRecorderManager.getMaxAmplitude();
                    // Zero means no recorder or a failed read; skipping it keeps the current
                    // image.
                    if (amp != 0)
                        setDialogImage(amp);
                } else
                    break;
            }
        }
    }

    // 录音动画
    Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the 0–7 index from setDialogImage into res.
            mImageRecord.setImageResource(res[msg.what]);
        }
    };

    /**
     * Uses on-screen coordinates to match getRawX/getRawY, with inclusive edges: a view at left
     * 100 and width 200 accepts x from 100 to 300.
     */
    public boolean isclude(int x, int y) {

        int[] location = new int[2];
        ivRecordingView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + ivRecordingView.getWidth();
        int bottom = top + ivRecordingView.getHeight();
        if (x <= right && x >= left) {
            if (y <= bottom && y >= top) {
                return true;
            }
        }
        return false;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording starts first, so onStartRecord stops any playing message before the
                // dialog shows.
                mAudioRecorderManager.startRecorder();
                AppInfoUtil.vibrate(100);
                recordDialog = getDialog();
                recordThread = new ObtainDecibelThread();
                recordThread.start();

                break;
            case MotionEvent.ACTION_MOVE:
                if (!isclude(x, y)) {
                    // 0x3fff0000 gives a faint red background; the 0xff0000 used below has zero
                    // alpha, so the background becomes transparent.
                    mTextRemind.setText(context.getResources().getString(R.string.record_press_to_cancle_tv));
                    mTextRemind.setBackgroundColor(0x3fff0000);
                    mLinRecord.setVisibility(View.GONE);
                    mImageCancle.setVisibility(View.VISIBLE);
                    recordCallBack.onShowCancelStateChanged(true);
                } else {
                    mTextRemind.setBackgroundColor(0xff0000);
                    mImageCancle.setVisibility(View.GONE);
                    mLinRecord.setVisibility(View.VISIBLE);
                    mTextRemind.setText(context.getResources().getString(R.string.record_press_to_move_tv));
                    recordDialog.show();
                    recordCallBack.onShowCancelStateChanged(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the final finger position decides whether the clip is kept.
                if (isclude(x, y)) {
                    // After a timeout this still delivers the clip with 60 seconds, because
                    // onRecorderTimeOut delivers nothing itself; lifting outside deletes the clip
                    // instead.
                    mAudioRecorderManager.stopRecorder();
                } else {
                    mAudioRecorderManager.cancelRecorder();
                }
                dismissDialog();
                // The thread ends after its current sleep; dropping the reference lets the next
                // down start a new one.
                if (recordThread != null) {
                    recordThread.exit();
                    recordThread = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dismissDialog();
                mAudioRecorderManager.cancelRecorder();
                if (recordThread != null) {
                    recordThread.exit();
                    recordThread = null;
                }
                break;

        }

        // Returning false lets the view's own touch handling run too. Later events of the gesture
        // reach this listener only if that handling consumes the down event.
        return false;
    }

    @Override
    public void onCancelRecorder() {
        // Resets the host's cancel indicator after a discard.
        recordCallBack.onShowCancelStateChanged(false);
    }

    @Override
    public void onRecording(long currentAudioTime) {
        Log.e("secondTime", currentAudioTime + "");
    }

    @Override
    public void onRecorderTimeOut(String audioPath, long currentAudioTime) {
        AppInfoUtil.vibrate(100);
        T.showShort(context, "最长录音60秒");
    }

    @Override
    public void onStartRecord() {
        // Before recording, the sensor is disabled and playback is stopped; stopRecord also runs
        // the playback finish listener, which resets the playing icon.
        if (LinxunCoreUiHelper.getmProximitySensorManager() != null) {
            LinxunCoreUiHelper.getmProximitySensorManager().disable(true);
        }
        LinxunCoreUiHelper.stopRecord();
        GlobalVar.canRecordPlay = false;
    }

    @Override
    public void onStopRecorder(String audioPath, long currentAudioTime) {
        Log.e("secondTime", currentAudioTime + "");

        // The count comes from one-second ticks, so lifting before the first tick gives 0. The
        // clip is then rejected without being delivered, and its file is not deleted here.
        if (currentAudioTime < 1) {
            T.showShort(context, "录音时间太短！");
        } else {
            resultCallBack.recordResult(audioPath, currentAudioTime);
        }

    }

}
