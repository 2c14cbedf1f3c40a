/*
 * Shows one chat image full screen in a zoomable PhotoView and closes on any tap, whether on the
 * image or its background. The message comes from the msgItem extra: a local path is preferred,
 * otherwise the content is loaded at screen size, and with no message or empty content the viewer
 * stays blank.
 */
package com.evtenor.jnxq.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtenor.BaseActivity;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.jnxq.R;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 聊天图片查看大图
 * 
 * intent参数：msgItem 图片消息(本地发送的图片有本地路径，否则content为图片资源id)
 */
public class ShowImageActivity extends BaseActivity {
	private PhotoView mImageView;
	private HFinalBitmap mHfinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		mImageView = (PhotoView) findViewById(R.id.show_image);
		// 点击图片或图片外的黑色背景都关闭
		mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				CommonActivityManager.getActivityManager().popActivity(ShowImageActivity.this);
			}
		});
		findViewById(R.id.showImageLin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonActivityManager.getActivityManager().popActivity(ShowImageActivity.this);
			}
		});
		mHfinalBitmap = HFinalBitmap.create(this);

		// If the extra is absent, the page opens blank but can still be closed by tapping, because
		// both listeners are already set.
		MsgItem msgItem = (MsgItem) getIntent().getSerializableExtra("msgItem");
		if (msgItem == null) {
			return;
		}
		// 与聊天列表相同：有本地图片显示本地图片，否则按屏幕大小下载服务器图片
		if (msgItem.getLocalUrl() != null) {
			mHfinalBitmap.display(mImageView, msgItem.getLocalUrl());
		} else if (!TextUtils.isEmpty(msgItem.getContent())) {
			// The requested width and height are the screen resolution, so the loaded image
			// matches the full-screen view.
			mHfinalBitmap.display(mImageView, msgItem.getContent(),
					HFUtil.getScreenResolutionWidth(), HFUtil.getScreenResolutionHeight(),
					ResUrlType.CHAT_PIC_GET);
		}
	}
}
