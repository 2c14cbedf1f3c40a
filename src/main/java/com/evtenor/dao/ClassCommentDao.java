/*
 * Stores and reads batch comments in the batch_comment_table SQLite table through the open, query,
 * insert and delete helpers inherited from AbstractDao. Each public method opens the database
 * itself before its work, so callers need no setup call. Column 1 of BatchCommentModel.COLUMN_NAME
 * holds the batch id and column 2 the comment id, and lookups and deletes key on these two. Writes
 * convert a model to ContentValues and reads rebuild a model from the current cursor row. Most
 * failures are caught and printed, and the method then returns false, -1 or what it had built so
 * far.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.BatchCommentModel;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentDao extends AbstractDao{

	public ClassCommentDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "batch_comment_table";
	}
	
	/**
	 * True only when a non-null, open cursor has at least one row for this comment id; any
	 * exception gives false.
	 */
	public boolean isHasIdInTable(int id)
	{
		Cursor cursor = null;
		boolean result = false;
		try
		{
			openReadableDB();
			cursor = query(buildQuerySql(id));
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
	
	private boolean checkCursorAvaible(Cursor cursor)
	{
		return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
	}
	
	/**
	 * For id 42 this yields "select * from batch_comment_table where " followed by the comment id
	 * column name and "=42"; the int parameter keeps the value numeric.
	 */
	private String buildQuerySql(int id)
	{
		String result = "";
		StringBuilder builder = new StringBuilder();
		builder.append("select").append(" ").append("*").append(" ")
		.append("from").append(" ").append("batch_comment_table").append(" ")
		.append("where").append(" ").append(BatchCommentModel.COLUMN_NAME[2]).append("=").append(id);
		result  = builder.toString();
		return result;
	}
	
	public void addBatchCommentList(List<BatchCommentModel> models)
	{
		// A null or empty list does nothing.
		if(models != null && models.size() >0)
		{
			try{
			openWritableDB();
			for(BatchCommentModel item : models)
			{
				// This lookup closes only its cursor in its finally block; the database stays
				// open for the insert below.
				if(!isHasIdInTable(item.getCommentId())){
					// Only unseen comment ids are inserted, so sending the same list twice adds no
					// second rows; an exception ends the loop and skips the remaining items.
					insert("batch_comment_table", null, buildContentValues(item));
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public boolean deleteBatchCommentByBatchId(int batchId){
		boolean result = false;
		try{
		openWritableDB();
		StringBuilder builder = new StringBuilder();
		builder.append(BatchCommentModel.COLUMN_NAME[1]).append(" = ").append("?");
		String whereClause = builder.toString();
		String[] whereArgs = new String[]{""+batchId};
		// The batch id is bound as a string argument, and every comment of that batch is removed.
		result = delete("batch_comment_table", whereClause, whereArgs);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Deletes the comment and returns the id of its batch, or -1 if the comment is not stored.
	 */
	public int deleteRoster(int commentId){
		// The batch id is read before the delete, because once the row is gone it can no longer be
		// found; it is returned even if the delete then throws.
		int batchId = getBatchId(commentId);
		if(batchId != -1)
		{
			try {
				openWritableDB();
				StringBuilder builder = new StringBuilder();
				builder.append(BatchCommentModel.COLUMN_NAME[2]).append(" = ").append("?");
				String whereClause = builder.toString();
				String[] whereArgs = new String[]{""+commentId};
				delete("batch_comment_table", whereClause, whereArgs);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return batchId;
	}

	public boolean deleteAllComments()
	{
		boolean result = false;
		try{
			openWritableDB();
			result = delete("batch_comment_table", null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	public List<BatchCommentModel> getBatchCommentList(int batchId)
	{
		Cursor cursor = null;
		List<BatchCommentModel> models = new ArrayList<BatchCommentModel>();
		try{
			openReadableDB();
			String sql = "select * from " + "batch_comment_table" + " where "+
					BatchCommentModel.COLUMN_NAME[1] + " = " +batchId;
			
			cursor = query(sql);
			if(cursor != null)
			{
				while(cursor.moveToNext())
				{
					BatchCommentModel model = createBatchPhotoModel(cursor);
					// Inserting at index 0 reverses the cursor order, so rows read A, B, C come
					// back as C, B, A.
					models.add(0, model);
				}
			}
			closeDb(cursor);
		}catch(Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
		}finally{
			closeDb(cursor);
		}
		return models;
	}
	public int getBatchId(int commentId)
	{
		Cursor cursor = null;
		int batchId = -1;
		try{
			openReadableDB();
			String sql = "select * from " + "batch_comment_table" + " where "+
					BatchCommentModel.COLUMN_NAME[2] + " = " +commentId;
			
			cursor = query(sql);
			if(cursor != null)
			{
				// If several rows share the comment id, the last row's batch id wins; with no rows
				// the result stays -1.
				while(cursor.moveToNext())
				{
					batchId = cursor.getInt( cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[1]));
					Log.e("sql", "comment--batchID:" +batchId);

				}
			}
			closeDb(cursor);
		}catch(Exception e)
		{
			closeDb(cursor);
			e.printStackTrace();
			return -1;
		}finally{
			closeDb(cursor);
		}
		return batchId;
	}
	
	/**
	 * A column failure is printed and the partly filled model is still returned.
	 */
	private BatchCommentModel createBatchPhotoModel(Cursor c)
	{
		BatchCommentModel model = new BatchCommentModel();
		try{
			model.setBatchId(c.getInt(c.getColumnIndex(BatchCommentModel.COLUMN_NAME[1])));
			model.setCommentId(c.getInt(c.getColumnIndex(BatchCommentModel.COLUMN_NAME[2])));
			model.setSenderName(c.getString(c.getColumnIndex(BatchCommentModel.COLUMN_NAME[3])));
			model.setSenderTime(c.getString(c.getColumnIndex(BatchCommentModel.COLUMN_NAME[4])));
			model.setContent(c.getString(c.getColumnIndex(BatchCommentModel.COLUMN_NAME[5])));
			model.setSenderId(c.getInt(c.getColumnIndex(BatchCommentModel.COLUMN_NAME[6])));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return model;
	}
	
	private ContentValues buildContentValues(BatchCommentModel model)
	{
		// Column 0 is never written, and columns 1 to 6 match the indexes read in
		// createBatchPhotoModel.
		ContentValues values = new ContentValues();
		values.put(BatchCommentModel.COLUMN_NAME[1], model.getBatchId());
		values.put(BatchCommentModel.COLUMN_NAME[2], model.getCommentId());
		values.put(BatchCommentModel.COLUMN_NAME[3], model.getSenderName());
		values.put(BatchCommentModel.COLUMN_NAME[4], model.getSenderTime());
		values.put(BatchCommentModel.COLUMN_NAME[5], model.getContent());
		values.put(BatchCommentModel.COLUMN_NAME[6], model.getSenderId());
		return values;
	}

	
}
