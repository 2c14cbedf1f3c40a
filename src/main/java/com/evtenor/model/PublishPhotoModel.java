/*
 * Holds bnonce, clientBatchId, clientContext, errorInfo and an upload server record with type,
 * addr and maxConnection, all through plain accessors. Implementing BaseColumns only adds
 * Android's _ID and _COUNT constants.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class PublishPhotoModel implements BaseColumns, Serializable {
	private static final long serialVersionUID = 5648918828142170992L;
	private String bnonce;
	private int clientBatchId;
	private long clientContext;
	private String errorInfo;
	/**
	 * This field has no access modifier, so any class in this package can read or set it without
	 * the accessors.
	 */
	UploadServerInfo uploadServer;

	public String getBnonce() {
		return bnonce;
	}

	public int getClientBatchId() {
		return clientBatchId;
	}

	public long getClientContext() {
		return clientContext;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public UploadServerInfo getUploadServer() {
		return uploadServer;
	}

	public void setBnonce(String bnonce) {
		this.bnonce = bnonce;
	}

	public void setClientBatchId(int clientBatchId) {
		this.clientBatchId = clientBatchId;
	}

	public void setClientContext(long clientContext) {
		this.clientContext = clientContext;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setUploadServer(UploadServerInfo uploadServer) {
		this.uploadServer = uploadServer;
	}

	/**
	 * This is an inner, non-static class. Instances need an outer PublishPhotoModel, created as
	 * outer.new UploadServerInfo(), and they serialize that outer object along with themselves.
	 */
	public class UploadServerInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int maxConnection;
		private int type;
		private String addr;

		public String getAddr() {
			return addr;
		}

		public int getMaxConnection() {
			return maxConnection;
		}

		public int getType() {
			return type;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setMaxConnection(int maxConnection) {
			this.maxConnection = maxConnection;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

}
