/*
 * Records microphone audio into an AMR-NB file and counts whole seconds with a one-second tick
 * scheduled through HFApplication. Each tick adds one and reports onRecording. At MAX_AUDIO_TIME
 * the recorder is released and onRecorderTimeOut is reported; otherwise the next tick is queued.
 * stopRecorder and cancelRecorder both release first, which removes the pending tick, then report
 * the path or delete the file. The recorder is rebuilt by initRecorder on the next start after a
 * release.
 */
package com.evtenor.view.media.record;

import android.media.MediaRecorder;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.utils.IOUtils;

public class AudioRecorderManager implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener{
	private static long MAX_AUDIO_TIME = 60;	//语音最大时间,单位是s
	private String mAudioPath = "";
	/**
	 * Counted only by ticks, so releasing before the first tick leaves 0.
	 */
	private long mCurrrentAudioTime = 0;
	private AudioRecorderStatusListener mRecordStatusListener;

	private MediaRecorder mMediaRecorder;
	
	public AudioRecorderManager(AudioRecorderStatusListener listener) {
		mRecordStatusListener = listener;
	}
	
	/**
	 * 初始化MediaRecorder
	 */
	private void initRecorder(){
		try {
			mMediaRecorder = new MediaRecorder();			
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			mMediaRecorder.setAudioEncodingBitRate(6000);//audioEncodingBitRate设置所录制声音的编码比特率
			mMediaRecorder.setAudioSamplingRate(8000);//设置用于录制的音频的采样率
			
			// This path is the one later reported to the listener or deleted on cancel.
			mAudioPath = IOUtils.getAudioRecordFilePath();
			mMediaRecorder.setOutputFile(mAudioPath);
			mCurrrentAudioTime = 0;
		} catch (RuntimeException exception) {  
	          Log.e("AudioRecorderManager","木有权限啊。。。。。。。。。。。。。。。");  
			// No clip is recorded, so the last clip's path and seconds are not reported again.
			mAudioPath = "";
			mCurrrentAudioTime = 0;
        }
	}
	
	private void startTimer(){
		HFApplication.getInstance().runOnUiThreadDelay(mRecorderTimer, 1000);
	}
	
	public int getMaxAmplitude(){
		try {
			// Returns 0 when no recorder exists or the read throws.
			return mMediaRecorder!=null?mMediaRecorder.getMaxAmplitude():0;
		} catch (Exception e) {
		}
		return 0;
	}
	
	private Runnable mRecorderTimer = new Runnable() {
		
		@Override
		public void run() {
			mCurrrentAudioTime++;
			// With no listener the tick is not queued again, so the count stops at 1.
			if(null!= mRecordStatusListener){
				// The 60th tick, about 60 s in, releases the recorder and reports 60 twice: first
				// via onRecording, then via the timeout.
				if(mCurrrentAudioTime == MAX_AUDIO_TIME){
					releaseRecorder();
					mRecordStatusListener.onRecording(mCurrrentAudioTime);
					mRecordStatusListener.onRecorderTimeOut(mAudioPath,mCurrrentAudioTime);
				}else{
					mRecordStatusListener.onRecording(mCurrrentAudioTime);
					startTimer();
				}
			}
		}
	};
	
	public void startRecorder(){
		if(null!= mRecordStatusListener){
			mRecordStatusListener.onStartRecord();
		}
		if(mMediaRecorder==null){
			initRecorder();
		}
		try {
			// The first tick fires about one second after this call.
			startTimer();
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mMediaRecorder.setOnErrorListener(AudioRecorderManager.this);
			mMediaRecorder.setOnInfoListener(AudioRecorderManager.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This still reports after a timeout release, because the path and count keep the timed-out
	 * clip's values.
	 */
	public void stopRecorder(){
		releaseRecorder();
		if(null!= mRecordStatusListener){
			mRecordStatusListener.onStopRecorder(mAudioPath,mCurrrentAudioTime);
		}
	}
	
	public void cancelRecorder(){
		releaseRecorder();
		IOUtils.deleteFile(mAudioPath);
		if(null!= mRecordStatusListener){
			mRecordStatusListener.onCancelRecorder();
		}
	}

	/**
	 * 释放
	 */
	public void releaseRecorder() {
		// Removing the pending tick first guarantees no tick runs after release.
		HFApplication.getInstance().removeOnUiThreadRunable(mRecorderTimer);
		if(mMediaRecorder!=null){
			try{
				// stop can throw, for instance when called right after start; the catch still
				// releases, so the field ends null either way.
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}catch(Exception exception){
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}
	/**
	 * 录音状态回调
	 *
	 */
	public interface AudioRecorderStatusListener{
		void onStartRecord();
		void onRecording(long currentAudioTime);
		void onStopRecorder(String audioPath,long currentAudioTime);
		void onCancelRecorder();
		void onRecorderTimeOut(String audioPath,long currentAudioTime);
	}

	@Override
	public void onInfo(MediaRecorder recorder, int what, int extra) {
		
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}
	
}
