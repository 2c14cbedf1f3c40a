/*
 * Abstract activity that builds a shared frame and places each subclass's screen inside it. The
 * frame has a title bar with left and right buttons, a right-hand text area, a side sliding layer
 * with a list, and a content container. onCreate sets hf_base_activity and binds the frame widgets
 * in findView. initSubView then inflates layoutResID() into hf_base_lin_sub, and only after that
 * are the subclass's initView and initData called, in that order. The sliding layer stays disabled
 * until initBabySlidingLayer enables it, and from then on the background overlay's visibility
 * follows the layer's state.
 */
package com.evtenor;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.evtenor.view.slidinglayer.SlidingLayer;

/**
 * 对activity的基类进行封装
 * 
 * 顶部有:左侧滑动的imgview头像、中间的tv标题、右边的button 下拉框选择class相关
 * 
 * 在这里,一个是加载布局文件用的
 * 
 */
public abstract class HFBaseActivity extends BaseActivity {
	// 标题
	private TextView tvTitle;
	// 左侧头像侧拉被滑动的按钮
	private ImageView imgLeft;
	// 右侧列表按钮
	private ImageView imgRight;

	/**
	 * The side list layer is disabled in findView and enabled only by initBabySlidingLayer.
	 */
	public SlidingLayer mSlidingLayer;
	/**
	 * Overlay behind the open layer; a click on it closes the layer.
	 */
	private RelativeLayout mRelSliding;
	private ListView mSlidingListView;

	private LinearLayout linClassName;
	private LinearLayout mLinRight;
	private LinearLayout mLinSub;
	private TextView mRightText;

	public LayoutInflater inflater;

	/**
	 * Holds this activity, assigned when the object is constructed.
	 */
	public Activity context = this;
	public View mViewTitle;

	/**
	 * Created in initSubView so that the inflated content fills the container in both directions.
	 */
	private LinearLayout.LayoutParams layoutParams = null;

