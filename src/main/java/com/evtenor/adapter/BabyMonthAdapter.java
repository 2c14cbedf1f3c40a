/*
 * Backs a list of a month's baby photos. Each row shows the photo time formatted by
 * HFTimeUtil.getDate, the comment text, and the photo loaded through HFinalBitmap, and rows are
 * recycled through ViewHolder tags. Tapping a row's publish image stores its position, readable
 * later through getOnclickPosition, and opens BabyMonthDescription with that photo model under the
 * extra "info".
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.jnxq.activity.BabyMonthDescription;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFTimeUtil;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.res.ResUrlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝月照列表的adapter
 */
public class BabyMonthAdapter extends BaseAdapter {
	/**
	 * Null until setList or the first getCount call, which substitutes an empty list.
	 */
	private List<BabyPhotoInfoModel> mList;
	private Context mContext;
	private HFinalBitmap mHFinalBitmap;
	private View titleLayout;
	/**
	 * Position of the last row whose publish image was tapped; 0 until any tap.
	 */
	private int onclickPosition;

	public BabyMonthAdapter(Context mContext) {
		this.mContext = mContext;
		mHFinalBitmap = HFinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {
		if (mList == null) {
			mList = new ArrayList<BabyPhotoInfoModel>();
		}
		return mList.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the model at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getOnclickPosition() {
		return onclickPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise its holder comes
		// back from the tag set here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.baby_month_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.baby_month_item_date);
			holder.imgContent = (ImageView) convertView.findViewById(R.id.baby_month_item_img_content);
			holder.tvDescribe = (TextView) convertView.findViewById(R.id.baby_month_item_tv_content);
			holder.imgPublish = (ImageView) convertView.findViewById(R.id.baby_month_item_img_public);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvDate.setText(HFTimeUtil.getDate(mList.get(position).getPhotoTime()));
		holder.tvDescribe.setText(mList.get(position).getComment());
		mHFinalBitmap.display(holder.imgContent, mList.get(position).getPhotoId() + "", ResUrlType.BABY_GET);

		// A fresh listener is set on every bind, so a recycled row's click uses the position it
		// currently shows.
		holder.imgPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onclickPosition = position;
				Intent intent = new Intent(mContext, BabyMonthDescription.class);
				intent.putExtra("info", (Serializable) mList.get(position));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public void setList(List<BabyPhotoInfoModel> _list) {
		mList = _list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView imgContent;// 上传图片内容
		TextView tvDate;// 上传日期

		TextView tvDescribe;// 描述文字

		ImageView imgPublish;
	}
}
