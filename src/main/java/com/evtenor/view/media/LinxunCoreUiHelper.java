/*
 * Static helpers for voice-message bubbles. One parses a "…|time:N" string to size a bubble view
 * by the clip's length; another toggles playback through a single shared MediaManager. Because
 * every tap goes through that one non-looping player, starting a message stops whichever one was
 * playing. The player also remembers the last tapped view, position, animation and side, so the
 * old icon can be restored. An optional proximity sensor, supplied through setSensorManager, is
 * enabled while a clip plays and disabled when it finishes. RecordTouchListener reaches the same
 * player and sensor through the static getters.
 */
package com.evtenor.view.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.ProximitySensorManager;
import com.evtenor.utils.TimeRender;

public class LinxunCoreUiHelper {

	/**
	 * Looping is off, so each clip plays once and its completion reaches the finish listener that
	 * restores the icon.
	 */
	private static MediaManager sMediaManager = new MediaManager(false);
	/**
	 * May stay null; every use checks for it, so playback still works without a sensor.
	 */
	private static ProximitySensorManager mProximitySensorManager;
	
	/**
	 * 分割字符串
	 * 
	 * @param resourceInfo
	 * @return
	 */
	public static String[] splitResourceInfo(String resourceInfo) {
		// Splits on the literal "|time:" (the pipe is escaped for the regex), so "abc|time:15"
		// gives ["abc", "15"]; null input returns null.
		if (resourceInfo != null) {
			String[] strings = resourceInfo.split("\\|time:");
			return strings;
		}
		return null;
	}

	/**
	 * 是否有效分割
	 * 
	 * @param strings
	 * @return
	 */
	public static boolean isValidSplittedResourceInfo(String[] strings) {
		// Exactly two parts are required. Input with no marker yields 1 part, a repeated marker
		// yields 3, and a trailing "|time:" with nothing after it yields 1, because split drops
		// trailing empty strings.
		return strings != null && strings.length == 2;
	}

