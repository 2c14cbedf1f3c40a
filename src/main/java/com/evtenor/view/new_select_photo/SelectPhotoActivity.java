package com.evtenor.view.new_select_photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.selectimg.MediaChooserUtil;
import com.evtenor.view.selectimg.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本地照片(可按相册目录筛选)
 * 
 * intent参数：select_type 18 单选(点击即返回)，20 多选。
 * 返回：RESULT_OK，img_list 选中照片的路径集合。
 * 多选时最多6张，减去发布页面已有的照片数(MyUserUtil.getPhotoCounts())
 */
public class SelectPhotoActivity extends BaseActivity {

	/** 一次发布最多的照片数 */
	public static final int MAX_SELECT = 6;

	private GridView mGridView;
	private TextView mTvChooseDir;
	private TextView mTvTotalCount;
	private Button mBtnSure;
	private View mBottomLin;
	private PopupWindow mDirPopupWindow;

	private PhotoAdapter mPhotoAdapter;
	/** 所有目录，第一个为全部照片 */
	private List<PhotoDir> mDirList = new ArrayList<PhotoDir>();
	private PhotoDir mCurrentDir;
	private ArrayList<String> mSelectedList = new ArrayList<String>();

	private int mSelectType;
	private int mMaxCount;

	/**
	 * 一个相册目录
	 */
	private static class PhotoDir {
		String name;
		List<String> photos = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_select);
		if (!ImageLoader.getInstance().isInited()) {
			HFUtil.initImageLoader();
		}
		mSelectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, MediaChooserUtil.SELECT_TYPE_MUTI_CHOICE);
		mMaxCount = MAX_SELECT - MyUserUtil.getPhotoCounts();
		if (mMaxCount <= 0) {
			// 发布页面已经有6张照片
			T.showShort(this, R.string.toast_select_picture);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		initView();
		loadPhotos();
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.id_gridView);
		mTvChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mTvTotalCount = (TextView) findViewById(R.id.id_total_count);
		mBtnSure = (Button) findViewById(R.id.btn_right_lh);
		mBottomLin = findViewById(R.id.bottom_layout);
		((TextView) findViewById(R.id.tv_title_lh)).setText(R.string.select_photos);

		findViewById(R.id.bv_back_lh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 单选时点击照片直接返回，不需要确定按钮
		if (mSelectType == MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE) {
			findViewById(R.id.ll_right_lh).setVisibility(View.GONE);
		}
		mBtnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedList.size() == 0) {
					T.showShort(SelectPhotoActivity.this, R.string.select_no_photo);
					return;
				}
				returnResult(mSelectedList);
			}
		});
		mTvChooseDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDirPopupWindow();
			}
		});

		mPhotoAdapter = new PhotoAdapter();
		mGridView.setAdapter(mPhotoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPhotoClick(mCurrentDir.photos.get(position));
			}
		});
		refreshSureButton();
	}

	/**
	 * 后台读取设备上的照片，按所在目录分组
	 */
	private void loadPhotos() {
		new AsyncTask<String, Integer, List<PhotoDir>>() {
			@Override
			protected List<PhotoDir> doInBackground(String... params) {
				List<PhotoDir> dirs = new ArrayList<PhotoDir>();
				PhotoDir allDir = new PhotoDir();
				allDir.name = getString(R.string.recent_photos);
				dirs.add(allDir);
				Map<String, PhotoDir> dirMap = new LinkedHashMap<String, PhotoDir>();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA },
							MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" },
							MediaStore.Images.Media.DATE_MODIFIED + " DESC");
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String path = cursor.getString(0);
							if (TextUtils.isEmpty(path)) {
								continue;
							}
							File file = new File(path);
							if (!file.exists()) {
								continue;
							}
							allDir.photos.add(path);
							String parent = file.getParent();
							PhotoDir dir = dirMap.get(parent);
							if (dir == null) {
								dir = new PhotoDir();
								dir.name = new File(parent).getName();
								dirMap.put(parent, dir);
							}
							dir.photos.add(path);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				dirs.addAll(dirMap.values());
				return dirs;
			}

			@Override
			protected void onPostExecute(List<PhotoDir> result) {
				super.onPostExecute(result);
				mDirList = result;
				selectDir(mDirList.get(0));
			}
		}.execute();
	}

	private void selectDir(PhotoDir dir) {
		mCurrentDir = dir;
		mTvChooseDir.setText(dir.name);
		mTvTotalCount.setText(dir.photos.size() + "张");
		mPhotoAdapter.notifyDataSetChanged();
		mGridView.setSelection(0);
	}

	/**
	 * 选中或取消选中一张照片
	 */
	private void onPhotoClick(String path) {
		if (mSelectType == MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(path);
			returnResult(list);
			return;
		}
		if (mSelectedList.contains(path)) {
			mSelectedList.remove(path);
		} else {
			if (mSelectedList.size() >= mMaxCount) {
				T.showShort(this, getString(R.string.select_max, mMaxCount));
				return;
			}
			mSelectedList.add(path);
		}
		mPhotoAdapter.notifyDataSetChanged();
		refreshSureButton();
	}

	private void refreshSureButton() {
		mBtnSure.setText(getString(R.string.sure) + "(" + mSelectedList.size() + "/" + mMaxCount + ")");
	}

	private void returnResult(ArrayList<String> list) {
		Intent data = new Intent();
		data.putStringArrayListExtra(MediaChooserUtil.IMG_LIST, list);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 相册目录列表，显示在底部栏上方
	 */
	private void showDirPopupWindow() {
		if (mDirList.size() == 0) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.list_dir, null);
		ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
		listView.setAdapter(new DirAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectDir(mDirList.get(position));
				mDirPopupWindow.dismiss();
			}
		});
		mDirPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, getScreenHeight() * 3 / 5, true);
		mDirPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mDirPopupWindow.setOutsideTouchable(true);
		mDirPopupWindow.showAtLocation(mBottomLin, Gravity.BOTTOM, 0, mBottomLin.getHeight());
	}

	/**
	 * 照片表格
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCurrentDir == null ? 0 : mCurrentDir.photos.size();
		}

		@Override
		public Object getItem(int position) {
			return mCurrentDir.photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.grid_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
				holder.select = (ImageView) convertView.findViewById(R.id.id_item_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = mCurrentDir.photos.get(position);
			ImageLoader.getInstance().displayImage(UriUtil.CheckUri(path), holder.image);
			if (mSelectType == MediaChooserUtil.SELECT_TYPE_SINGLE_CHOICE) {
				holder.select.setVisibility(View.GONE);
			} else {
				holder.select.setImageResource(mSelectedList.contains(path) ? R.drawable.pictures_selected
						: R.drawable.picture_unselected);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView image;
		ImageView select;
	}

	/**
	 * 相册目录列表
	 */
	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDirList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDirList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPhotoActivity.this).inflate(R.layout.list_dir_item, parent, false);
			}
			PhotoDir dir = mDirList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
			TextView count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
			name.setText(dir.name);
			count.setText(dir.photos.size() + "张");
			if (dir.photos.size() > 0) {
				ImageLoader.getInstance().displayImage(UriUtil.CheckUri(dir.photos.get(0)), image);
			} else {
				image.setImageResource(R.drawable.pictures_no);
			}
			// 当前目录背景高亮
			convertView.setBackgroundColor(dir == mCurrentDir ? 0xffe8f4fb : 0xffffffff);
			return convertView;
		}
	}
}
