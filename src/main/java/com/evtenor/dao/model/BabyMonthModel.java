/*
 * Holds one month entry of a year and month table: static constants define the table name, columns
 * and CREATE TABLE text, and each instance carries the year, month, mark and cover photo id for a
 * row of that table.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class BabyMonthModel implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "baby_year_table";
	
	public static final int ID = 0;
	public static final int YEAR = 1;
	public static final int MONTH = 2;
	public static final int MONTH_MARK = 3;
	public static final int COVER_PHOTO_ID = 4;

	public static final String[] COLUMN_NAME = new String[] { _ID, "year",
			"month", "monthMark", "coverPhotoId" };

	/**
	 * Every column apart from the primary key is INTEGER, matching the int fields below.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME[YEAR] + " INTEGER," + COLUMN_NAME[MONTH]
			+ " INTEGER," + COLUMN_NAME[MONTH_MARK] + " INTEGER,"
			+ COLUMN_NAME[COVER_PHOTO_ID] + " INTEGER" 
			+ ");";

	private int year;
	private int month;
	private int coverPhotoId;
	private int monthMark;
	/**
	 * isNew has no matching column in CREATE_SQL, so it exists only on the object.
	 */
	private boolean isNew;

	public int getCoverPhotoId() {
		return coverPhotoId;
	}

	public int getMonth() {
		return month;
	}

	public int getMonthMark() {
		return monthMark;
	}

	public int getYear() {
		return year;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setCoverPhotoId(int coverPhotoId) {
		this.coverPhotoId = coverPhotoId;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setMonthMark(int monthMark) {
		this.monthMark = monthMark;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setYear(int year) {
		this.year = year;
	}

	

	

}
