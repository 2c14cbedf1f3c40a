/*
 * Describes a card record: constants give the table name, column names and CREATE TABLE text,
 * instances hold the card id, label and user id, and static getters return those same constants.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class CardInfoModel implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "card_table";
	
	public static final int ID = 0;
	public static final int CARDID = 1;
	public static final int CARDLABEL = 2;
	public static final int USERID = 3;

	public static final String[] COLUMN_NAME = new String[] { _ID, "cardId",
			"cardLabel", "userId", "userType" };

	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME[CARDID] + " TEXT," + COLUMN_NAME[CARDLABEL]
			+ " TEXT," + COLUMN_NAME[USERID] + " INTEGER" + ");";

	private String cardId;
	private String cardLabel;
	private int userId;

	public String getCardId() {
		return cardId;
	}

	public String getCardLabel() {
		return cardLabel;
	}

	public int getUserId() {
		return userId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCardLabel(String cardLabel) {
		this.cardLabel = cardLabel;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Returns the shared array itself, so changing an element changes the column names for every
	 * user of the class.
	 */
	public static String[] getColumnName() {
		return COLUMN_NAME;
	}

	public static String getCreateSql() {
		return CREATE_SQL;
	}

	/**
	 * Static, so it returns the column index 0, not a row id; instances have no id field.
	 */
	public static int getId() {
		return ID;
	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * @return the cardlabel
	 */
	public static int getCardlabel() {
		// Returns the column index 2, not an instance's label.
		return CARDLABEL;
	}

	/**
	 * @return the userid
	 */
	public static int getUserid() {
		return USERID;
	}

	

	

}
