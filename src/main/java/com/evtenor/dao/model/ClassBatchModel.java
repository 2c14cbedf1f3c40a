/*
 * Describes one class batch both as a SQLite table schema and as an in-memory object. TABLE_NAME,
 * COLUMN_NAME and CREATE_SQL define the table, and the int constants are positions in COLUMN_NAME,
 * so COLUMN_NAME[SEND_STATE] is "send_state". The instance fields mirror those columns and add
 * lists of comments and photos that have no column. The class is Serializable, so a whole batch,
 * its lists included, can be passed around as one object.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassBatchModel implements BaseColumns,Serializable {

	public static final String TABLE_NAME="class_batch_table";
	
	/**
	 * Each constant is an index into COLUMN_NAME and must match its order, so adding a column
	 * means extending the array, these indexes and CREATE_SQL together.
	 */
	public static final int ID=0;
	public static final int BATCH_ID=1;
	public static final int BATCH_TIME=2;
	public static final int SENDER_ID=3;
	public static final int SENDER_NAME=4;
	public static final int SENDER_ICON_URI=5;
	public static final int DESCRIPTION=6;
	public static final int CLASS_ID=7;
	public static final int LAST_TIME=8;
	public static final int SEND_STATE=9;
	
	/**
	 * Entry 0 is BaseColumns._ID, the "_id" column, which CREATE_SQL makes the autoincrement
	 * primary key.
	 */
	public static final String[] COLUMN_NAME=new String[]{
   		_ID,//0
   		"batch_id",//1
   		"batch_time",//2
   		"sender_id",//3
   		"sender_name",//4
   		"sender_icon_uri",//5
   		"description",//6
   		"class_id",//7
   		"last_time",//8
   		"send_state"//9
   	};
	
	/**
	 * Built by indexing COLUMN_NAME, so renaming an entry there also renames the column here.
	 * batch_time, sender_name, sender_icon_uri and description are text, and the other columns are
	 * integer.
	 */
	public static final String CREATE_SQL="create table "+TABLE_NAME+"("+
			COLUMN_NAME[0]+" integer primary key autoincrement,"+
			COLUMN_NAME[1]+" integer,"+
			COLUMN_NAME[2]+" text,"+
			COLUMN_NAME[3]+" integer,"+
			COLUMN_NAME[4]+" text,"+
			COLUMN_NAME[5]+" text,"+
			COLUMN_NAME[6]+" text,"+
			COLUMN_NAME[7]+" integer,"+
			COLUMN_NAME[8]+" integer,"+
			COLUMN_NAME[9]+" integer);";
	
	/**
	 * Local row key matching the _ID column. It is kept as a long, unlike the int batchId.
	 */
	private long id;
	
	private List<BatchCommentModel> commentList;//点赞
	
	private List<ClassPhotoModel> failPhotoList;//失败的图片列表
	
	private List<ClassPhotoModel> sendPhotoList;//发送的图片列表
	

	private int batchId;//集合id
	
	private String batchTime;//集合时间
	
	private int senderId;//发送者id
	
	private String senderName;//发送者名字
	
	private String senderIconUri;//发送图标地址
	
	private String description;//集合说明
	/**
	 * photoList, commentList and praiseNumber have no column in CREATE_SQL.
	 */
	private List<ClassPhotoModel> photoList;//集合
	private int classId;//班级id
	
	private int sendState;//发送状态
	
	
	private int lastTime;//最后修改时间
	
	private int praiseNumber;//集合点赞数量

	public int getBatchId() {
		return batchId;
	}

	public String getBatchTime() {
		return batchTime;
	}

	public int getClassId() {
		return classId;
	}

	public List<BatchCommentModel> getCommentList() {
		return commentList;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Creates an empty list on the first call, so this never returns null and callers can add to
	 * the result directly. After setFailPhotoList(null), the next call makes a new empty list.
	 */
	public List<ClassPhotoModel> getFailPhotoList() {
		if(failPhotoList==null){
			failPhotoList=new ArrayList<ClassPhotoModel>();
		}
		return failPhotoList;
	}

	public long getId() {
		return id;
	}

	public int getLastTime() {
		return lastTime;
	}

	public List<ClassPhotoModel> getPhotoList() {
		return photoList;
	}

	public int getPraiseNumber() {
		return praiseNumber;
	}

	/**
	 * Uses the same lazy creation as getFailPhotoList. getPhotoList and getCommentList, by
	 * contrast, return null until they are set.
	 */
	public List<ClassPhotoModel> getSendPhotoList() {
		if(sendPhotoList==null){
			sendPhotoList=new ArrayList<ClassPhotoModel>();
		}
		return sendPhotoList;
	}

	public int getSendState() {
		return sendState;
	}

	public String getSenderIconUri() {
		return senderIconUri;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}
	
	public void setBatchTime(String batchTime) {
		this.batchTime = batchTime;
	}
	
	public void setClassId(int classId) {
		this.classId = classId;
	}
	
	
	public void setCommentList(List<BatchCommentModel> commentList) {
		this.commentList = commentList;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	public void setFailPhotoList(List<ClassPhotoModel> failPhotoList) {
		this.failPhotoList = failPhotoList;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Stores into lastTime, the value that getLastTime returns.
	 */
	public void setLasTime(int lastTime) {
		this.lastTime = lastTime;
	}
	public void setPhotoList(List<ClassPhotoModel> photoList) {
		this.photoList = photoList;
	}
	
	public void setPraiseNumber(int praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	
	public void setSendPhotoList(List<ClassPhotoModel> sendPhotoList) {
		this.sendPhotoList = sendPhotoList;
	}
	
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	
	public void setSenderIconUri(String senderIconUri) {
		this.senderIconUri = senderIconUri;
	}
	
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
}
