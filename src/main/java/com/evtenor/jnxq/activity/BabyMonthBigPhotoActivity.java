/*
 * Shows a swipeable, zoomable gallery of baby month photos taken from the Intent extra "info",
 * opening on that extra's 1-based position. A ViewPager fed by the inner adapter builds one
 * PhotoView per photo and loads it by photo id through HFinalBitmap. The page scroll callbacks
 * keep mPosition and the caption text in step with the visible page. The popup menu's save and
 * delete actions read mPosition when tapped, so they act on the photo shown at that moment. From
 * onCreate until onDestroy the activity listens for event 36 and closes itself when it arrives.
 */
package com.evtenor.jnxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.BabyMonthAndPhotoParser;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.PhotoUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/***
 * 宝宝月照大图浏览
 */
public class BabyMonthBigPhotoActivity extends BaseActivity implements
		EventUpdateListener {
	private final String TAG = BabyMonthBigPhotoActivity.class.getSimpleName();
	private Activity context = this;

	private ImageView mImgRight, mImgLeft;
	/**
	 * 1-based position of the first photo to show; the pager index is page - 1, so a position of 3
	 * opens list index 2.
	 */
	private int page;
	private LinearLayout mLinBottomTextView, mTitleLin;
	private ViewPager mVpImg;
	private TextView mTvTitle, mDescrip;
	private PopupWindow mPopup;

	private RelativeLayout mRelFoot;
	/*** 描述的内容 */
	private String descrip;

	/** 宝宝月照数据更新的DAO */
	private BabyPhotoInfoDao babyPhotoInfoDao;

	/** 照片信息的集合 */
	private List<BabyPhotoInfoModel> mListBaby;
	/** 全局下载和获取显示图片的工具对象 */
	private HFinalBitmap mHfinalBitmap;
	/*** 标记当前显示是第几张 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_month_big_photo);
		mTitleLin = (LinearLayout) findViewById(R.id.hf_base_title_lin);
		mTitleLin
				.setBackgroundResource(R.drawable.class_social_detail_lin_top_bg);
		mTvTitle = (TextView) findViewById(R.id.hf_base_text_title);
		mVpImg = (ViewPager) findViewById(R.id.baby_month_big_photo_viewpage);
		mRelFoot = (RelativeLayout) findViewById(R.id.baby_month_big_photo_rel);
		mDescrip = (TextView) findViewById(R.id.baby_month_big_Descirp);
		mDescrip.setMovementMethod(ScrollingMovementMethod.getInstance());

		BabyMonthInfo info = (BabyMonthInfo) getIntent().getSerializableExtra(
				"info");
		// Created before the adapter is set, because instantiateItem calls display on it for every
		// page.
		mHfinalBitmap = HFinalBitmap.create(context);

		page = info.getPosition();

		mListBaby = info.getmListBaby();

		// The pager opens on page - 1 without scrolling, so no page listener sets mPosition to it.
		mPosition = page - 1;
		// Precondition: page must be between 1 and the list size, otherwise get throws and
		// onCreate fails before any view is wired.
		descrip = mListBaby.get(mPosition).getComment();

		mDescrip.setText(descrip);
		mImgLeft = (ImageView) findViewById(R.id.hf_base_btn_sliding);
		mImgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mImgRight = (ImageView) findViewById(R.id.hf_base_btn_right);
		mImgRight.setImageResource(R.drawable.class_social_more_btn);
		mImgRight.setVisibility(View.VISIBLE);
		mImgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(mImgRight);
			}
		});
		// Registered here and removed in onDestroy, so the listener lives exactly as long as the
		// screen.
		EventCenter.addEventUpdateListener((short) 36,
				this);

		CommentAdapter adapter = new CommentAdapter();
		mVpImg.setAdapter(adapter);
		mVpImg.setCurrentItem(page - 1);
		mVpImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Re-applies the caption for mPosition whenever the scroll state changes, so the
				// text matches the page the pager settles on.
				mDescrip.setText(mListBaby.get(mPosition).getComment());
				Log.e(TAG, "mposition.........." + mPosition + " getPhotoId()"
						+ mListBaby.get(mPosition).getPhotoId()
						+ " getComment():"
						+ mListBaby.get(mPosition).getComment());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the leftmost page currently visible, so swiping forward from index 2 to
				// 3 keeps mPosition at 2 until the pager settles on 3, while swiping back from 2
				// to 1 sets it to 1 as soon as page 1 appears.
				mPosition = arg0;
				descrip = mListBaby.get(mPosition).getComment();
				mDescrip.setText(descrip);

			}

			@Override
			public void onPageSelected(int arg0) {
				Log.e(TAG, "position:" + arg0);
			}
		});

	}

	/**
	 * Supplies one zoomable PhotoView per list entry, created when the pager needs it and removed
	 * when it goes off screen.
	 */
	public class CommentAdapter extends PagerAdapter {

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getCount() {
			int size = 0;
			if (mListBaby != null) {
				// Refreshes the title as a side effect whenever the pager asks for the count:
				// current item 0 of 5 photos shows "1/5". A null list gives a count of 0 and
				// leaves the title unchanged.
				int text = mVpImg.getCurrentItem() + 1;
				mTvTitle.setText(text + "/" + mListBaby.size());
				size = mListBaby.size();
			}
			return size;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, since instantiateItem returns the
			// PhotoView it added.
			return arg0.equals(arg1);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps existing pages in place, so a data change does not rebuild pages
			// that are already created.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoView imageView = new PhotoView(getBaseContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A tap toggles the title bar and the footer together, and only when the
					// PhotoView reports it can zoom.
					if (imageView.canZoom()) {
						if (mRelFoot.getVisibility() == View.VISIBLE) {
							mRelFoot.setVisibility(View.GONE);
							mTitleLin.setVisibility(View.GONE);
						} else {
							mRelFoot.setVisibility(View.VISIBLE);
							mTitleLin.setVisibility(View.VISIBLE);

						}
					}
				}
			});

			// The photo id, converted to a string, is the image key and is fetched with the
			// CLASS_GET url type.
			mHfinalBitmap.display(imageView, ""
					+ mListBaby.get(position).getPhotoId(),
					ResUrlType.CLASS_GET);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Counterpart of the addView in instantiateItem; the view is dropped rather than
			// reused.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener((short) 36, this);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case 36:
			// On event 36 the screen is closed through the shared activity manager instead of a
			// direct finish.
			CommonActivityManager.getActivityManager().popActivity(this);
			break;
		}
	}

	/*** 照片弹出框 */
	private void showPopup(View view) {
		// The popup and its listeners are built once and then reused; each click handler reads
		// mPosition when it is tapped.
		if (mPopup == null) {
			View popupView = View
					.inflate(this, R.layout.popup_class_praise, null);
			TextView saveMobilePhotoView = (TextView) popupView
					.findViewById(R.id.class_social_item_save_mobile_photo);

			// 隐藏保存宝宝页
			TextView savePager = (TextView) popupView.findViewById(R.id.class_social_item_save_baby);
			// This screen hides the save-to-baby-page item and shows the delete item instead.
			savePager.setVisibility(View.GONE);
			TextView informView = (TextView) popupView
					.findViewById(R.id.class_social_item_inform);
			TextView dismissView = (TextView) popupView
					.findViewById(R.id.class_social_item_dismiss);

			TextView deletePhotoView = (TextView) popupView.findViewById(R.id.class_social_item_delete_photo);
			deletePhotoView.setVisibility(View.VISIBLE);

			mPopup = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			dismissView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopup.dismiss();
				}
			});
			saveMobilePhotoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopup.dismiss();
					// The bitmap is looked up only in the disk cache under the CLASS_GET download
					// url; if it is not there, the tap does nothing and shows no toast.
					final String key = ResManager.getDownLoadUrl(ResUrlType.CLASS_GET,
							mListBaby.get(mPosition).getPhotoId());
					Log.e(TAG, "....." + key);
					Bitmap bitmap = mHfinalBitmap.getBitmapFromDiskCache(key);
					if (bitmap != null) {
						try {
							// A failure while writing the file shows "save failed". A
							// NullPointerException from the gallery steps shows "insert failed"
							// and is then still followed by "save succeeded".
							PhotoUtils.saveClassOrBabyMonth(bitmap, IOUtils.getSaveBabyFile().getPath());
							try {
								File result = PhotoUtils.getFile();
								try {
									// A FileNotFoundException here is only printed, and the media
									// scan broadcast still runs.
									MediaStore.Images.Media.insertImage(context.getContentResolver(), result.getAbsolutePath(), result.getName(), null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
		                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+result.getPath())));
							} catch (NullPointerException e) {
								T.showShort(context, "插入图库失败");
							}
                            T.showShort(context, "保存成功");
						} catch (Exception e) {
                            T.showShort(context, "保存失败");
						}
					}
				}
			});
			informView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showToast(R.string.toast_class_social_item_inform);
					mPopup.dismiss();
				}
			});
			deletePhotoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    int photoId = mListBaby.get(mPosition).getPhotoId();
					deleBabyPhoto(photoId, mPosition);
					mPopup.dismiss();
				}
			});
			mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
			mPopup.setFocusable(true);
			mPopup.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the popup can dismiss it.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		}
		// Shown at the bottom of the window that holds the anchor view.
		mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void deleBabyPhoto(final int photoId, int position) {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setMessage("确定删除该照片？");
		builer.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						// Only a nonzero photo id sends the delete request; a zero id is logged
						// and the dialog simply closes.
						if (photoId != 0) {
							BabyMonthAndPhotoParser.getInstance(context).deletePhotoFromPictorialReq(photoId);
							Log.e(TAG, "到没到？？？？" + photoId);
							dialogInterface.dismiss();
						} else {
							Log.e(TAG, "photoId==0,出错了。");
							dialogInterface.dismiss();
						}

					}
				});
		builer.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						dialogInterface.dismiss();
					}
				}).show();

	}

}
