package com.evtenor.view.selectimg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个相册中的图片(旧的选图流程：SelectImgActivity → BucketImageFragment → 本页面)
 * 
 * intent参数：img_list 相册中所有图片路径，select_type 18 单选(点击即返回)/20 多选。
 * 多选可预览(ImageBrowser)，完成后返回 RESULT_OK 及 img_list 选中的图片
 */
public class SelectImgGridViewActivity extends Activity {

	private GridView mGridView;
	private TextView mTvCount;
	private TextView mTvPreview;
	private ImgAdapter mAdapter;

	private ArrayList<String> mImgList;
	private ArrayList<String> mSelectedList = new ArrayList<String>();
	private int selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img_gridview_layout);
		if (!ImageLoader.getInstance().isInited()) {
			HFUtil.initImageLoader();
		}
		mImgList = getIntent().getStringArrayListExtra(MediaChooserUtil.IMG_LIST);
		if (mImgList == null) {
			mImgList = new ArrayList<String>();
		}
		selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, MediaChooserUtil.SELECT_TYPE_MUTI_CHOICE);
		MediaChooserUtil.SELECTED_MEDIA_COUNT = 0;
		setupViews();
		setupListeners();
		refreshCount();
	}

	private void setupViews() {
		ImageView topLeftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		TextView title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(R.string.select_photos);
		TextView topRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_iv);
		topRightTv.setText(R.string.photo_finish);
		mTvCount = (TextView) findViewById(R.id.select_count);
		mTvPreview = (TextView) findViewById(R.id.tv_preview_ar);
		mGridView = (GridView) findViewById(R.id.select_img_gridview);
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		mAdapter = new ImgAdapter();
		mGridView.setAdapter(mAdapter);
		// 单选时点击即返回，没有完成和预览
		if (selectType == MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE) {
			findViewById(R.id.top_layout_right_view).setVisibility(View.INVISIBLE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
	}

	private void setupListeners() {
		findViewById(R.id.top_layout_left_view).setOnClickListener(mClickListener);
		findViewById(R.id.top_layout_right_view).setOnClickListener(mClickListener);
		mTvPreview.setOnClickListener(mClickListener);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImgClick(mImgList.get(position));
			}
		});
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_left_view:// 返回
				finish();
				break;
			case R.id.top_layout_right_view:// 完成
				if (mSelectedList.size() == 0) {
					T.showShort(SelectImgGridViewActivity.this, R.string.select_no_photo);
				} else {
					returnResult(mSelectedList);
				}
				break;
			case R.id.tv_preview_ar:// 预览选中的图片
				if (mSelectedList.size() == 0) {
					T.showShort(SelectImgGridViewActivity.this, R.string.select_no_photo);
				} else {
					Intent intent = new Intent(SelectImgGridViewActivity.this, ImageBrowser.class);
					intent.putStringArrayListExtra(MediaChooserUtil.IMG_LIST, mSelectedList);
					intent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
					startActivityForResult(intent, MediaChooserUtil.REQUEST_GET_IMG_LIST);
				}
				break;
			default:
				break;
			}
		}
	};

	private void onImgClick(String path) {
		if (selectType == MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(path);
			returnResult(list);
			return;
		}
		if (mSelectedList.contains(path)) {
			mSelectedList.remove(path);
		} else {
			if (mSelectedList.size() >= MediaChooserUtil.MAX_MEDIA_LIMIT) {
				T.showShort(this, getString(R.string.select_max, MediaChooserUtil.MAX_MEDIA_LIMIT));
				return;
			}
			// 图片不能超过限定大小
			if (MediaChooserUtil.ChekcMediaFileSize(new File(path), false) != 0) {
				T.showShort(this, "图片不能超过" + MediaChooserUtil.SELECTED_IMAGE_SIZE_IN_MB + "MB");
				return;
			}
			mSelectedList.add(path);
		}
		MediaChooserUtil.SELECTED_MEDIA_COUNT = mSelectedList.size();
		mAdapter.notifyDataSetChanged();
		refreshCount();
	}

	private void refreshCount() {
		mTvCount.setText(mSelectedList.size() + "/" + mImgList.size());
	}

	private void returnResult(ArrayList<String> list) {
		Intent data = new Intent();
		data.putStringArrayListExtra(MediaChooserUtil.IMG_LIST, list);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 预览页点完成，把图片交给上一级(SelectImgActivity再交给调用者)
		if (requestCode == MediaChooserUtil.REQUEST_GET_IMG_LIST && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectImgGridViewActivity.this).inflate(
						R.layout.select_img_gv_item_layout, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_picture);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mImgList.get(position);
			ImageLoader.getInstance().displayImage(UriUtil.CheckUri(path), holder.imageView);
			if (selectType == MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setChecked(mSelectedList.contains(path));
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
