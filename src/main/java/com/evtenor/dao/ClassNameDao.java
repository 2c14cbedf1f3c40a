/*
 * Keeps pairs of class id and class name in the class_name_table SQLite table, using the open,
 * query, insert, update and delete helpers from AbstractDao. Rows are matched on
 * ClassNameModel.COLUMN_NAME[1], the class id, and column 2 holds the name. updateAndAddClass
 * checks whether the id is already stored and then updates or inserts, while addClassNameList
 * inserts without checking. Reads turn each cursor row into a model through createClassNameModel.
 * Errors are caught and printed, and the method then returns false or null, or does nothing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.ClassNameModel;

import java.util.ArrayList;
import java.util.List;

public class ClassNameDao extends AbstractDao {

	public ClassNameDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "class_name_table";
	}
	
	/**
	 * Gives false when the query finds no row, when the cursor is null or closed, or when any
	 * exception is thrown.
	 */
	public boolean isInClassNameTable(int classId)
	{
		Cursor cursor = null;
		boolean result = false;
		try
		{
			openReadableDB();
			cursor = query(buildQuerySql(classId));
			if (checkCursorAvaible(cursor) && cursor.moveToFirst())
			{
				result = true;
			}
		}
		catch(Exception e)
		{
			result = false;
			e.printStackTrace();
		}finally{
			closeDb(cursor);
		}
		
		return result;
	}
	
	/**
	 * Deletes all class name rows.
	 */
	public boolean deleteClass()
	{
		boolean result = false;
		try{
		openWritableDB();
		result = delete("class_name_table",null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For class id 7 this builds "select * from class_name_table where " followed by the class id
	 * column name and "=7".
	 */
	private String buildQuerySql(int classId)
	{
		String result = "";
		StringBuilder builder = new StringBuilder();
		builder.append("select").append(" ").append("*").append(" ")
		.append("from").append(" ").append("class_name_table").append(" ")
		.append("where").append(" ").append(ClassNameModel.COLUMN_NAME[1]).append("=").append(classId);
		result  = builder.toString();
		return result;
	}

	private boolean checkCursorAvaible(Cursor cursor)
	{
		return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
	}

	public void addClassNameList(List<ClassNameModel> models)
	{
		// Every model is inserted with no check for an existing class id, so a repeated id adds
		// another row; a null or empty list does nothing.
		if(models != null && models.size() >0)
		{
			try{
				openWritableDB();
				for(ClassNameModel model : models)
				{
						insert("class_name_table", null, buildContentValues(model));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the class with the given id, an empty model if none is stored, or null on error.
	 */
	public ClassNameModel getClassModle(int classid){
		Cursor cursor = null;
		ClassNameModel model = new ClassNameModel();
		try
		{
			String sql = "select * from " + "class_name_table"+" where " + ClassNameModel.COLUMN_NAME[1] + "="+classid;
			openReadableDB();
			cursor = query(sql);
			if(cursor != null)
			{
				// With several rows for one id, the last row read is returned; with none, the
				// fresh empty model from above is returned.
				while(cursor.moveToNext())
				{
					model = createClassNameModel(cursor);
				}
			}
			closeDb(cursor);
		}catch(Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
			return null;
		}finally{
			closeDb(cursor);
		}
		return model;
		
	}

	/**
	 * Reads all class names; returns null on error.
	 */
	public List<ClassNameModel> getClassNameList()
	{
		Cursor cursor = null;
		List<ClassNameModel> models = new ArrayList<ClassNameModel>();
		try
		{
			String sql = "select * from " + "class_name_table";
			openReadableDB();
			cursor = query(sql);
			if(cursor != null)
			{
				while(cursor.moveToNext())
				{
					ClassNameModel model = createClassNameModel(cursor);
					// Rows are kept in cursor order; an empty table gives an empty list, not null.
					models.add(model);
				}
			}
			closeDb(cursor);
		}catch(Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
			return null;
		}finally{
			closeDb(cursor);
		}
		return models;
	}

	/**
	 * Has the same effect as deleteClass, removing every row.
	 */
	public boolean deleteAllClassName() {
		boolean result = false;
		try{
			openWritableDB();
			result = delete("class_name_table", null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Updates the row with the model's class id, or inserts it if none exists.
	 * @param model
	 */
	public void updateAndAddClass(ClassNameModel model)
	{
		if(model == null)
			return;
		try {
			openWritableDB();
			
			// The values hold both columns, so an update also rewrites the class id with the same
			// value.
			ContentValues values = buildContentValues(model);
			if(isInClassNameTable(model.getClassId()))
			{
				// For class id 7 the where argument is the string "7", so only that class's row
				// changes.
				update("class_name_table",
						values,
						ClassNameModel.COLUMN_NAME[1] + "= ?",
						new String[]{String.valueOf(model.getClassId())});
			}else{
				insert("class_name_table", null, 
						values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failing column read is printed and the partly filled model is returned.
	 */
	private ClassNameModel createClassNameModel(Cursor cursor){
		ClassNameModel model = new ClassNameModel();
		try
		{
			model.setClassId(cursor.getInt(cursor.getColumnIndex(ClassNameModel.COLUMN_NAME[1])));
			model.setClassName(cursor.getString(cursor.getColumnIndex(ClassNameModel.COLUMN_NAME[2])));
		}catch(Exception e){
			e.printStackTrace();
		}
		return model;
	}

	private ContentValues buildContentValues(ClassNameModel model)
	{
		ContentValues values = new ContentValues();
		values.put(ClassNameModel.COLUMN_NAME[1], model.getClassId());
		values.put(ClassNameModel.COLUMN_NAME[2], model.getClassName());
		return values;
	}
}
