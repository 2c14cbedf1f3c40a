/*
 * Defines ip_configuration_table and a plain holder for one row of it, with ip, port and pri all
 * integers. Unlike the other models, it is not Serializable.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

public class IpConfigurationModel implements BaseColumns{

	public static final int ID=0;
	public static final int IP=1;
	public static final int PORT=2;
	public static final int PRI=3;
	
	public static final String TABLE_NAME="ip_configuration_table";
	
	public static final String[] COLUMN_NAME=new String[]{
		_ID,
		"ip",
		"port",
		"pri"};
	
	/**
	 * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite treats it as the rowid.
	 */
	public static final String CREATE_SQL="CREATE TABLE "+
		TABLE_NAME+"("+
		COLUMN_NAME[0]+" INTEGER PRIMARY KEY,"+
		COLUMN_NAME[1]+" INTEGER,"+
		COLUMN_NAME[2]+" INTEGER,"+
		COLUMN_NAME[3]+" INTEGER);";
	
	/**
	 * id is an int here, while ClassBatchModel and ClassPhotoModel keep their row id as a long.
	 */
	private int id;
	
	private int ip;
	
	private int port;
	
	private int pri;

	public int getId() {
		return id;
	}

	public int getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getPri() {
		return pri;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPri(int pri) {
		this.pri = pri;
	}
	
	
	
}
