/*
 * Models one comment of a batch in an SQLite table: static constants name the seven columns and
 * build the CREATE TABLE text, and each instance carries the batch id, comment id, sender name, id
 * and time, and the content.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class BatchCommentModel implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "batch_comment_table";
	
	public static final int ID = 0;
	public static final int BATCH_ID = 1;
	public static final int COMMENT_ID = 2;
	public static final int SENDER_NAME = 3;
	public static final int SENDER_TIME = 4;
	public static final int CONTENT = 5;
	public static final int SENDER_ID = 6;

	public static final String[] COLUMN_NAME = new String[] { _ID, "batch_id",
			"comment_id", "sender_name", "sender_time", "content", "sender_id" };

	/**
	 * Unlike the other tables here, _ID uses AUTOINCREMENT, so SQLite does not reuse the row ids
	 * of deleted rows; the lower-case keywords are accepted by SQL the same as upper case.
	 */
	public static final String CREATE_SQL = "create table " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " integer primary key autoincrement,"
			+ COLUMN_NAME[BATCH_ID] + " integer,"
			+ COLUMN_NAME[COMMENT_ID] + " integer,"
			+ COLUMN_NAME[SENDER_NAME] + " text,"
			+ COLUMN_NAME[SENDER_TIME] + " text,"
			+ COLUMN_NAME[CONTENT] + " text,"
			+ COLUMN_NAME[SENDER_ID] + " integer)";

	/**
	 * No field holds the _ID value; the object carries only the six data columns.
	 */
	private int batchId;
	private int commentId;
	private String senderName;
	/**
	 * senderTime is kept as a String, matching the text column sender_time.
	 */
	private String senderTime;
	private String content;
	private int senderId;

	public int getBatchId() {
		return batchId;
	}

	public int getCommentId() {
		return commentId;
	}

	public String getContent() {
		return content;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderTime() {
		return senderTime;
	}

	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderTime(String senderTime) {
		this.senderTime = senderTime;
	}

	

	

}
