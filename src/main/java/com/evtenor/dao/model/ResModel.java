/*
 * Describes one row of resUrl_table: its SQLite create statement, its column names and their
 * positions, plus a serializable holder for one row's values. Each constant from ID to MARK equals
 * its column's index in COLUMN_NAME.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ResModel  implements BaseColumns,Serializable {

	public static final String TABLE_NAME = "resUrl_table";
	public static final String[] COLUMN_NAME = {"_id", "resType","resource","key", "mark"};
	/**
	 * Builds _id INTEGER PRIMARY KEY, resType INTEGER, resource TEXT, key TEXT and mark INTEGER.
	 * Editing COLUMN_NAME changes this statement too.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "
			+ ResModel.TABLE_NAME + "(" + COLUMN_NAME[0] + " INTEGER"
			+ " PRIMARY KEY," + COLUMN_NAME[1] + " INTEGER," + COLUMN_NAME[2]
			+ " TEXT," + COLUMN_NAME[3] + " TEXT," + COLUMN_NAME[4] + " INTEGER);";

	
	public static final int ID = 0;
	public static final int RES_TYPE = 1;
	public static final int RESOURCE = 2;
	public static final int KEY = 3;
	public static final int MARK = 4;
	
	
	private int resType;
	private String resource;
	private String key;
	private int mark;

	public String getKey() {
		return key;
	}

	public int getMark() {
		return mark;
	}

	public int getResType() {
		return resType;
	}


	public String getResource() {
		return resource;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	
}
