package com.evtenor.view.selectimg;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册(图片目录)列表的adapter：每行显示目录中最新一张图片、目录名及图片张数
 */
public class SelectImgListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<BucketEntry> mData;

	public SelectImgListViewAdapter(Context context, List<BucketEntry> data) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		BucketEntry entry = mData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.select_img_item_layout, null);
			holder.imgIv = (ImageView) convertView.findViewById(R.id.imgIv);
			holder.imgNameTv = (TextView) convertView.findViewById(R.id.imgNameTv);
			holder.imgCountTv = (TextView) convertView.findViewById(R.id.imgCountTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bucket url is the newest image of the bucket (the fragment reads newest first).
		ImageLoader.getInstance().displayImage(UriUtil.CheckUri(entry.getBucketUrl()), holder.imgIv);
		holder.imgNameTv.setText(entry.getBucketName());
		holder.imgCountTv.setText(getImagesCount(entry.getBucketName()) + "张");
		return convertView;
	}

	/**
	 * Counted by bucket name, the same way the fragment collects the images it opens; the cursor
	 * is closed here because rows are bound again on every scroll.
	 */
	private int getImagesCount(String bucketName) {
		Cursor cursor = null;
		try {
			cursor = MediaChooserUtil.createImgsCursor(mContext, bucketName);
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	static class ViewHolder {
		ImageView imgIv;// 目录中最新的图片
		TextView imgNameTv;// 目录名
		TextView imgCountTv;// 图片张数
	}
}
