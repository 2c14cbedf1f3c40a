/*
 * Base activity that adds logging, resource, screen-size and toast helpers, and hooks the
 * lifecycle into app-wide state. onCreate pushes each activity onto the CommonActivityManager
 * stack and onDestroy pops it again. onResume clears shown notifications for a logged-in user.
 * onSaveInstanceState can close the whole app once it has left the foreground.
 */
package com.evtenor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.evtenor.dao.ChatManager;
import com.evtenor.jnxq.activity.ChatActivity;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;

/**
 * Activity的基类
 *
 */
public class BaseActivity extends FragmentActivity{
	/**
	 * log日志
	 */
	public void LogE(Context context,String content){
		// The tag is the simple class name of the given context, which need not be this activity.
		Log.e(getTag(context),content);
	}
	
	public String getResString(int stringId){
		return getResources().getString(stringId);
	}
	
	public int getScreenHeight(){
		// The metrics are filled from the default display, so the height is in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}
	
	public int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	
	public String getTag(Context context){
		return context.getClass().getSimpleName();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入至堆栈
		CommonActivityManager.getActivityManager().pushActivity(this);
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a ChatActivity whose static mFromWhere equals IS_FROM_NOTIFY skips popActivity.
		// Every other activity is popped, which balances the push in onCreate.
		if(! (getClass() == ChatActivity.class && ChatActivity.mFromWhere == HfNotificationManager.IS_FROM_NOTIFY) ){
			//从堆栈中移除
			CommonActivityManager.getActivityManager().popActivity(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (MyUserUtil.isLogin(this)) {
			// 取消通知显示,只是隐藏,还可以查看到
			if (HfNotificationManager.getInstance().getNotificationManager() != null) {
				HfNotificationManager.getInstance()
						.getNotificationManager().cancelAll();
				ChatManager.getInstance(BaseActivity.this).getChatDao().resetNotifyCount();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The reconnection flag is cleared on every save. exitApp runs only when the app is no
		// longer in the foreground and isCanExit allows it.
		MyUserUtil.setNeedReconnection(false);
		if(!HFUtil.isAppOnForeground()){
			if (MyUserUtil.isCanExit()) {
				Log.e("BaseActivity", "程序进入后台了, 调用的是onSaveInstanceState,isCanExit====" + MyUserUtil.isCanExit());
				CommonActivityManager.getActivityManager().exitApp();
			}
		}
	}
	
	public void showShrot(String info){
		// String concatenation turns a null info into the text "null" rather than throwing.
		Toast.makeText(this, ""+info, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int info){
		// getText returns a CharSequence, and the concatenation converts it to a String.
		Toast.makeText(this, ""+getResources().getText(info), Toast.LENGTH_SHORT).show();
	}
	
	
}
