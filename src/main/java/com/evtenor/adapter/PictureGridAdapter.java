/*
 * Backs the photo picker grid with a list of local file paths, adding a trailing add-button cell
 * while fewer than MAX_PICTURE photos are held. Photo cells load their file through Universal
 * Image Loader and the add cell shows a fixed drawable; getItem returns null for that cell so
 * callers can tell it apart.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtenor.jnxq.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布照片页面(班级、宝宝)的图片九宫格：显示已选的本地照片缩略图，最后一格为添加照片按钮，
 * 照片达到上限后不再显示添加按钮
 */
public class PictureGridAdapter extends BaseAdapter {
	/**
	 * 一次最多发布的照片张数，与发布页面截取照片的上限一致
	 */
	private static final int MAX_PICTURE = 6;
	private LayoutInflater mLayoutInflater;
	private List<String> mImageArray;

	public PictureGridAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list of local paths itself; the caller refreshes with
	 * notifyDataSetChanged.
	 */
	public void setImageArray(List<String> list) {
		mImageArray = list;
	}

	/**
	 * One cell more than the photos while the limit is not reached: the cell at position size()
	 * is the add button the publish screens check for.
	 */
	@Override
	public int getCount() {
		if (null == mImageArray) {
			mImageArray = new ArrayList<String>();
		}
		// Example: 3 paths give 4 cells with the add cell at position 3; 6 paths give 6 cells and
		// no add cell.
		if (mImageArray.size() < MAX_PICTURE) {
			return mImageArray.size() + 1;
		}
		return mImageArray.size();
	}

	/**
	 * The local path of the photo, or null for the add cell.
	 */
	@Override
	public Object getItem(int position) {
		if (position < mImageArray.size()) {
			return mImageArray.get(position);
		}
		// Any position at or past the photo count, the add cell included, gives null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.picture_grid_view_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < mImageArray.size()) {
			// Local files go through Universal Image Loader, which needs the file scheme.
			String path = mImageArray.get(position);
			// Paths already carrying the scheme are used unchanged, so both forms can be mixed in
			// the list.
			if (!path.startsWith("file://")) {
				path = "file://" + path;
			}
			ImageLoader.getInstance().displayImage(path, holder.img);
		} else {
			// A recycled photo cell may still be loading; cancel it so it cannot overwrite the
			// add button.
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
			holder.img.setImageResource(R.drawable.picture_grid_view_default);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;// 照片缩略图或添加按钮
	}
}
