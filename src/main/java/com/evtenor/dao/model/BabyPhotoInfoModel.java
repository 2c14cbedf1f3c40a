/*
 * Describes a baby photo record: static constants name the table and its ten columns and build the
 * CREATE TABLE text. Each instance holds the stored fields plus a local path and byte buffers that
 * have no column. Callers fill it through setters and read it back through getters, and the class
 * performs no checks of its own.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class BabyPhotoInfoModel implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "baby_photo_info_table";
	
	/**
	 * Indices 0 to 9 select entries of COLUMN_NAME in order, e.g. IS_READ is 8 and picks
	 * "is_read"; adding a column means extending the constants, the array and CREATE_SQL together.
	 */
	public static final int ID = 0;
	public static final int PHOTO_ID = 1;
	public static final int COMMENT = 2;
	public static final int PHOTO_TIME = 3;
	public static final int PHOTO_WIDTH = 4;
	public static final int PHOTO_HEIGHT = 5;
	public static final int YEAR = 6;
	public static final int MONTH = 7;
	public static final int IS_READ = 8;
	public static final int MARK = 9;

	public static final String[] COLUMN_NAME = new String[] { _ID, "photoId",
			"comment", "photoTime", "photoWidth", "photoHeight",
			"year", "month", "is_read", "mark" };

	/**
	 * photoTime and comment are the only TEXT columns; all the others are INTEGER.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME[PHOTO_ID] + " INTEGER," + COLUMN_NAME[COMMENT]
			+ " TEXT," + COLUMN_NAME[PHOTO_TIME] + " TEXT,"
			+ COLUMN_NAME[PHOTO_WIDTH] + " INTEGER,"
			+ COLUMN_NAME[PHOTO_HEIGHT] + " INTEGER,"
			+ COLUMN_NAME[YEAR] + " INTEGER,"
			+ COLUMN_NAME[MONTH] + " INTEGER,"
			+ COLUMN_NAME[IS_READ] + " INTEGER,"
			+ COLUMN_NAME[MARK] + " INTEGER"
			+ ");";
	/**
	 * id is a long because an SQLite INTEGER PRIMARY KEY holds the 64-bit row id.
	 */
	private long id;
	private int photoId;
	private long photoTime;
	private String comment;
	private int photoWidth;
	private int photoHeight;
	private int year;
	private int month;
	/**
	 * SQLite has no boolean type, which is why the is_read column is INTEGER.
	 */
	private boolean isRead;
	private int mark;
	/**
	 * localUrl through uploadBulkByte have no column in CREATE_SQL and exist only on the object.
	 */
	private String localUrl;
	private String fnonce;
	private int bulkSize;
	private long bulkConut;
	/**
	 * The getters and setters keep and hand out the array references themselves, so a caller that
	 * changes a returned array changes this object's data too.
	 */
	private byte[] bulkByte;
	private byte[] uploadBulkByte;

	public byte[] getBulkByte() {
		return bulkByte;
	}

	public long getBulkConut() {
		return bulkConut;
	}

	public int getBulkSize() {
		return bulkSize;
	}

	public String getComment() {
		return comment;
	}

	public String getFnonce() {
		return fnonce;
	}

	public long getId() {
		return id;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getMark() {
		return mark;
	}

	public int getMonth() {
		return month;
	}

	public int getPhotoHeight() {
		return photoHeight;
	}

	public int getPhotoId() {
		return photoId;
	}

	public long getPhotoTime() {
		return photoTime;
	}

	public int getPhotoWidth() {
		return photoWidth;
	}

	public byte[] getUploadBulkByte() {
		return uploadBulkByte;
	}

	public int getYear() {
		return year;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setBulkByte(byte[] bulkByte) {
		this.bulkByte = bulkByte;
	}

	public void setBulkConut(long bulkConut) {
		this.bulkConut = bulkConut;
	}

	public void setBulkSize(int bulkSize) {
		this.bulkSize = bulkSize;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setFnonce(String fnonce) {
		this.fnonce = fnonce;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setPhotoHeight(int photoHeight) {
		this.photoHeight = photoHeight;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public void setPhotoTime(long photoTime) {
		this.photoTime = photoTime;
	}

	public void setPhotoWidth(int photoWidth) {
		this.photoWidth = photoWidth;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setUploadBulkByte(byte[] uploadBulkByte) {
		this.uploadBulkByte = uploadBulkByte;
	}

	public void setYear(int year) {
		this.year = year;
	}

	

	

}
