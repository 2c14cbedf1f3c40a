/*
 * Feeds a two-level expandable list from a list of RegisterSelectBean groups. Each group row shows
 * a name and an arrow icon, and each child row shows one string taken from its group by index. The
 * list comes in through setReisterList and must be set before the widget asks for counts or views,
 * since every lookup indexes into it directly. Group and child rows reuse recycled views through a
 * holder kept in the view tag, so inflation and findViewById run only when convertView is null.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.evtenor.model.RegisterSelectBean;

import java.util.List;

public class RegisterExpendListViewAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Group data; null until setReisterList is called, and stored by reference, so changes to the
	 * caller's list show up here.
	 */
	private List<RegisterSelectBean> mReisterList;

	public RegisterExpendListViewAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

	}

	public Object getChild(int groupPosition, int childPosition) {
		return mReisterList.get(groupPosition).getSingleContant(childPosition);
	}

	/**
	 * Ids are just positions, so they are unique only within one group; hasStableIds returns false
	 * alongside this.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHodler childViewHodler;
		String text = mReisterList.get(groupPosition).getSingleContant(
				childPosition);
		// A null convertView means there is no recycled row: inflate one and cache its text view
		// in a holder tag; otherwise read back the holder tagged on first inflation.
		if (convertView == null) {
			childViewHodler = new ChildViewHodler();
			convertView = mLayoutInflater.inflate(
					R.layout.register_first_child_item, null);
			childViewHodler.tvChildName = (TextView) convertView
					.findViewById(R.id.register_expend_child_item_text);
			convertView.setTag(childViewHodler);
		} else {
			childViewHodler = (ChildViewHodler) convertView.getTag();
		}
		childViewHodler.tvChildName.setText(text);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return mReisterList.get(groupPosition).getChildCount();
	}

	public Object getGroup(int groupPosition) {
		return mReisterList.get(groupPosition);
	}

	public int getGroupCount() {
		// 父级项的数量
		return mReisterList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		RegisterSelectBean bean = mReisterList.get(groupPosition);
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.register_first_group_item, null);
			groupViewHolder.tvGroupName = (TextView) convertView
					.findViewById(R.id.register_expend_group_item_text);
			groupViewHolder.indicator = (ImageView) convertView
					.findViewById(R.id.register_expend_group_item_img);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow follows the bean's own isExpend flag, not the isExpanded argument, so the icon
		// is only right if something keeps that flag in step with expand and collapse events.
		if (!bean.isExpend()) {
			groupViewHolder.indicator.setImageResource(R.drawable.hf_next_icon);
		} else {
			groupViewHolder.indicator.setImageResource(R.drawable.hf_down_icon);
		}
		groupViewHolder.tvGroupName.setText(bean.getGroupName());
		return convertView;
	}

	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Every child row accepts clicks.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	static class ChildViewHodler {
		TextView tvChildName;

	}

	static class GroupViewHolder {
		TextView tvGroupName;
		ImageView indicator;
	}

	public List<RegisterSelectBean> getReisterList() {
		return mReisterList;
	}

	public void setReisterList(List<RegisterSelectBean> mReisterList) {
		this.mReisterList = mReisterList;
	}

}
