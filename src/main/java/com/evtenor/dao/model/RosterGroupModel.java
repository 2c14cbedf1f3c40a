/*
 * Models a roster group both as a row of roster_group_table and as an entry holding its
 * RosterModel members. The static part gives the create statement and the column positions. Each
 * instance holds the row's values, flags for checked, expanded and checkbox-hidden state, and the
 * has-flags. getChildCount and getSingleContant read user_info directly, so both need a list to be
 * present.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RosterGroupModel implements BaseColumns,Serializable {
	
	public static final String TABLE_NAME = "roster_group_table";
	public static final String[] COLUMN_NAME = { "_id", "rosterGroupId",
			"rosterGroupName", "rosterGroupStateMark", "group_type","list_Mark" };
	/**
	 * Builds _id INTEGER PRIMARY KEY, rosterGroupId INTEGER, rosterGroupName TEXT and
	 * rosterGroupStateMark, group_type and list_Mark as INTEGER. The index constants below follow
	 * the same order.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "
			+ RosterGroupModel.TABLE_NAME + "(" + RosterGroupModel.COLUMN_NAME[0]
			+ " INTEGER" + " PRIMARY KEY," + RosterGroupModel.COLUMN_NAME[1] + " INTEGER,"
			+ RosterGroupModel.COLUMN_NAME[2] + " TEXT," + RosterGroupModel.COLUMN_NAME[3]
			+ " INTEGER," + RosterGroupModel.COLUMN_NAME[4] + " INTEGER,"
			+ RosterGroupModel.COLUMN_NAME[5] + " INTEGER);";

    public static final int ID = 0;
	public static final int GROUP_ID = 1;
	public static final int GROUP_NAME = 2;
	public static final int STATE_MARK = 3;
	public static final int GROUP_TYPE = 4;
	public static final int LIST_MARK = 5;
	
	private String rosterGroupName;
	private int rosterGroupId;
	
	private int rosterGroupStateMark;
	private int groupType;
	private int listMark;
	/**编辑模式复选框是否隐藏**/
	private boolean cbGone;
	/**
	 * This field is public as well as reachable through isChecked/setChecked, so it can also be
	 * written directly; it starts false.
	 */
	public boolean isChecked = false;
	/***用来查询数据库是否存在该字段，解析时使用*/
	private boolean hasName;
	private boolean hasRosterGroupId;
	private boolean hasRosterGroupType;
	/**
	 * A boolean flag with its own isContextId/setContextId accessors.
	 */
	private boolean contextId;
	
	private boolean isExpend;

	/**
	 * Null after the no-argument constructor, and after the two-argument one if it is passed null.
	 * Only the name-only constructor creates an empty list.
	 */
	private List<RosterModel> user_info = null;

    /**
     * Leaves user_info null, so call setUser_info before getChildCount or getSingleContant;
     * otherwise they throw NullPointerException.
     */
    public RosterGroupModel() {
    	
    }

	public RosterGroupModel(String rosterGroupName) {
		this.rosterGroupName = rosterGroupName;
		user_info = new ArrayList<RosterModel>();
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to that list show up among
	 * this group's members.
	 */
	public RosterGroupModel(String rosterGroupName,
			List<RosterModel> user_info) {
		this.rosterGroupName = rosterGroupName;
		this.user_info = user_info;
	}

	public int getChildCount() {
		return this.user_info.size();
	}

	public int getGroupType() {
		return groupType;
	}

	public int getListMark() {
		return listMark;
	}

	public int getRosterGroupId() {
		return rosterGroupId;
	}

	public String getRosterGroupName() {
		return rosterGroupName;
	}

	public int getRosterGroupStateMark() {
		return rosterGroupStateMark;
	}

	/**
	 * Delegates to List.get, so an index outside 0 to getChildCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public RosterModel getSingleContant(int index) {
		return this.user_info.get(index);
	}

	public List<RosterModel> getUser_info() {
		return user_info;
	}

	public boolean isCbGone() {
		return cbGone;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isContextId() {
		return contextId;
	}

	public boolean isExpend() {
		return isExpend;
	}

	public boolean isHasName() {
		return hasName;
	}

	public boolean isHasRosterGroupId() {
		return hasRosterGroupId;
	}

	public boolean isHasRosterGroupType() {
		return hasRosterGroupType;
	}

	public void setCbGone(boolean cbGone) {
		this.cbGone = cbGone;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setContextId(boolean contextId) {
		this.contextId = contextId;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setHasName(boolean hasName) {
		this.hasName = hasName;
	}

	public void setHasRosterGroupId(boolean hasRosterGroupId) {
		this.hasRosterGroupId = hasRosterGroupId;
	}

	public void setHasRosterGroupType(boolean hasRosterGroupType) {
		this.hasRosterGroupType = hasRosterGroupType;
	}

	public void setListMark(int listMark) {
		this.listMark = listMark;
	}

	public void setRosterGroupId(int rosterGroupId) {
		this.rosterGroupId = rosterGroupId;
	}

	public void setRosterGroupName(String rosterGroupName) {
		this.rosterGroupName = rosterGroupName;
	}

	public void setRosterGroupStateMark(int rosterGroupStateMark) {
		this.rosterGroupStateMark = rosterGroupStateMark;
	}

	public void setUser_info(List<RosterModel> user_info) {
		this.user_info = user_info;
	}
	
}
