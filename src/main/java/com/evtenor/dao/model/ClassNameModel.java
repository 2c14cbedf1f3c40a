/*
 * Pairs a class id with its name and defines the three-column class_name_table that stores them.
 * _ID is the autoincrement key, class_id is an integer and class_name is text.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ClassNameModel implements BaseColumns,Serializable {
	
	public final static String TABLE_NAME="class_name_table";
	/**
	 * Indexes into COLUMN_NAME, so COLUMN_NAME[CLASS_NAME] is "class_name".
	 */
	public final static int ID=0;
	public final static int CLASS_ID=1;
	public final static int CLASS_NAME=2;
	
	public static final String[] COLUMN_NAME=new String[]{
    		_ID,
    		"class_id",
    		"class_name"};
	
	public static final String CREATE_SQL="create table "+TABLE_NAME+"("+
    		COLUMN_NAME[0]+" integer primary key autoincrement,"+
    		COLUMN_NAME[1]+" integer,"+
    		COLUMN_NAME[2]+" text"+");";
	
	private int classId;
	
	private String className;

	public ClassNameModel() {
		super();
	}

	/**
	 * Sets both fields at once. The no-argument constructor leaves classId at 0 and className
	 * null.
	 */
	public ClassNameModel(int classId,String className){
		this.classId=classId;
		this.className=className;
	}
	public int getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
