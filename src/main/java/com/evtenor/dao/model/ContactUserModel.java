/*
 * Holds one contact's profile and the schema of contact_userModel that stores it. The seven index
 * constants point into COLUMN_NAME, from which CREATE_SQL is built. Each value field has a boolean
 * flag alongside it, such as isHasIconUrl, with contextId serving userId. The flags are set and
 * read separately from the values and have no column.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 联系人资料
 */
public class ContactUserModel implements BaseColumns,Serializable{
	
	private static final long serialVersionUID = 1051489476779544682L;
	
	public final static int ID=0;
	public final static int USER_ID=1;
	public final static int USER_NAME=2;
	public final static int ICON_URL=3;
	public final static int USER_TYPE=4;
	public final static int USER_MARK=5;
	public final static int USER_SCOPE=6;
	
	public final static String TABLE_NAME="contact_userModel";
	
	public final static String[]COLUMN_NAME=new String[]{
		_ID,
		"userId",
		"userName",
		"iconUrl",
		"userType",
		"userMark",
		"userScope"};
	
	/**
	 * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the rowid. An
	 * insert without _id gets one more than the current largest id, and ids freed at the top can
	 * be handed out again.
	 */
	public final static String CREATE_SQL="CREATE TABLE "+TABLE_NAME+"("+
		COLUMN_NAME[0]+" INTEGER PRIMARY KEY,"+
		COLUMN_NAME[1]+" TEXT,"+
		COLUMN_NAME[2]+" TEXT,"+
		COLUMN_NAME[3]+" TEXT,"+
		COLUMN_NAME[4]+" INTEGER,"+
		COLUMN_NAME[5]+" INTEGER,"+
		COLUMN_NAME[6]+" TEXT"+
		");";
	
	private int userId;//用户id
	
	private String userName;//用户名
	
	private String iconUrl;//用户头像路径
	
	private int userType;//用户类型
	
	private int userMark;//用户标志
	
	/**
	 * The field name is capitalized. setUserScope assigns it without "this.", which works only
	 * because the parameter is named userScope.
	 */
	private String UserScope;//用户范围
	
	//是否有userId字段
	private boolean contextId;

	/**
	 * contextId and the isHas flags below all default to false, so a new object reports no field
	 * present until the matching setter is called.
	 */
	public boolean isContextId() {
		return contextId;
	}

	public void setContextId(boolean contextId) {
		this.contextId = contextId;
	}

	/**
	 * Sets isHasUseName. Its getter, isHasUseName, is declared further down with the other flag
	 * getters.
	 */
	public void setHasUseName(boolean isHasUseName) {
		this.isHasUseName = isHasUseName;
	}
	//判断类型
	private boolean isHasIconUrl;//是否有iconurl
	
	private boolean isHasUseName;//是否有userName
	
	private boolean isHasUserType;//是否有userType
	
	private boolean isHasUserScope;//是否有UserSpoce
	
	private boolean isHasUserMark;//是否有usermark

	

	
	public String getIconUrl() {
		return iconUrl;
	}

	public int getUserId() {
		return userId;
	}

	public int getUserMark() {
		return userMark;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserScope() {
		return UserScope;
	}

	public int getUserType() {
		return userType;
	}

	public boolean isHasIconUrl() {
		return isHasIconUrl;
	}

	public boolean isHasUseName() {
		return isHasUseName;
	}

	public boolean isHasUserMark() {
		return isHasUserMark;
	}

	public boolean isHasUserScope() {
		return isHasUserScope;
	}

	public boolean isHasUserType() {
		return isHasUserType;
	}

	
	public void setHasIconUrl(boolean isHasIconUrl) {
		this.isHasIconUrl = isHasIconUrl;
	}

	
	public void setHasUserMark(boolean isHasUserMark) {
		this.isHasUserMark = isHasUserMark;
	}

	
	public void setHasUserScope(boolean isHasUserScope) {
		this.isHasUserScope = isHasUserScope;
	}

	
	public void setHasUserType(boolean isHasUserType) {
		this.isHasUserType = isHasUserType;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	
	public void setUserMark(int userMark) {
		this.userMark = userMark;
	}

	

	public void setUserName(String userName) {
		this.userName = userName;
	}
	

	public void setUserScope(String userScope) {
		UserScope = userScope;
	}

	
	public void setUserType(int userType) {
		this.userType = userType;
	}

	

}