	public static void fitRecordLength(Context context, String lengthText,
			TextView textTime, View viewRecordLength) {
		// Any null argument, or a string without exactly one marker, leaves the text and width
		// unchanged.
		if (lengthText != null && textTime != null && viewRecordLength != null) {
			String[] strings = splitResourceInfo(lengthText);
			if (isValidSplittedResourceInfo(strings)) {
				textTime.setText(strings[1]);
				long during = TimeRender.getSencond(strings[1]);
				int length = HFUtil.getScreenResolutionWidth(context);
				ViewGroup.LayoutParams params = viewRecordLength.getLayoutParams();
				// A view without layout params gets fresh wrap_content params so a width can still
				// be set.
				if (params == null) {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				// Width is a fraction of the screen width by duration tier: on a 1080-wide screen,
				// 15 gives 1080/3 = 360 and 45 gives 3*1080/4 = 810.
				if (during < 11) {// 按语音时长分档设置宽度
					params.width = 1 * length / 4;
				} else if (during < 21) {
					params.width = 1 * length / 3;
				} else if (during < 31) {
					params.width = length / 2;
				} else {
					params.width = 3 * length / 4;
				}
				viewRecordLength.setLayoutParams(params);
			}
		}
	}

	/**
	 * 播放音频文件：如果未播放，开始播放；如果正在播放，停止播放 用户点击语音时调用
	 */
	public static void playRecord(final Context context, final String localPath,
			final ImageView recordPlayView, final boolean isFriend, final int position) {
		AnimationDrawable animationDrawable_other = (AnimationDrawable) context
				.getResources().getDrawable(
						R.drawable.chat_broadcast_me);
		AnimationDrawable animationDrawable_me = (AnimationDrawable) context
				.getResources().getDrawable(
						R.drawable.chat_broadcast_friend);// 朋友播放
		final int iconId;
		// 确定了当前播放语音所使用的动画
		final AnimationDrawable temAnimation;
		if (isFriend) {// 朋友语音消息,发送者
			iconId = R.drawable.chatfrom_group_voice_playing_f3;
			temAnimation = animationDrawable_me;
		} else {// 自己语音消息,接收者
			iconId = R.drawable.chatto_voice_playing_f3;
			temAnimation = animationDrawable_other;
		}
		
		if (sMediaManager.isPlaying()) {// 正在播放
			Log.d("info", "在播放，停止播放");
			// 停止播放，重置播放状态
			sMediaManager.stopSound();
			GlobalVar.canRecordPlay = false;
			// A different message was tapped: the old one is stopped above and the new clip is
			// started.
			if (sMediaManager.getPrePostion() != position) {
				// 点击的不是正在播放动画的消息
				boolean result = sMediaManager.playSound(localPath,context);
				// 重置之前播放消息的语音图标
				ImageView preImageView = sMediaManager.getPreImageView();
				if (preImageView != null) {
					int resId;
					// The icon is chosen from the stored side of the previous message, not from
					// this tap's isFriend.
					if (sMediaManager.isFriend()) {// 如果之前显示动画的是朋友语音消息
						resId = R.drawable.chatfrom_group_voice_playing_f3;
					} else {
						resId = R.drawable.chatto_voice_playing_f3;
					}
					preImageView.setImageResource(resId);
				}
				// True only means preparation was queued; sound begins later in
				// MediaManager.onPrepared.
				if (result) {
					if (mProximitySensorManager != null) {
						mProximitySensorManager.enable();
						Log.d("info", "打开距离感应器");
					}
					recordPlayView.setImageDrawable(temAnimation);
					temAnimation.start();
					sMediaManager.setPreAnimationDrawble(temAnimation);
					sMediaManager.setPrePostion(position);
					sMediaManager.setPreImageView(recordPlayView);
					sMediaManager.setFriend(isFriend);
				} else {
					recordPlayView.setImageResource(iconId);
				}
			} else {
				// 点击的就是正在播放动画的消息
				recordPlayView.setImageResource(iconId);
				// Tapping the playing message only stops it. Clearing the remembered state sends
				// the next tap down the not-playing branch.
				sMediaManager.setPreAnimationDrawble(null);
				sMediaManager.setPrePostion(-1);
				sMediaManager.setPreImageView(null);
				sMediaManager.setFriend(false);
			}
		} else {// 未播放，开始播放
			Log.d("info", "没播放，开始播放");
			// State is stored before playSound here, so a failed start still leaves this message
			// remembered as the previous one.
			sMediaManager.setPreAnimationDrawble(temAnimation);
			sMediaManager.setPrePostion(position);
			sMediaManager.setPreImageView(recordPlayView);
			sMediaManager.setFriend(isFriend);
			// 播放语音
			boolean result = sMediaManager.playSound(localPath,context);
			Log.i("info", "result:" + result);
			if (result) {
				if (mProximitySensorManager != null) {
					Log.d("info", "播放结果result:" + result);
					Log.d("info", "没有播放：打开距离感应器");
					mProximitySensorManager.enable();
				}
				recordPlayView.setImageDrawable(temAnimation);
				temAnimation.start();
			}else{
				recordPlayView.setImageResource(iconId);
			}
		}
		// 添加播放完毕监听器，并且播放完毕后停止动画
		sMediaManager.setOnPalyFinishListener(new MediaManager.OnPalyFinishListener() {
			// This replaces any earlier listener and captures this call's animation, view and
			// icon. Whichever completion or stopSound comes next resets this message.
			@Override
			public void onFinish(MediaPlayer mp) {
				if (temAnimation != null) {
					temAnimation.stop();
					recordPlayView.setImageResource(iconId);
					if (mProximitySensorManager != null) {
						GlobalVar.canRecordPlay = false;
						mProximitySensorManager.disable(true);
						Log.d("info","关闭距离感应器");
					}
				}
			}
		});
	}
	
	/**
	 * Passing null turns off all sensor handling in playRecord and its finish listener.
	 */
	public static void setSensorManager(ProximitySensorManager manager){
		mProximitySensorManager = manager;
	}
	
	/**
	 * Through stopSound, this also runs the current finish listener, resetting the playing
	 * message's icon.
	 */
	public static void stopRecord(){
		if (sMediaManager != null) {
			sMediaManager.stopSound();
		}
	}
	
	public static MediaManager getsMediaManager(){
		return sMediaManager;
	}
	
	public static ProximitySensorManager getmProximitySensorManager(){
		return mProximitySensorManager;
	}

}
