/*
 * Plays a five-step animated intro. In each step, an image fades in, its title slides in, and then
 * both fade out. Each step starts the next from an animation-end listener, and a background track
 * starts with the first fade. judgeIntent runs before the layout is set and decides whether to go
 * straight to SplashActivity, using a config flag and a first-run preference. After the fifth
 * step, a final background and an enter image appear, and tapping enter opens SplashActivity. When
 * the screen is opened from the about page, it closes itself at the end instead of showing the
 * enter image.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtenor.BaseActivity;
import com.evtenor.jnxq.R;
import com.evtenor.model.HFConfig;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.media.MediaManager;

public class GuideAnimationActivity extends BaseActivity {
	private Activity mContex = this;
	private ImageView mImgEnter,mImglastBg;

	private Animation alphaAnimation = null;  
	private Animation alphaAnimationGone = null;
	private Animation translateAnimation = null;
  
	/**
	 * Image and title drawables are parallel arrays of five, matching the literal 5 checked in
	 * imageVisiable and textVisiable.
	 */
	int[] ivs = new int[]{R.drawable.guidance1,R.drawable.guidance2,R.drawable.guidance3,R.drawable.guidance4,R.drawable.guidance5};
	int[] ivts = new int[]{R.drawable.guidance_title1,R.drawable.guidance_title2,R.drawable.guidance_title3,R.drawable.guidance_title4,R.drawable.guidance_title5};
	private ImageView iv_i,iv_t;  
	private FrameLayout fl;
	/**
	 * imageNum and textNum each advance once per step, so they stay equal and select matching
	 * entries of ivs and ivts.
	 */
	int imageNum = 0;
	int textNum = 0;
	private MediaManager mMediaManager = new MediaManager();
	/**
	 * Set once the background track starts, so later fade-ins do not start it again, and cleared
	 * by stopMedia.
	 */
	boolean isPlay = false;
	boolean isFromAbout = false;
	/**
	 * Intent extra key read in judgeIntent.
	 */
	public static String ISFROMABOUT = "isFromAbout";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		judgeIntent();
		setContentView(R.layout.activity_anima_guidance);  
		iv_i = (ImageView) findViewById(R.id.iv_i);  
		iv_t = (ImageView) findViewById(R.id.iv_t);  
		mImglastBg = (ImageView) findViewById(R.id.guide_last_img_bg);  
		mImgEnter = (ImageView) findViewById(R.id.guide_last_img_enter);
		fl = (FrameLayout) findViewById(R.id.fl);
		// Starts the chain: image fade-in, then title slide-in, then fade-out of both, then the
		// next image.
		imageVisiable();
		mImgEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContex,SplashActivity.class);
				mContex.startActivity(intent);
				CommonActivityManager.getActivityManager().popActivity(mContex);
			}
		});
	}  
	private void judgeIntent(){
		HFConfig mConfig = HFUtil.initConfig();
		Log.e(getClass().getSimpleName(),mConfig.getSkipGuide()+"");
		// Defaults to true when the preference was never stored, so a fresh install counts as the
		// first run.
		boolean isFirst = (Boolean)SpUtilsPublic.get(this,"guideIsFirst", true);
		boolean isShow;
		// A skipGuide value of the string "true" hides the guide even on a first run.
		if(mConfig.getSkipGuide().equals("true")){
			isShow = false;
		}else{
			isShow = isFirst;
		}
		isFromAbout = getIntent().getBooleanExtra(ISFROMABOUT, false);
		// When the guide is not to be shown, the screen only stays if the about flag is set.
		// Otherwise it opens SplashActivity and pops itself.
		if(!isShow){
			if(!isFromAbout){
				startActivity(new Intent(this,SplashActivity.class));
				CommonActivityManager.getActivityManager().popActivity(this);
			}
		}else{
			// On a first showing the about flag is forced off, so the sequence ends with the enter
			// image rather than closing the screen. The preference is then cleared so later
			// launches skip the guide.
			isFromAbout = false;
			SpUtilsPublic.put(this,"guideIsFirst", false);
		}
	}
	private void imageVisiable(){
		if(imageNum < 5){
			alphaAnimation = AnimationUtils.loadAnimation(GuideAnimationActivity.this,  
					R.anim.guide_alpha_anim);
			
			iv_i.setImageResource(ivs[imageNum]);  
			iv_i.setAnimation(alphaAnimation);
			iv_t.setVisibility(View.INVISIBLE);
			animationListener(alphaAnimation);
			imageNum++;
		}else{
			iv_t.setVisibility(View.GONE);
			iv_i.setVisibility(View.GONE);
			fl.setBackgroundResource(R.drawable.guide_enter);
			alphaAnimation = AnimationUtils.loadAnimation(GuideAnimationActivity.this,  
					R.anim.guide_alpha_anim);
			fl.setAnimation(alphaAnimation);
			
			animationListener(alphaAnimation);
		}
	}

	private void imageGone(){
		alphaAnimationGone = AnimationUtils.loadAnimation(GuideAnimationActivity.this,  
				R.anim.guide_alpha_anim_gone);
		
		// One fade-out animation is shared by both views, and its single listener advances to the
		// next image once.
		iv_i.setAnimation(alphaAnimationGone);
		iv_t.setAnimation(alphaAnimationGone);
		animationGoneListener(alphaAnimationGone);
	}
	private void textVisiable(){
		if(textNum < 5){
			translateAnimation =AnimationUtils.loadAnimation(GuideAnimationActivity.this,  
					R.anim.guide_translate_anim);
			iv_t.setVisibility(View.VISIBLE);
			iv_t.setImageResource(ivts[textNum]);  
			iv_t.setAnimation(translateAnimation);
			animationTextVisiableListener(translateAnimation);
			textNum++;
		}else{
			// Last step: slides in the closing image, and its end runs the finishing listener.
			mImglastBg.setVisibility(View.VISIBLE);
			mImglastBg.setImageResource(R.drawable.guide_entert);
			translateAnimation =AnimationUtils.loadAnimation(GuideAnimationActivity.this,  
					R.anim.guide_translate_anim);
			mImglastBg.setAnimation(translateAnimation);
			animationMediaListener(translateAnimation); 
		}
	}
	private void stopMedia(){
		if(isPlay){
			if(mMediaManager!=null){
				mMediaManager.stopSound();
			}
			isPlay = false;
		}
	}
	private void animationTextVisiableListener(Animation an){  
        an.setAnimationListener(new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationStart(Animation animation) {  
              
            }  
              
            @Override  
            public void onAnimationRepeat(Animation animation) {  
              
            }  
              
            @Override  
            public void onAnimationEnd(Animation animation) {  
                imageGone(); 
            }  
        });         
    } 
	private void animationMediaListener(Animation an){  
        an.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // The track stops once the final image has slid in. The enter image then appears,
                // or the screen pops itself when it was opened from the about page.
                stopMedia();  
                if(isFromAbout!=true){
                	mImgEnter.setVisibility(View.VISIBLE);
                }else{
                	CommonActivityManager.getActivityManager().popActivity(mContex);
                }
            }  
        });         
    }
	private void animationGoneListener(Animation an){  
        an.setAnimationListener(new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationStart(Animation animation) {  
              
            }  
              
            @Override  
            public void onAnimationRepeat(Animation animation) {  
              
            }  
              
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	imageVisiable();
            }  
        });         
    } 
	private void animationListener(Animation an){  
        an.setAnimationListener(new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationStart(Animation animation) {  
            	// Starts the background track on the first fade-in only. Later fade-ins, including
            	// the closing background fade, see isPlay already true.
            	if(isPlay!=true){
            		mMediaManager.playSound(R.raw.guide_bgm, GuideAnimationActivity.this);
            		isPlay = true;
            	}
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
  
            }  
  
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	textVisiable();
            }  
        });         
    } 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The track is stopped before the screen is popped. The method returns false for
				// every key without calling super.
				stopMedia();
				CommonActivityManager.getActivityManager().popActivity(this);
			}
			return false;
		}
}
