/*
 * Shows a guide screen whose WebView, with JavaScript and wide viewports enabled, loads a bundled
 * HTML page from the app's assets when the play button is tapped. It also holds a SoundPool setup
 * whose load-complete callback calls playSound, which plays a sound at the music stream's current
 * volume.
 */
package com.evtenor.jnxq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evtenor.BaseActivity;
import com.evtenor.jnxq.R;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class GuideActivity extends BaseActivity{
	private WebView mWebView;
	private Button mBtnPlay;

	private String TAG = this.getClass().getSimpleName();
	SoundPool soundPool;//声明一个SoundPool
	HashMap<Integer, Integer> soundPoolMap;//声明一个HashMap来存放资原ＩＤ 
	boolean SOUND_PLAY = false;
	//初始化音乐
	public void initSounds() {
		// Allows up to four sounds at once on the music stream; the third argument is SoundPool's
		// sample-rate quality setting.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		//实现SoundPool的OnLoadCompleteListener实现类并且覆盖onLoadComplete方法，完成音效的装载。 
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool sp, int soundId,
							int status) {
						// SoundPool reports a status of 0 for a successful load, so any other
						// value is logged as a failure.
						if (status != 0) {//如果有声音无法加载，返回一个log信息。 
							Log.e("SOUND LOAD", " Sound ID: " + soundId + " Failed to load.");
						} else {
							Log.i("SOUND LOAD", " Sound ID: " + soundId + " loaded.");
							playSound(1, 5);//播放声音，默认播放资源1
						}
					}
				});

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		mWebView = (WebView) findViewById(R.id.guide_webView);
		//Web视图
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);//设定支持viewport
		
		mBtnPlay = (Button)findViewById(R.id.btn_play);
		
		// Nothing is loaded in onCreate, so the WebView stays blank until the first tap.
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.loadUrl("file:///android_asset/guide/index.html");  
			}
		});
	}  
	
	public void playSound(int sound, int loop) {
		//获得当前音量 
		AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Both volumes are floats, so this is a fraction from 0 to 1. For example, a current
		// volume of 6 and a maximum of 15 give 0.4.
		float volume = streamVolumeCurrent / streamVolumeMax;
		
		//参数1，音源：soundPoolMap.get(sound)
		//参数2，音量范围：0.1f-1.0f
		//参数3，音量范围：0.1f-1.0f
		//参数4，优先级别：1
		//参数5，循环次数：n(0为不循环，-1为循环)
		//参数6，播放速度：1.0f(正常)
		int id = soundPoolMap.get(sound)
				.intValue();
		// The same fraction is used for the left and right channels, at priority 1 and normal rate
		// 1f.
		soundPool.play(id, volume, volume, 1, loop, 1f);

	} 
}
