/*
 * Shows the names of the currently chosen contacts as a plain row list, read straight from a
 * RosterModel list the caller owns. A null list is replaced by an empty one on the first count, so
 * the view shows nothing until setContantList supplies data.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录底部已选联系人列表的adapter，点击一项即取消选择(由ContactsFragment处理)
 */
public class ContantTempAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<RosterModel> mContantList;

	public ContantTempAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, so later adds and removes show after notifyDataSetChanged.
	 */
	public void setContantList(List<RosterModel> list) {
		mContantList = list;
	}

	@Override
	public int getCount() {
		if (null == mContantList) {
			mContantList = new ArrayList<RosterModel>();
		}
		return mContantList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContantList.get(position);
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
			convertView = mLayoutInflater.inflate(R.layout.contants_fragment_temp_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.contants_temp_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is read from the list on each bind rather than kept in the holder, so a
		// recycled row always shows the contact now at that position.
		holder.tvName.setText(mContantList.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;// 联系人名字
	}
}
