/*
 * Describes the local my_user SQLite table and carries one user's row as a bean. The int constants
 * are positions in COLUMN_NAME, and CREATE_SQL picks each column name through them, so constants,
 * array order and schema must stay in step. For example, COLUMN_NAME[CLIENT_TYPE] is
 * COLUMN_NAME[10], which is "clientType". The instance fields mirror every column except _ID, and
 * three extra has-flags sit outside the schema.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class UserModel implements BaseColumns, Serializable {
	/**
	 * CREATE_SQL spells the table name as a literal instead of using TABLE_NAME, so renaming the
	 * table means changing both places.
	 */
	public static final String TABLE_NAME = "my_user";
	public static final int ID = 0;
	public static final int USER_ID = 1;
	/**
	 * CLIENT_TYPE is declared out of numeric order, but its value 10 still matches the position of
	 * "clientType", right after "clientVersion" at 9.
	 */
	public static final int CLIENT_TYPE = 10;
	public static final int USER_NAME = 2;
	public static final int ICON_URL = 3;
	public static final int KINDERGARTENID = 4;
	public static final int PHONE = 5;
	public static final int TYPE = 6;
	public static final int PASSWORD = 7;
	public static final int ACCOUNT = 8;
	public static final int CLIENT_VERSION = 9;
	public static final int CLASS_ID = 11;
	// 不可以随便更改这段代码
	public static final String[] COLUMN_NAME = { BaseColumns._ID, "userId", "name", "iconUrl", "kindergartenId", "phone", "type", "password", "account", "clientVersion", "clientType", "classId" };
	/**
	 * _ID is INTEGER PRIMARY KEY, so SQLite uses it as the row id. userId, name, iconUrl, phone,
	 * password, account, clientVersion and clientType are created as TEXT, while kindergartenId,
	 * type and classId are created as INTEGER.
	 */
	public static final String CREATE_SQL = "CREATE TABLE my_user(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[USER_ID] + " TEXT," + COLUMN_NAME[USER_NAME] + " TEXT," + COLUMN_NAME[ICON_URL] + " TEXT," + COLUMN_NAME[KINDERGARTENID] + " INTEGER," + COLUMN_NAME[PHONE] + " TEXT,"
			+ COLUMN_NAME[TYPE] + " INTEGER," + COLUMN_NAME[PASSWORD] + " TEXT," + COLUMN_NAME[ACCOUNT] + " TEXT," + COLUMN_NAME[CLIENT_VERSION] + " TEXT," + COLUMN_NAME[CLIENT_TYPE] + " TEXT," + COLUMN_NAME[CLASS_ID] + " INTEGER);";
	private int userId;
	private String userName;
	private String iconUrl;
	private int kindergartenId;
	private String phone;
	private int type;
	private String passWord;
	private String account;
	private String clientVersion;
	private String clientType;
	private int classId;
	/**
	 * These three flags have no column in CREATE_SQL and are set independently of the values they
	 * describe.
	 */
	private boolean isHasPassword;
	private boolean isHasIcon;
	private boolean isHasClassId;

	public String getAccount() {
		return account;
	}

	public int getClassId() {
		return classId;
	}

	public String getClientType() {
		return clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getKindergartenId() {
		return kindergartenId;
	}
	
	public String getPassWord() {
		return passWord;
	}

	public String getPhone() {
		return phone;
	}
	
	public int getType() {
		return type;
	}
	
	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isHasClassId() {
		return isHasClassId;
	}

	public boolean isHasIcon() {
		return isHasIcon;
	}
	
	public boolean isHasPassword() {
		return isHasPassword;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setHasClassId(boolean isHasClassId) {
		this.isHasClassId = isHasClassId;
	}

	public void setHasIcon(boolean isHasIcon) {
		this.isHasIcon = isHasIcon;
	}

	public void setHasPassword(boolean isHasPassword) {
		this.isHasPassword = isHasPassword;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setKindergartenId(int kindergartenId) {
		this.kindergartenId = kindergartenId;
	}
	
	
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
