/*
 * Describes a row of a chat table that mixes message kinds: constants index thirteen column names
 * and build the CREATE TABLE text, and each instance carries the sender, recipients, audience,
 * names, time, content, type, state and a command value. The long constructor fills the stored
 * fields except id and cmd, which come through setters. Unlike most models here, the class is not
 * Serializable.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

public class ChatMixModel implements BaseColumns {
	public static final String TABLE_NAME = "chat_mix_table";

	/**
	 * Each index selects the entry at that position in COLUMN_NAME; Property_First is 9 and
	 * selects "voice_time", and VOICE_PATH is 10 and selects "voice_path".
	 */
	public static final int ID = 0;
	public static final int FROM_ID = 1;
	public static final int TO_IDS = 2;
	public static final int AUDIENCE_ID = 3;
	public static final int MIX_NAMES = 4;

	public static final int MSG_TIME = 5;
	public static final int MSG_CONTENT = 6;

	public static final int MSG_TYPE = 7;
	public static final int SENDER_TYPE = 8;
	public static final int Property_First = 9;
	public static final int VOICE_PATH = 10;
	public static final int MSG_STATE = 11;

	public static final int CMD = 12;

	public static final String[] COLUMN_NAME = new String[] { _ID, "from_Id",
			"to_Ids", "audience_Id", "mix_Names", "msg_Time", "msg_content",
			"msg_type", "sender_Type", "voice_time", "voice_path", "msg_state",
			"cmd" };

	/**
	 * FROM_ID, MSG_TYPE, SENDER_TYPE, Property_First, MSG_STATE and CMD are INTEGER; the remaining
	 * columns besides _ID are TEXT, so msg_Time is stored in a TEXT column.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME[FROM_ID] + " INTEGER," + COLUMN_NAME[TO_IDS]
			+ " TEXT," + COLUMN_NAME[AUDIENCE_ID] + " TEXT,"
			+ COLUMN_NAME[MIX_NAMES] + " TEXT," + COLUMN_NAME[MSG_TIME]
			+ " TEXT," + COLUMN_NAME[MSG_CONTENT] + " TEXT,"
			+ COLUMN_NAME[MSG_TYPE] + " INTEGER,"
			+ COLUMN_NAME[SENDER_TYPE] + " INTEGER,"
			+ COLUMN_NAME[Property_First] + " INTEGER,"
			// 语音或者附件
			+ COLUMN_NAME[VOICE_PATH] + " TEXT," + COLUMN_NAME[MSG_STATE]
			+ " INTEGER," + COLUMN_NAME[CMD] + " INTEGER" + ");";

	// ID
	private int id;
	// 发送者ID
	private int fromId;
	// 聊天ID
	private String toIds;
	/**
	 * audienceId is a String here, matching its TEXT column.
	 */
	private String audienceId;
	/**
	 * mixNames maps to the mix_Names TEXT column.
	 */
	private String mixNames;
	// 发送时间
	private long msgTime;
	// 发送内容
	private String msgContent;
	// 消息类型
	private int msgType;
	// 聊天类型 群聊 单聊，模拟聊天
	private int senderType;
	private String propertyFirst;
	// 音频地址
	private String voicePath;

	// 消息状态
	private int msgState;

	/**
	 * cmd is set by neither constructor and stays 0 until setCmd is called.
	 */
	private int cmd;

	/**
	 * Leaves every field at its default, 0 or null.
	 */
	public ChatMixModel() {
		super();
	}

	/**
	 * @param fromId
	 * @param toIds
	 * @param audienceId
	 * @param mixNames
	 * @param senderType
	 * @param msgTime
	 * @param msgContent
	 * @param msgType
	 * @param propertyFirst
	 * @param voicePath
	 * @param msgState
	 */
	public ChatMixModel(int fromId, String toIds, String audienceId,
			String mixNames, int senderType, long msgTime, String msgContent,
			int msgType, String propertyFirst, String voicePath, int msgState) {
		// Copies each argument into the field of the same name; id and cmd keep their default 0.
		super();
		this.fromId = fromId;
		this.toIds = toIds;
		this.audienceId = audienceId;
		this.mixNames = mixNames;
		this.senderType = senderType;
		this.msgTime = msgTime;
		this.msgContent = msgContent;
		this.msgType = msgType;
		this.propertyFirst = propertyFirst;
		this.voicePath = voicePath;
		this.msgState = msgState;
	}

	public String getAudienceId() {
		return audienceId;
	}

	public int getCmd() {
		return cmd;
	}

	public int getFromId() {
		return fromId;
	}

	public int getId() {
		return id;
	}

	public String getMixNames() {
		return mixNames;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public int getMsgState() {
		return msgState;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getPropertyFirst() {
		return propertyFirst;
	}

	public int getSenderType() {
		return senderType;
	}

	public String getToIds() {
		return toIds;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setAudienceId(String audienceId) {
		this.audienceId = audienceId;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMixNames(String mixNames) {
		this.mixNames = mixNames;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setPropertyFirst(String propertyFirst) {
		this.propertyFirst = propertyFirst;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public void setToIds(String toIds) {
		this.toIds = toIds;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

}
