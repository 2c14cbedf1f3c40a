package com.evtenor.view.new_select_photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFUtil;
import com.evtenor.view.selectimg.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 发布照片前预览已选的照片，可左右滑动、缩放，可删除
 * 
 * intent参数：selectedImage 照片路径集合，position 首先显示的位置。
 * 删除时发送事件42(删除的位置)，发布页面同步删除对应的照片
 */
public class ShowPhotosActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView mTvTitle;
	private View mTitleLin;
	private List<String> mPhotoList;
	private PhotoPagerAdapter mAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photos_activity);
		if (!ImageLoader.getInstance().isInited()) {
			HFUtil.initImageLoader();
		}
		mPhotoList = (List<String>) getIntent().getSerializableExtra("selectedImage");
		if (mPhotoList == null) {
			mPhotoList = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);

		mTitleLin = findViewById(R.id.layout_toolbar_ar);
		mTvTitle = (TextView) findViewById(R.id.tv_title_vb);
		ImageView imgBack = (ImageView) findViewById(R.id.iv_back_vb);
		ImageView imgDelete = (ImageView) findViewById(R.id.iv_del_photo);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonActivityManager.getActivityManager().popActivity(ShowPhotosActivity.this);
			}
		});
		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});

		mAdapter = new PhotoPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshTitle();
			}
		});
		if (position >= 0 && position < mPhotoList.size()) {
			mViewPager.setCurrentItem(position);
		}
		refreshTitle();
	}

	/**
	 * 标题显示 当前/总数，如 2/5
	 */
	private void refreshTitle() {
		if (mPhotoList.size() == 0) {
			mTvTitle.setText("");
		} else {
			mTvTitle.setText((mViewPager.getCurrentItem() + 1) + "/" + mPhotoList.size());
		}
	}

	private void showDeleteDialog() {
		if (mPhotoList.size() == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除该照片？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePhoto();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 删除当前照片，通知发布页面删除同一位置的照片
	 */
	private void deletePhoto() {
		int position = mViewPager.getCurrentItem();
		if (position < 0 || position >= mPhotoList.size()) {
			return;
		}
		mPhotoList.remove(position);
		Event event = new Event((short) 42);
		event.setObject(position);
		EventCenter.dispatch(event);
		// 全部删完就关闭预览
		if (mPhotoList.size() == 0) {
			CommonActivityManager.getActivityManager().popActivity(this);
			return;
		}
		mAdapter.notifyDataSetChanged();
		refreshTitle();
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后全部页面重建，位置和照片重新对应
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView imageView = new ZoomImageView(ShowPhotosActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// 点击照片显示/隐藏标题栏
					mTitleLin.setVisibility(mTitleLin.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			ImageLoader.getInstance().displayImage(UriUtil.CheckUri(mPhotoList.get(position)), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
