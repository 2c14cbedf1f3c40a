/*
 * Describes one photo of a batch: a schema for batch_photo_table plus an object that also carries
 * upload progress. The eleven int constants index COLUMN_NAME, and CREATE_SQL is built from that
 * array, so all three must change together. Fields beyond the columns, such as the byte buffers,
 * speeds, progress, isFail, isMulti and position, hold state that has no column. The object is
 * Serializable with a fixed serialVersionUID.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ClassPhotoModel implements BaseColumns,Serializable{
	/**
	 * Fixed so that serialized photos stay readable across builds as long as the fields stay
	 * compatible. No field here is transient, so the byte buffers are written along with the rest.
	 */
	private static final long serialVersionUID = 724040277762011138L;
	
	public final static String TABLE_NAME="batch_photo_table";
	public final static int ID=0;
	public final static int BATCH_ID=1;
	public final static int PHOTO_ID=2;
	public final static int SENDER_TIME=3;
	public final static int PRAISES_NUMBER=4;
	public final static int PRAISES_NAME=5;
	public final static int IS_PRAISED=6;
	public final static int SEDN_STATE=7;
	public final static int LOCAL_URL=8;
	public final static int NATIVE_CLASS_BATCHID=9;
	public final static int BNONCE=10;
	
	
	/**
	 * Entry 0 is BaseColumns._ID. Unlike ClassBatchModel, some names here are camelCase, such as
	 * "sendState" and "localUrl", so queries must use these exact strings.
	 */
	public static final String[] COLUMN_NAME=new String[]{
		_ID,//0
		"batch_id",//1
		"photo_id",//2
		"sender_time",//3
		"praises_number",//4
		"praises_name",//5
		"is_praised",//6
		"sendState",//7
		"localUrl",//8
		"nativeClassBatchId",//9
		"bnonce"//10
	
	};
	
	/**
	 * sender_time, praises_name, localUrl, nativeClassBatchId and bnonce are text. The other
	 * columns are integer, with _ID as the autoincrement key.
	 */
	public static final String CREATE_SQL="create table "+TABLE_NAME+"("+
			COLUMN_NAME[0]+" integer primary key autoincrement,"+
			COLUMN_NAME[1]+" integer,"+
			COLUMN_NAME[2]+" integer,"+
			COLUMN_NAME[3]+" text,"+
			COLUMN_NAME[4]+" integer,"+
			COLUMN_NAME[5]+" text,"+
			COLUMN_NAME[6]+" integer,"+
			COLUMN_NAME[7]+" integer,"+
			COLUMN_NAME[8]+" text,"+
			COLUMN_NAME[9]+" text,"+
			COLUMN_NAME[10]+" text"+
	
			");";
	
	/**
	 * Backs the bnonce column at index BNONCE.
	 */
	private String bNonce;
	/**
	 * 发送上来return中发送本地过来的nonce给fgupload
	 * @return
	 */
	public String getbNonce() {
		return bNonce;
	}

	public void setbNonce(String bNonce) {
		this.bNonce = bNonce;
	}

	public long getNativeClassBatchId() {
		return nativeClassBatchId;
	}

	public void setNativeClassBatchId(long nativeClassBatchId) {
		this.nativeClassBatchId = nativeClassBatchId;
	}

	/**
	 * Backs the nativeClassBatchId column at index NATIVE_CLASS_BATCHID.
	 */
	private long nativeClassBatchId;
	
	
	
	/**
	 * bulkConut is a long while bulkSize is an int, and neither has a column.
	 */
	private long bulkConut;//上传图的string数组size
	
	public long getBulkConut() {
		return bulkConut;
	}

	public void setBulkConut(long bulkConut) {
		this.bulkConut = bulkConut;
	}

	private boolean isComplete=false;//上传状态
	
	

	private String localUrl;
	
	
	private double averageSpeed;//平均速度
	
	
	private double uploadProgress;//本张图上传进度

	/**
	 * Like isFail and isMulti, these flags have no column in CREATE_SQL.
	 */
	private boolean isHasSendState;//是否有发送状态字段
	private boolean isHasClassBatchId;//是否有本地发送id字段
	
	/**
	 * id, batchId, photoId, senderTime, praisesNumber, praisesName and isPraised back the first
	 * seven columns, ID through IS_PRAISED.
	 */
	private long id;
	private int batchId;
	private int photoId;
	private String senderTime;
	private int praisesNumber;
	private String praisesName;
	/**
	 * Held as an int rather than a boolean, matching the integer is_praised column.
	 */
	private int isPraised;
	public double getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(double uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	/**
	 * bulkByte and uploadBulkByte are stored and returned as the same array references, so changes
	 * made through a getter's result show up in this object.
	 */
	private byte[] bulkByte;
	
	public byte[] getBulkByte() {
		return bulkByte;
	}

	public void setBulkByte(byte[] bulkByte) {
		this.bulkByte = bulkByte;
	}

	public byte[] getUploadBulkByte() {
		return uploadBulkByte;
	}

	public void setUploadBulkByte(byte[] uploadBulkByte) {
		this.uploadBulkByte = uploadBulkByte;
	}

	private byte[] uploadBulkByte;
	
	private int bulkSize;
	
	private String currentSpeed;
	
	public String getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(String currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public int getBulkSize() {
		return bulkSize;
	}

	public void setBulkSize(int bulkSize) {
		this.bulkSize = bulkSize;
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	private boolean isMulti;//是否多张图片上传
	
	

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	private boolean isFail;//是否失败图片
	public boolean isFail() {
		return isFail;
	}

	public void setFail(boolean isFail) {
		this.isFail = isFail;
	}

	private int position;//零时储存selectPosition大图点击位置
	

	/**
	 * 是否拥有发送状态字段
	 * @return
	 */
	public boolean isHasSendState() {
		return isHasSendState;
	}

	public void setHasSendState(boolean isHasSendState) {
		this.isHasSendState = isHasSendState;
	}

	/**
	 * 判断是否有本地的发送id字段
	 * @return
	 */
	public boolean isHasClassBatchId() {
		return isHasClassBatchId;
	}

	public void setHasClassBatchId(boolean isHasClassBatchId) {
		this.isHasClassBatchId = isHasClassBatchId;
	}
	/**
	 * 获取本地的发送状态
	 */
	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/**
	 * Backs the sendState column at index SEDN_STATE.
	 */
	private int sendState;//图片上传状态

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public int getBatchId() {
		return batchId;
	}
	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}
	public int getPhotoId() {
		return photoId;
	}
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public String getSenderTime() {
		return senderTime;
	}
	public void setSenderTime(String senderTime) {
		this.senderTime = senderTime;
	}
	public int getPraisesNumber() {
		return praisesNumber;
	}
	public void setPraisesNumber(int praisesNumber) {
		this.praisesNumber = praisesNumber;
	}
	public String getPraisesName() {
		return praisesName;
	}
	public void setPraisesName(String praisesName) {
		this.praisesName = praisesName;
	}
	public int getIsPraised() {
		return isPraised;
	}
	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
