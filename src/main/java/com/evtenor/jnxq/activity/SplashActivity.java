/*
 * Shows a launch screen for SPLASH_DELAY while preparing the app: app listeners, the image loader,
 * cached resource URLs, the stored user with contacts, and the background service. Order matters
 * here: listeners are registered before the service starts, and the user is loaded before
 * contacts. When the delay ends, mRouteRunnable opens the home page or area selection and pops the
 * splash, and onDestroy cancels it if the splash goes away first.
 */
package com.evtenor.jnxq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evtenor.BaseActivity;
import com.evtenor.HfService;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.event.parse.SendUnSendMsgs;
import com.evtenor.jnxq.R;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.UpdateResourceParse;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 启动页
 * 
 * 启动后台服务(socket连接)，初始化全局监听、图片加载器、资源地址；
 * 已登录进入主页，未登录进入地区选择
 */
public class SplashActivity extends BaseActivity {
	/**
	 * 启动页停留时间
	 */
	private static final long SPLASH_DELAY = 1000;

	private Handler mHandler = new Handler();

	/**
	 * Login state is read again when the delay ends, so a setLogin(false) in onCreate sends the
	 * user to area selection.
	 */
	private Runnable mRouteRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent;
			// 已保存登录信息直接进入主页，否则从选择地区开始
			if (MyUserUtil.isLogin(SplashActivity.this)) {
				intent = new Intent(SplashActivity.this, HomePageActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, AreaSelectActivity.class);
			}
			startActivity(intent);
			CommonActivityManager.getActivityManager().popActivity(SplashActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);

		// 登录(271)、地区列表(225)、被踢下线(281)的监听要在socket连上之前注册
		HfReqAndResRigiter.registerAppListener(getApplicationContext());
		// 图片加载器
		if (!ImageLoader.getInstance().isInited()) {
			HFUtil.initImageLoader();
		}
		// 本地缓存的资源URL
		UpdateResourceParse.getInstance(getApplicationContext()).initNativeUrl();

		if (MyUserUtil.isLogin(this)) {
			// 先把登录用户读到内存(用户id决定用户数据库的名字)，再读联系人缓存
			try {
				MyUserUtil.getLoginUser(this);
				GlobalVar.loadContactsToCache();
				// 未发出的消息要等连上服务器、自动登录成功后再补发
				EventCenter.addEventUpdateListener((short) 60, new UnSendMsgsListener(getApplicationContext()));
			} catch (NullPointerException e) {
				// 本地没有登录用户的记录，重新登录
				e.printStackTrace();
				// Clearing the flag means the route check at the end of the delay opens area
				// selection instead of the home page.
				MyUserUtil.setLogin(this, false);
			}
		}

		// 后台服务：socket连接及守护进程
		Intent service = new Intent(this, HfService.class);
		service.putExtra("pid", android.os.Process.myPid());
		startService(service);

		mHandler.postDelayed(mRouteRunnable, SPLASH_DELAY);
	}

	/**
	 * 重启app后自动登录成功(事件60)时，补发上次没有发出去的消息，每个进程只补发一次
	 */
	private static class UnSendMsgsListener implements EventUpdateListener {
		/**
		 * Static, so the resend happens once per process even though a new listener is registered
		 * each time the splash is created while logged in.
		 */
		private static boolean isResent = false;
		private Context mContext;

		UnSendMsgsListener(Context context) {
			mContext = context;
		}

		@Override
		public void update(Event event) {
			if (event.getId() == 60 && !isResent) {
				isResent = true;
				SendUnSendMsgs.getInstance(mContext).sendUnSenderMsgs();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops routing from running after the splash has already closed, for example when back is
		// pressed within the one-second delay.
		mHandler.removeCallbacks(mRouteRunnable);
	}
}
