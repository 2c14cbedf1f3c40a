/*
 * Fills the sliding menu with one row per month model, labelled with its year and month and marked
 * by an indicator when the model reports isNew. Tapping a row opens BabyMonthActivity with that
 * model under "model", then dispatches an Event built with the short value 17 through EventCenter.
 * setListMonth replaces the list and refreshes the rows.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.jnxq.activity.BabyMonthActivity;
import com.evtenor.jnxq.activity.R;
import com.evtenor.jnxq.activity.fragment.interfaces.ITitleLayoutListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Baby 左滑菜单的adapter
 */
public class BabySlidingAdapter extends BaseAdapter {
	private Context mContext;
	private List<BabyMonthModel> mListMonth;
	private ITitleLayoutListener titleLayoutListener;
	private BabyPhotoInfoDao mPhotoInfoDao;

	public BabySlidingAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (mListMonth == null) {
			mListMonth = new ArrayList<BabyMonthModel>();
		}
		return mListMonth.size();
	}

	/**
	 * getItem always gives null and getItemId always 0, so rows are addressed only by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the held list itself; it is null until setListMonth or getCount has run.
	 */
	public List<BabyMonthModel> getListMonth() {
		return mListMonth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.adapter_baby_sliding, null);
			holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.llMonth = (LinearLayout) convertView.findViewById(R.id.ll_month);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label joins year, 年, month and 月 with no separators, so a month value of 3 shows as
		// the year followed by 年3月.
		holder.tvMonth.setText("" + mListMonth.get(position).getYear() + "年" +""+ mListMonth.get(position).getMonth()+"月");
		if (mListMonth.get(position).isNew()) {
			holder.ivSelect.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the indicator's space, so labels line up whether or
			// not a month is new.
			holder.ivSelect.setVisibility(View.INVISIBLE);
		}
		holder.llMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListMonth != null) {
					Intent intent = new Intent(mContext, BabyMonthActivity.class);
					intent.putExtra("model", (Serializable) mListMonth.get(position));
					mContext.startActivity(intent);
					
					// Sent right after the launch request, once per tap.
					EventCenter.dispatch(new Event((short) 17));
				}
			}
		});

		return convertView;
	}

	public void setListMonth(List<BabyMonthModel> listMonth) {
		mListMonth = listMonth;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private TextView tvMonth;
		private ImageView ivSelect;
		private LinearLayout llMonth;
	}
}