	/**
	 * 初始化view
	 */
	private void findView() {
		// findView must run after setContentView. Otherwise findViewById returns null and the
		// setSlidingEnabled call below throws a NullPointerException.
		tvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		imgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		imgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		mViewTitle = findViewById(R.id.hf_base_head);
		mRightText = (TextView) findViewById(R.id.hf_base_text_right);
		mSlidingListView = (ListView) findViewById(R.id.baby_lv_sliding);
		// 一开始,右侧列表是未开启状态的
		mSlidingLayer.setSlidingEnabled(false);

		mLinRight = (LinearLayout) findViewById(R.id.hf_base_right_lin);
		mRelSliding = (RelativeLayout) findViewById(R.id.hf_base_sliding_rel);
		// 左侧按钮的点击事件
		imgLeft.setOnClickListener(new View.OnClickListener() {
			// Passing a null event is harmless, because onKeyDown here reads only keyCode and then
			// calls onBackPressed.
			@Override
			public void onClick(View arg0) {
				// 模拟手机的返回按钮
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		// 班级名称列表所在的lin
		linClassName = (LinearLayout) findViewById(R.id.class_name_list);
	}

	private void initSubView() {
		inflater = LayoutInflater.from(this);
		View pullView = null;
		// A value of 0 means no content view. layoutResID() is called twice, so it must return the
		// same id each time.
		if (layoutResID() != 0) {
			// The view is inflated with a null root, so its own root layout params are dropped.
			// The layoutParams given to addView decide its size instead.
			pullView = inflater.inflate(layoutResID(), null);
		}
		// 把内容放到布局文件中
		mLinSub = (LinearLayout) findViewById(R.id.hf_base_lin_sub);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		//把现有的布局内容添加到这个布局中
		if (pullView != null) {
			mLinSub.addView(pullView,layoutParams);
		}
	}
	

	/**
	 * 获取班级列表的LIN
	 */
	public LinearLayout getClassLin() {
		return linClassName;
	}

	/**
	 * 显示左侧按钮
	 */
	public ImageView getLeftImg() {
		// Calling this getter is also what makes the left button visible.
		imgLeft.setVisibility(View.VISIBLE);
		return imgLeft;
	}

	/**
	 * 获取侧拉的背景部分
	 * 
	 * @return
	 */
	public RelativeLayout getRelSliding() {
		return mRelSliding;
	}

	/**
	 * 获取右侧按钮
	 * 
	 * @return
	 */
	public ImageView getRightImg() {
		imgRight.setVisibility(View.VISIBLE);
		return imgRight;
	}

	/**
	 * Shows the right-hand area and sets its text and size in scaled sp units. It returns the
	 * container so the caller can attach a click listener.
	 */
	public LinearLayout getRightTvLin(String text, float textSize) {
		mLinRight.setVisibility(View.VISIBLE);
		mRightText.setText(text);
		mRightText.setTextSize(textSize);

		return mLinRight;
	}

	/**
	 * 获取滑动列表的ListView
	 */
	public ListView getSlidingListView() {
		return mSlidingListView;
	}

	/**
	 * 获得头布局对象
	 */
	public View getTitleLin() {
		return mViewTitle;
	}

	/**
	 * 获取标题text控件
	 */
	public TextView getTitleTextView() {
		return tvTitle;
	}

	/**
	 * 布局文件ID(为0时不加载内容布局)
	 */
	public abstract int layoutResID();

	

	/**
	 * 初始化宝宝的侧拉响应信息
	 */
	public void initBabySlidingLayer() {
		// 设置list的宽度是整个屏幕的4/9
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getScreenWidth()*4/9, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The layer's width is four ninths of the screen, multiplied before the division. For
		// example, 1080 * 4 = 4320, and 4320 / 9 = 480 pixels.
		mSlidingLayer.setLayoutParams(params);

		// 启用侧拉功能
		mSlidingLayer.setSlidingEnabled(true);

		// 给背景增加点击事件
		mRelSliding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A click closes the layer only when it is open, and hides the overlay first.
				if (mSlidingLayer != null && mSlidingLayer.isOpened()) {
					mRelSliding.setVisibility(View.GONE);
					mSlidingLayer.closeLayer(true);
				}
			}
		});
		// 设置打开或者关闭的监听
		mSlidingLayer
				.setOnInteractListener(new SlidingLayer.OnInteractListener() {
					@Override
					public void onClose() {
						// Both close callbacks hide the overlay and both open callbacks show it.
						// The overlay therefore changes as soon as an animation starts, not only
						// when it ends.
						mRelSliding.setVisibility(View.GONE);
					}

					@Override
					public void onClosed() {
						mRelSliding.setVisibility(View.GONE);
					}

					@Override
					public void onOpen() {
						mRelSliding.setVisibility(View.VISIBLE);
					}

					@Override
					public void onOpened() {
						mRelSliding.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 设置左侧按钮的点击事件
	 * 
	 * @param mListener
	 *            默认是模拟返回键
	 */
	public void setLeftClick(View.OnClickListener mListener) {
		// Replaces the default listener set in findView, which simulates the back key.
		imgLeft.setOnClickListener(mListener);
	}

	/**
	 * 设置标题信息
	 * 
	 * @param str
	 */
	public void setTitleText(String str) {
		tvTitle.setText(str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hf_base_activity);
		findView();
		// 初始化内容
		initSubView();
		// The subclass's content is already attached under hf_base_lin_sub at this point, so
		// initView can find its own views.
		initView();
		initData();
	}

	/**
	 * abstract 初始化VIEW、绑定事件
	 */
	public abstract void initView();
	
	/**
	 * 初始化数据,子类可重写
	 */
	public void initData(){
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里的onKeyDown是activity触发的方法，就会在这里执行
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		// super.onKeyDown is never called. Back is handled only through onBackPressed, other keys
		// get no default handling, and false is returned for every key.
		return false;
	}
}
