/*
 * Holds one MediaPlayer at a time for short clips, plus the last tapped view, position, side and
 * animation that LinxunCoreUiHelper reads to reset icons. Playback is asynchronous: playSound
 * configures a player and calls prepareAsync, and onPrepared starts it. A single
 * OnPalyFinishListener is told about completion, errors and stopSound; stopSound then releases the
 * player and sets it to null. Callers test isPlaying to choose between stopping and starting.
 */
package com.evtenor.view.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public class MediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	private static final String TAG = "MediaManager";

	/**
	 * Null before the first play and after stopSound; playSound(String) replaces it on every call.
	 */
	private MediaPlayer mMediaPlayer;
	private ImageView preImageView;
	/**
	 * -1 means no message is remembered.
	 */
	private int prePostion = -1;
    private boolean isFriend = false;
	/**
	 * True for the no-argument constructor; LinxunCoreUiHelper passes false.
	 */
	private boolean mIsPlayLoop = true;
	private AnimationDrawable preAnimationDrable;

	public ImageView getPreImageView() {
		return preImageView;
	}

	public int getPrePostion() {
		return prePostion;
	}
	/**
	 * 获得当前的播放器
	 */
	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	
	
	public boolean isFriend() {
		return isFriend;
	}

	/**
	 * 判断是否正在播放
	 */
	public boolean isPlaying() {
		// Any exception from the player is read as not playing.
		if (mMediaPlayer != null) {
			try {
				return mMediaPlayer.isPlaying();
			} catch (Exception e) {
			}
		}
		return false;
	}

	
	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.d(TAG, "onCompletion called");
		if (onFinishListener != null) {
			onFinishListener.onFinish(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError methord called" + what + "," + extra);
		if (onFinishListener != null) {
			onFinishListener.onFinish(mp);
		}
		// Returning true marks the error as handled, so the player does not also call onCompletion
		// and the listener runs once.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		// Starts as soon as asynchronous preparation ends; the caller of playSound has already
		// returned.
		mp.start();
	}

	/**
	 * 
	 * @param isPlayLoop
	 *            是否是循环播放
	 */
	public MediaManager(boolean isPlayLoop) {
		mIsPlayLoop = isPlayLoop;
	}

	public MediaManager() {
	}

	/**
	 * Acts only when no player is held; while one exists, even a finished one, the call is
	 * ignored. Failures are only printed.
	 */
	public void playSound(int resId, Context ctx) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			AssetFileDescriptor fileDescriptor = null;
			try {
				fileDescriptor = ctx.getApplicationContext().getResources()
						.openRawResourceFd(resId);
				if (fileDescriptor != null) {
					Log.d(TAG, "AssetFileDescriptor is not null");
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setDataSource(fileDescriptor
							.getFileDescriptor(), fileDescriptor
							.getStartOffset(), fileDescriptor.getLength());
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setLooping(mIsPlayLoop);
					mMediaPlayer.prepareAsync();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放音频文比如filePath = "/sdcard/messages_received_1.mp3"
	 * 
	 * @param filePath
	 */
	public boolean playSound(String filePath, Context ctx) {
		// Returns true once prepareAsync is queued; a later playback failure does not change it.
		// An empty or null path returns false and leaves an unconfigured new player in
		// mMediaPlayer, so isPlaying stays false.
		boolean isPlaying=false;
		// Any previous player (e.g. one that finished playing) is released before a fresh one is
		// created.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();

		try {
			if (!TextUtils.isEmpty(filePath)) {
				Log.d(TAG, "AssetFileDescriptor is not null");
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(filePath);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setLooping(mIsPlayLoop);
				mMediaPlayer.prepareAsync();
				isPlaying=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPlaying;
	}

	/**
	 * 停止播放
	 */
	public void stopSound() {
		// The animation is rewound to frame 0, and the listener runs before release so it gets a
		// still-valid player. With no player, nothing but the null assignment happens and the
		// listener is not called.
		if (mMediaPlayer != null) {
			if (preAnimationDrable != null) {
				preAnimationDrable.stop();
				preAnimationDrable.selectDrawable(0);
			}
			if (onFinishListener != null) {
				onFinishListener.onFinish(mMediaPlayer);
			}
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}

	public interface OnPalyFinishListener {
		public void onFinish(MediaPlayer mp);
	}

	/**
	 * Only one listener is held; the setter replaces it.
	 */
	private OnPalyFinishListener onFinishListener;

	public void setOnPalyFinishListener(
			OnPalyFinishListener onPalyFinishListener) {
		this.onFinishListener = onPalyFinishListener;
	}

	public void setPreAnimationDrawble(AnimationDrawable preanimationdrawble) {
		this.preAnimationDrable = preanimationdrawble;
	}

	public void setPlayLoop(boolean isPlayLoop) {
		this.mIsPlayLoop = isPlayLoop;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setPrePostion(int prePostion) {
		this.prePostion = prePostion;
	}

	public void setPreImageView(ImageView preImageView) {
		this.preImageView = preImageView;
	}
}
