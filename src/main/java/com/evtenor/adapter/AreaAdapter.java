/*
 * Binds a list of AreaModel rows to the area picker, showing each area name and, above the first
 * row of each sort-letter group, that letter as a header. The header test scans the list from the
 * top for the first row whose letter matches, ignoring case, so the list must arrive sorted by
 * letter for each letter to head exactly one group.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.dao.model.AreaModel;
import com.evtenor.jnxq.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择列表的adapter，列表按拼音首字母排好序，每组第一项显示首字母分类
 */
public class AreaAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<AreaModel> mList;

	public AreaAdapter(Context context, List<AreaModel> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Keeps the caller's list itself and redraws at once.
	 */
	public void setList(List<AreaModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is replaced with an empty one, so the view sees zero rows.
		if (null == mList) {
			mList = new ArrayList<AreaModel>();
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AreaModel mModel = mList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.login_area_select_item, null);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 该项是其首字母分组的第一项时显示首字母
		if (position == getPositionForSection(mModel.getSortLetters())) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(mModel.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(mModel.getAreaName());
		return convertView;
	}

	/**
	 * 某个首字母第一次出现的位置，没有时返回-1
	 */
	private int getPositionForSection(String sortLetter) {
		if (TextUtils.isEmpty(sortLetter)) {
			return -1;
		}
		// Looping through getCount keeps a null list from failing, and each call scans from row 0,
		// so binding a row costs as many steps as its position.
		for (int i = 0; i < getCount(); i++) {
			if (sortLetter.equalsIgnoreCase(mList.get(i).getSortLetters())) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView tvLetter;// 首字母
		TextView tvTitle;// 地区名
	}
}
