/*
 * Models one roster entry as a row of roster_table and as a serializable value object. The static
 * members give the table name, the column names, the create statement and the column positions.
 * Each instance holds one row's values, a checked flag, a result flag and a set of has-flags. Each
 * has-flag is a plain boolean read and written through its own accessors, and nothing ties it to
 * the value field it matches.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class RosterModel implements BaseColumns,Serializable {

	/**
	 * No field here uses this nested enum; the type column is stored as a plain int.
	 */
	public static enum RosterType {
		ROSTER_NORMAL, ROSTER_BUSINESS
	}

	public static final String TABLE_NAME = "roster_table";
	public static final String[] COLUMN_NAME = { "_id", "user_Id", "name",
			"type", "group_Id", "icon_url", "roster_mark" ,"roster_id" , "group_mark", "group_type"};
	/**
	 * Produces ten columns: _id as INTEGER PRIMARY KEY, name and icon_url as TEXT, and the rest as
	 * INTEGER. Each constant from ID to GROUP_TYPE equals its column's index in COLUMN_NAME.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "
			+ RosterModel.TABLE_NAME + "(" + RosterModel.COLUMN_NAME[0]
			+ " INTEGER" + " PRIMARY KEY," + RosterModel.COLUMN_NAME[1]
			+ " INTEGER," + RosterModel.COLUMN_NAME[2] + " TEXT,"
			+ RosterModel.COLUMN_NAME[3] + " INTEGER,"
			+ RosterModel.COLUMN_NAME[4] + " INTEGER,"
			+ RosterModel.COLUMN_NAME[5] + " TEXT,"
			+ RosterModel.COLUMN_NAME[6] + " INTEGER,"
			+ RosterModel.COLUMN_NAME[7] + " INTEGER,"
			+ RosterModel.COLUMN_NAME[8] + " INTEGER,"
			+ RosterModel.COLUMN_NAME[9] + " INTEGER);";

	public static final int ID = 0;
	public static final int USER_ID = 1;
	public static final int NAME = 2;
	public static final int TYPE = 3;
	public static final int GROUP_ID = 4;
	public static final int ICON_URL = 5;
	public static final int ROSTER_MARK = 6;
	public static final int ROSTER_ID = 7;
	public static final int GROUP_MARK = 8;
	public static final int GROUP_TYPE = 9;
	
	/**
	 * These fields map to the columns user_Id, name, type, icon_url, roster_id, roster_mark,
	 * group_mark, group_Id and group_type. The _id column has no field.
	 */
	private int userId;
	private String name;
	private int type;
	private String iconUrl;
	private int rosterId;
	private int rosterMark;
	private int groupMark;
	private int groupId;
	private int groupType;
	/**
	 * This is not a column; it lives only in memory and, being non-transient, is included when the
	 * object is serialized.
	 */
	private boolean isChecked;

	/**
	 * Defaults to false and changes only through setResult.
	 */
	private boolean result;
	/**
	 * Each has-flag starts false and changes only through its own setter; setting a value, for
	 * example with setUserId, does not set hasUserId.
	 */
	private boolean hasUserId;
	private boolean hasUserName;
	private boolean hasRosterType;
	private boolean hasIconUrl;
	private boolean hasRosterId;
	private boolean hasRosterMark;
	private boolean hasRosterGroupId;
	private boolean hasGroupType;

	public int getGroupId() {
		return groupId;
	}

	public int getGroupMark() {
		return groupMark;
	}

	public int getGroupType() {
		return groupType;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public int getRosterId() {
		return rosterId;
	}

	public int getRosterMark() {
		return rosterMark;
	}

	/**
	 * Returns the raw int for the type column; no conversion to RosterType is done here.
	 */
	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isHasGroupType() {
		return hasGroupType;
	}

	public boolean isHasIconUrl() {
		return hasIconUrl;
	}

	public boolean isHasRosterGroupId() {
		return hasRosterGroupId;
	}

	public boolean isHasRosterId() {
		return hasRosterId;
	}

	public boolean isHasRosterMark() {
		return hasRosterMark;
	}

	public boolean isHasRosterType() {
		return hasRosterType;
	}

	public boolean isHasUserId() {
		return hasUserId;
	}

	public boolean isHasUserName() {
		return hasUserName;
	}

	public boolean isResult() {
		return result;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupMark(int groupMark) {
		this.groupMark = groupMark;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setHasGroupType(boolean hasGroupType) {
		this.hasGroupType = hasGroupType;
	}

	public void setHasIconUrl(boolean hasIconUrl) {
		this.hasIconUrl = hasIconUrl;
	}

	public void setHasRosterGroupId(boolean hasRosterGroupId) {
		this.hasRosterGroupId = hasRosterGroupId;
	}

	public void setHasRosterId(boolean hasRosterId) {
		this.hasRosterId = hasRosterId;
	}

	public void setHasRosterMark(boolean hasRosterMark) {
		this.hasRosterMark = hasRosterMark;
	}

	public void setHasRosterType(boolean hasRosterType) {
		this.hasRosterType = hasRosterType;
	}

	public void setHasUserId(boolean hasUserId) {
		this.hasUserId = hasUserId;
	}

	public void setHasUserName(boolean hasUserName) {
		this.hasUserName = hasUserName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setRosterId(int rosterId) {
		this.rosterId = rosterId;
	}

	public void setRosterMark(int rosterMark) {
		this.rosterMark = rosterMark;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
