/*
 * Lists a kindergarten's news items, one row per KindergartenNewsEntity with its title and the
 * date of its time value. Rows come only from a list given through setList; before that getCount
 * swaps in an empty list, so the view shows nothing.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.jnxq.activity.R;
import com.evtenor.model.KindergartenNewsEntity;
import com.evtenor.utils.HFTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿园简介页面的新闻动态列表：标题及更新日期
 */
public class LoginSchoolBriefAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<KindergartenNewsEntity> mList;

	public LoginSchoolBriefAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself; the caller refreshes with notifyDataSetChanged.
	 */
	public void setList(List<KindergartenNewsEntity> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		if (null == mList) {
			mList = new ArrayList<KindergartenNewsEntity>();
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
		KindergartenNewsEntity news = mList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.login_school_brief_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.login_brief_item_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.login_brief_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(news.getTitle());
		// The time is milliseconds kept as text; it is shown as a date such as 2015-03-08.
		if (!TextUtils.isEmpty(news.getTime())) {
			// Precondition: the time text must be digits only, since Long.parseLong throws on
			// anything else and nothing here catches it.
			holder.tvTime.setText(HFTimeUtil.getDate(Long.parseLong(news.getTime())));
		} else {
			// The date is cleared for an empty time so a recycled row does not keep the previous
			// item's date.
			holder.tvTime.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;// 新闻标题
		TextView tvTime;// 更新日期
	}
}
