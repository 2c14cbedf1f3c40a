/*
 * Describes one row of an SQLite table of areas: static constants give the table name, column
 * names and the CREATE TABLE statement built from them, while each instance carries an area's
 * code, name, sort letters and mark between the database and callers.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class AreaModel implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "area_table";
	
	/**
	 * Each index constant picks an entry of COLUMN_NAME, so the order here must match the array;
	 * for example AREA_NAME is 2 and selects "areaName".
	 */
	public static final int ID = 0;
	public static final int AREA_CODE = 1;
	public static final int AREA_NAME = 2;
	public static final int AREA_SORT_LETTER = 3;
	public static final int KINDER_MARK = 4;

	public static final String[] COLUMN_NAME = new String[] { _ID, "areaCode",
			"areaName", "sort_letter" ,"kinder_mark" };

	/**
	 * The _ID column is the integer primary key; the other columns follow the order of the index
	 * constants.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME[AREA_CODE] + " TEXT," + COLUMN_NAME[AREA_NAME]
			+ " TEXT," + COLUMN_NAME[AREA_SORT_LETTER] + " TEXT,"
			+ COLUMN_NAME[KINDER_MARK]+ " INTEGER" 
			+ ");";

	private String areaCode;
	private String areaName;
	private String sortLetters;
	private int kinderMark;
	public AreaModel() {
		super();
	}


	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public int getKinderMark() {
		return kinderMark;
	}


	public String getSortLetters() {
		return sortLetters;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setKinderMark(int kinderMark) {
		this.kinderMark = kinderMark;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Leaves sortLetters null until setSortLetters is called.
	 */
	public AreaModel(String areaCode, String areaName, int kinderMark) {
		super();
		this.areaCode = areaCode;
		this.areaName = areaName;
		this.kinderMark = kinderMark;
	}

}
