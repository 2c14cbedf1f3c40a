/*
 * Binds the photos of one class post to a grid of fixed-size cells, picking a local file, a server
 * image by photo id, or a placeholder for each cell. Photos still sending get an overlay with
 * their progress, failed ones an overlay with a failure note, others none. The latest upload event
 * is held in mInfo and overrides only the stored progress of the photo whose id it names, so a
 * caller passes each event to setInfo and then refreshes.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.jnxq.activity.R;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级社交条目中的图片九宫格，上传中的图片显示上传进度，上传失败的图片显示失败提示
 */
public class ClassHomeGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private HFinalBitmap mFinalBitmap;
	private List<ClassPhotoModel> mPhotoList;
	/**
	 * 最近一次上传进度(事件52)，clientContext为正在上传的图片本地id
	 */
	private UploadInfoModel mInfo;
	/**
	 * Cell size in pixels applied to every cell; the height equals the width unless setImgHeight
	 * changes it.
	 */
	private int mImgWidth;
	private int mImgHeight;

	/**
	 * @param imgWidth 每格图片的宽度，高度默认与宽度相同
	 */
	public ClassHomeGridAdapter(Context context, int imgWidth) {
		mLayoutInflater = LayoutInflater.from(context);
		mFinalBitmap = HFinalBitmap.create(context);
		mImgWidth = imgWidth;
		mImgHeight = imgWidth;
	}

	public void setPhotoList(List<ClassPhotoModel> list) {
		mPhotoList = list;
	}

	public void setInfo(UploadInfoModel info) {
		mInfo = info;
	}

	public void setImgHeight(int height) {
		mImgHeight = height;
	}

	@Override
	public int getCount() {
		if (null == mPhotoList) {
			mPhotoList = new ArrayList<ClassPhotoModel>();
		}
		return mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ClassPhotoModel photo = mPhotoList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.class_social_home_fragment_gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.class_home_page_gridview_item_img);
			holder.relState = (RelativeLayout) convertView.findViewById(R.id.class_home_page_gridview_item_rel);
			holder.tvState = (TextView) convertView.findViewById(R.id.class_home_page_gridview_item_tv);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.class_home_page_gridview_item_pbtv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are set on every bind, not only on inflate, so a new height from
		// setImgHeight reaches recycled cells on the next refresh.
		convertView.setLayoutParams(new AbsListView.LayoutParams(mImgWidth, mImgHeight));

		// 本地还有原图时显示本地图，否则按图片id从服务器取
		if (!TextUtils.isEmpty(photo.getLocalUrl())) {
			mFinalBitmap.display(holder.img, photo.getLocalUrl());
		} else if (photo.getPhotoId() != 0) {
			mFinalBitmap.display(holder.img, photo.getPhotoId() + "", mImgWidth, mImgHeight, ResUrlType.CLASS_GET);
		} else {
			holder.img.setImageResource(R.drawable.hf_load_defult_icon);
		}

		if (photo.getSendState() == PhotoState.SENDING.value()) {
			holder.relState.setVisibility(View.VISIBLE);
			holder.tvState.setText("上传中");
			// The stored progress is the default; the event wins only for its own photo, e.g. an
			// event naming id 7 at 40.0 shows 40.0% on photo 7 while other sending photos keep
			// their stored value.
			double progress = photo.getUploadProgress();
			if (mInfo != null && mInfo.getClientContext() == photo.getId()) {
				progress = mInfo.getUploadProgress();
			}
			holder.tvProgress.setVisibility(View.VISIBLE);
			holder.tvProgress.setText(progress + "%");
		} else if (photo.getSendState() == PhotoState.FAIL.value()) {
			holder.relState.setVisibility(View.VISIBLE);
			holder.tvState.setText("上传失败");
			// The progress text is hidden here because a recycled cell may still show a percentage
			// from a sending photo.
			holder.tvProgress.setVisibility(View.GONE);
		} else {
			holder.relState.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;// 图片
		RelativeLayout relState;// 上传状态遮罩
		TextView tvState;// 上传中/上传失败
		TextView tvProgress;// 上传进度
	}
}
