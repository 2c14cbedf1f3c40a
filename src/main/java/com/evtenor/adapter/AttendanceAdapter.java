/*
 * Binds attendance cards to a list, one row per CardInfoModel showing its card id after a fixed
 * label and its card label below. The list stays null until setList is called, and getCount then
 * swaps in an empty list, so the view shows no rows.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.jnxq.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤卡管理列表的adapter：每行显示卡号及持卡人(与宝宝的关系)
 */
public class AttendanceAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<CardInfoModel> mList;

	/**
	 * No list is taken here; rows appear only after setList and a refresh by the caller.
	 */
	public AttendanceAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself; the caller refreshes with notifyDataSetChanged.
	 */
	public void setList(List<CardInfoModel> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		if (null == mList) {
			mList = new ArrayList<CardInfoModel>();
		}
		return mList.size();
	}

	/**
	 * Returns the CardInfoModel of the row; the swipe menu unbinds the card it names.
	 */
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
		CardInfoModel mModel = mList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.attendance_manager_item, null);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.card_number_text);
			holder.tvFamily = (TextView) convertView.findViewById(R.id.card_baby_family);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous card's
		// number or holder.
		holder.tvNumber.setText("卡号：" + mModel.getCardId());
		holder.tvFamily.setText(mModel.getCardLabel());
		return convertView;
	}

	static class ViewHolder {
		TextView tvNumber;// 卡号
		TextView tvFamily;// 持卡人
	}
}
