/*
 * Feeds a thumbnail grid of baby photos in one of two modes chosen at construction. With isLatest
 * set, it shows at most ten photos; otherwise it shows all of them. Each cell is a square a third
 * of the screen width. Tapping a cell opens BabyMonthBigPhotoActivity with a BabyMonthInfo that
 * holds the cell's 1-based index and the photos the grid shows. setList only stores the list, so
 * the grid changes once notifyDataSetChanged is called.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.jnxq.activity.BabyMonthBigPhotoActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.model.BabyMonthInfo;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * BabyMonthActivity中九宫格的Adapter
 */
public class BabyThumAdapter extends BaseAdapter {

	private Context context;

	private List<BabyPhotoInfoModel> mListBaby;

	private HFinalBitmap mHfinalBitmap;
	private boolean isLater;
	//用于大图查看的图片列表
	private List<BabyPhotoInfoModel> mBigListBaby;

	public BabyThumAdapter(Context context, boolean isLatest) {
		this.context = context;
		this.isLater = isLatest;
		mHfinalBitmap = HFinalBitmap.create(context);
	}

	/**
	 * A null list gives 0; otherwise the count is the list size, capped at 10 when isLater is set:
	 * 7 photos give 7, and 15 give 10.
	 */
	@Override
	public int getCount() {
		int count = 10;
		if (mListBaby != null) {
			if (!isLater) {
				count = mListBaby.size();
			} else {
				if (mListBaby.size() < 10) {
					count = mListBaby.size();
				}
			}
		}else{
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_thum_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.baby_thum_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int width = HFUtil.getScreenResolutionWidth(context);

		// Integer division: a 1080-pixel-wide screen gives 360, and height equals width, so each
		// cell is square.
		width /= 3;
		int height = width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		holder.img.setLayoutParams(params);

		//位置在列表范围内时才加载图片
		if (position < mListBaby.size()) {
			mHfinalBitmap.display(holder.img, mListBaby.get(position).getPhotoId()+"", width, height,ResUrlType.BABY_GET,true);
		}

		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BabyMonthBigPhotoActivity.class);
				//最新模式下超过10张时只取前10张
				mBigListBaby = new ArrayList<BabyPhotoInfoModel>();
				if (isLater && mListBaby.size()>10) {
					// In this branch getCount() returns 10, so indexes 0 to 9 are copied.
					for (int i = 0; i < getCount(); i++) {
						mBigListBaby.add(mListBaby.get(i));
					}
				}else{
					// Here the grid's own list is passed on, not a copy.
					mBigListBaby = mListBaby;
				}
				// position + 1 makes the index 1-based: the third cell, position 2, passes 3.
				BabyMonthInfo info = new BabyMonthInfo(position + 1, mBigListBaby);
				intent.putExtra("info", info);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	public void setList(List<BabyPhotoInfoModel> list) {
		mListBaby = list;
	}

	static class ViewHolder {
		ImageView img;
	}
}
