/*
 * Feeds an expandable contact list in which each RosterGroupModel is a group row and its user_info
 * members are child rows. Group rows show an arrow from the group's own flag, the name with its
 * member count, and a select-all checkbox unless the group hides it or is an ad group; child rows
 * show an avatar, a name and a checkbox. A tap on a group checkbox sets the group's checked flag,
 * raises isGroupCancle and calls the registered listener, which is where member selection changes;
 * the adapter never changes members' checked flags itself.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.jnxq.activity.R;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录全部联系人：组为RosterGroupModel，组内联系人为其user_info。
 * 组标题上的复选框用来全选/取消全选该组联系人，广告组及搜索结果中不显示复选框
 */
public class ContantsAllAdapter extends BaseExpandableListAdapter {

	/**
	 * 组复选框的取消是否由用户点击产生：用户点击组复选框时置为true，
	 * ContactsFragment在程序取消选中前置为false，此时取消组选中不移除组内已选联系人
	 */
	public static boolean isGroupCancle = false;

	/**
	 * 组复选框状态改变的回调
	 */
	public interface OnGroupCheckBoxSelectChangeListener {
		void onGroupCheckBoxChange(int groupPosition, boolean isChecked);
	}

	private LayoutInflater mLayoutInflater;
	private HFinalBitmap mFinalBitmap;
	/**
	 * Starts empty and is replaced by setGroupSortsList; getGroupSortsList hands out the held list
	 * itself, so changes made through it show after a refresh.
	 */
	private List<RosterGroupModel> mGroupSortsList = new ArrayList<RosterGroupModel>();
	private OnGroupCheckBoxSelectChangeListener mCbChangeListener;

	public ContantsAllAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mFinalBitmap = HFinalBitmap.create(context);
	}

	public List<RosterGroupModel> getGroupSortsList() {
		return mGroupSortsList;
	}

	/**
	 * Keeps the caller's list itself and refreshes the list view (the search sets a new list and
	 * only expands its groups, which tells the list nothing when no group matched).
	 */
	public void setGroupSortsList(List<RosterGroupModel> list) {
		mGroupSortsList = list;
		notifyDataSetChanged();
	}

	public void setCbChangeListener(OnGroupCheckBoxSelectChangeListener listener) {
		mCbChangeListener = listener;
	}

	@Override
	public int getGroupCount() {
		if (null == mGroupSortsList) {
			mGroupSortsList = new ArrayList<RosterGroupModel>();
		}
		return mGroupSortsList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose members were never loaded has a null list and shows no children.
		List<RosterModel> users = mGroupSortsList.get(groupPosition).getUser_info();
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupSortsList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupSortsList.get(groupPosition).getSingleContant(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds is false, so the list keeps no row identity
		// across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// Final so the click listener made below captures the group of this bind, not whatever the
		// recycled view shows later.
		final RosterGroupModel group = mGroupSortsList.get(groupPosition);
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.contants_fragment_all_group_item, null);
			holder.indicator = (ImageView) convertView.findViewById(R.id.contants_all_group_indicator);
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.contants_all_groupName);
			holder.cbGroup = (CheckBox) convertView.findViewById(R.id.contants_all_group_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow follows the group's own isExpend flag, which ContactsFragment keeps in step
		// with the list's expand and collapse callbacks.
		if (group.isExpend()) {
			holder.indicator.setImageResource(R.drawable.hf_contants_icon_up);
		} else {
			holder.indicator.setImageResource(R.drawable.hf_contants_icon_down);
		}
		// The count comes from getChildrenCount, so a group whose members are null reads as
		// Name(0).
		holder.tvGroupName.setText(group.getRosterGroupName() + "(" + getChildrenCount(groupPosition) + ")");

		// A hidden checkbox keeps whatever checked state it had; only a visible one is set from
		// the group.
		if (group.isCbGone() || group.getGroupType() == GroupType.AD.value()) {
			holder.cbGroup.setVisibility(View.GONE);
		} else {
			holder.cbGroup.setVisibility(View.VISIBLE);
			holder.cbGroup.setChecked(group.isChecked());
		}
		// A click listener, not a checked-change listener, so only the user's own tap reaches the
		// fragment; setChecked above while binding does not.
		holder.cbGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when onClick runs, so isChecked is the
				// new state the user chose.
				boolean isChecked = ((CheckBox) v).isChecked();
				// The flag and the group's checked state are both set before the listener is
				// called, so the listener reads them already updated.
				isGroupCancle = true;
				group.setChecked(isChecked);
				if (mCbChangeListener != null) {
					// groupPosition is the position captured at bind time and is passed on as is.
					mCbChangeListener.onGroupCheckBoxChange(groupPosition, isChecked);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder = null;
		RosterGroupModel group = mGroupSortsList.get(groupPosition);
		RosterModel model = group.getSingleContant(childPosition);
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.contants_fragment_all_child_item, null);
			holder.imgAvater = (ImageView) convertView.findViewById(R.id.contants_all_child_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.contants_all_child_Name);
			holder.cbChild = (CheckBox) convertView.findViewById(R.id.contants_all_child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.tvName.setText(model.getName());

		// The ad test is made once per child bind and picks both the default avatar and the hidden
		// checkbox.
		boolean isAd = group.getGroupType() == GroupType.AD.value();
		// An icon of "0" counts as no icon, as in the chat list.
		if (!TextUtils.isEmpty(model.getIconUrl()) && !"0".equals(model.getIconUrl())) {
			// Avatars are requested square at the size PictureSizeUtil gives for MY_AVATAR_ICON.
			int iconWidth = PictureSizeUtil.getPix(PictureSizeUtil.MY_AVATAR_ICON);
			mFinalBitmap.display(holder.imgAvater, model.getIconUrl(), iconWidth, iconWidth, ResUrlType.HEAD_PHOTO_GET);
		} else if (isAd) {
			holder.imgAvater.setImageResource(R.drawable.hf_defult_channal_head);
		} else {
			holder.imgAvater.setImageResource(R.drawable.hf_defult_head);
		}

		// 广告组成员点击直接进入聊天，不能选择
		if (isAd) {
			holder.cbChild.setVisibility(View.GONE);
		} else {
			holder.cbChild.setVisibility(View.VISIBLE);
			// The checkbox only mirrors model.isChecked and has no listener here, so changing a
			// child's selection means changing the model and refreshing.
			holder.cbChild.setChecked(model.isChecked());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so taps on child rows reach the list's child click callback.
		return true;
	}

	static class GroupViewHolder {
		ImageView indicator;// 展开标识
		TextView tvGroupName;// 组名
		CheckBox cbGroup;// 全选
	}

	static class ChildViewHolder {
		ImageView imgAvater;// 头像
		TextView tvName;// 联系人名字
		CheckBox cbChild;// 是否已选
	}
}
