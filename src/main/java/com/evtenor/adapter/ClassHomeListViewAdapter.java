/*
 * Binds a post's comments as name and content rows, capping the rows at MAX_SHOW_COUNT unless the
 * adapter is told it sits in the comment screen. The cap only limits getCount; the full list stays
 * held, so switching the flag and refreshing shows every comment.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.jnxq.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级社交条目中的评论列表。班级社交页面最多显示5条(其余由"更多评论"进入评论页面查看)，评论页面显示全部
 */
public class ClassHomeListViewAdapter extends BaseAdapter {
	/**
	 * 非评论页面最多显示的评论条数，与ClassHomeAdapter中显示"更多评论"的条件(多于5条)一致
	 */
	private static final int MAX_SHOW_COUNT = 5;
	private LayoutInflater mLayoutInflater;
	private List<BatchCommentModel> mCommentList;
	/**
	 * Defaults to false, so a new adapter caps the rows until setIsCommentActivity(true) is
	 * called.
	 */
	private boolean isCommentActivity = false;

	public ClassHomeListViewAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself; the caller refreshes with notifyDataSetChanged.
	 */
	public void setCommentList(List<BatchCommentModel> list) {
		mCommentList = list;
	}

	/**
	 * @param isComment true:在评论页面，显示全部评论
	 */
	public void setIsCommentActivity(boolean isComment) {
		isCommentActivity = isComment;
	}

	@Override
	public int getCount() {
		if (null == mCommentList) {
			mCommentList = new ArrayList<BatchCommentModel>();
		}
		// Example: with 8 comments the post view shows rows 0 to 4 while the comment screen shows
		// all 8; with 3 comments both show 3.
		if (!isCommentActivity && mCommentList.size() > MAX_SHOW_COUNT) {
			return MAX_SHOW_COUNT;
		}
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		BatchCommentModel comment = mCommentList.get(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.class_social_home_fragment_listview_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.class_discuss_text_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.class_discuss_text_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(comment.getSenderName() + "：");
		holder.tvContent.setText(comment.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;// 评论人
		TextView tvContent;// 评论内容
	}
}
