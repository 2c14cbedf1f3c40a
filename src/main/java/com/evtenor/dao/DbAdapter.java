/*
 * Manages a per-user SQLite database file through SQLiteOpenHelper. onCreate creates all tables
 * and their indexes in one transaction. onUpgrade clears stored preferences, drops every listed
 * table and rebuilds the schema. The data methods delegate to the db field, which only
 * openReadable or openWriteable set, so one of those must run before delete, insert, query, update
 * or rawQuery.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassNameModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.RosterGroupModel;
import com.evtenor.dao.model.RosterModel;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtils;

public class DbAdapter extends SQLiteOpenHelper{
	
	/**
	 * Raising this number makes an older installed database run onUpgrade, which discards all
	 * table data.
	 */
	public static final int DATABASE_VERSITON = 6;

	/**
	 * Computed once when the class initialises: user id 1001 gives "1001_happyface.db3". Being
	 * static final, it keeps that value even if the user id later changes within the same process.
	 */
	public static final String DATABASE_NAME = MyUserUtil.getUserId()+"_" + "happyface.db3";

	/**
	 * Holds the handle from the last open call and stays null until one is made.
	 */
	private SQLiteDatabase db;


	public DbAdapter(Context mContext) {
		super(mContext, DATABASE_NAME, null, DATABASE_VERSITON);
		Log.e("DbAdapter", "MyUserUtil.getUserId()------------------->" + MyUserUtil.getUserId());
	}

	/**
	 * Closes only the handle stored by the last open call and does not call super.close().
	 */
	@Override
	public void close() {
		if(db!=null){
			db.close();
		}
	}
	
	/**
	 * True when at least one row was removed.
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs){
		return 	db.delete(table, whereClause, whereArgs) > 0;
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values){
		long result = db.insert(table, nullColumnHack, values);
		return result;
	}

	/**
	 * Tables are created before the indexes that refer to them. If any statement throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch; the
	 * exception is printed, not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL(RosterModel.CREATE_SQL);
			db.execSQL(RosterGroupModel.CREATE_SQL);
			db.execSQL(ChatModel.CREATE_SQL);
			db.execSQL(ChatMixModel.CREATE_SQL);
			db.execSQL(BabyMonthModel.CREATE_SQL);
			db.execSQL(BabyPhotoInfoModel.CREATE_SQL);
			db.execSQL(ClassBatchModel.CREATE_SQL);
			db.execSQL(BatchCommentModel.CREATE_SQL);
			db.execSQL(ClassPhotoModel.CREATE_SQL);
			db.execSQL(ClassNameModel.CREATE_SQL);
			db.execSQL(CardInfoModel.CREATE_SQL);
			
			//联系人
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_roster_id ON "
					+ "roster_table" + " ( "
					+ RosterModel.COLUMN_NAME[7] + " ) ");
			// IF NOT EXISTS lets each index statement run without error when an index of that name
			// already exists.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_user_id ON "
					+ "roster_table" + " ( "
					+ RosterModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_group_id ON "
					+ "roster_table" + " ( "
					+ RosterModel.COLUMN_NAME[4] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_roster_type ON "
					+ "roster_table" + " ( "
					+ RosterModel.COLUMN_NAME[3] + " ) ");

			//联系人群组
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_roster_group_id ON "
					+ "roster_group_table" + " ( "
					+ RosterGroupModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_group_type ON "
					+ "roster_group_table" + " ( "
					+ RosterGroupModel.COLUMN_NAME[4] + " ) ");
			
			
			//消息记录
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_time ON "
					+ "chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[6] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_audience_id ON "
					+ "chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[2] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_sender_type ON "
					+ "chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[5] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mix_context_id ON "
					+ "chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[15] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_state ON "
					+ "chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[9] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_is_read ON "
					+ "chat_log_table" + " ( "
					+ ChatModel.COLUMN_NAME[10] + " ) ");
			
			//商训通
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mixaudience_id ON "
					+ "chat_mix_table" + " ( "
					+ ChatMixModel.COLUMN_NAME[3] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mixmsg_time ON "
					+ "chat_mix_table" + " ( "
					+ ChatMixModel.COLUMN_NAME[5] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_mixmsg_state ON "
					+ "chat_mix_table" + " ( "
					+ ChatMixModel.COLUMN_NAME[11] + " ) ");
			
			//宝宝月份
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_babyyear ON "
					+ "baby_year_table" + " ( "
					+ BabyMonthModel.COLUMN_NAME[1] + " ) ");
			
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_babymonth ON "
					+ "baby_year_table" + " ( "
					+ BabyMonthModel.COLUMN_NAME[2] + " ) ");
			
			//宝宝相片详细
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photo_id ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[1] + " ) ");
			
		
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photoinfoyear ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[6] + " ) ");
			
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photoinfomonth ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[7] + " ) ");


			db.execSQL("CREATE INDEX IF NOT EXISTS idx_photo_time ON "
					+ "baby_photo_info_table" + " ( "
					+ BabyPhotoInfoModel.COLUMN_NAME[3] + " ) ");


			//班级动态
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classbatch_id ON "
					+ "class_batch_table" + " ( "
					+ ClassBatchModel.COLUMN_NAME[7] + " ) ");

			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classbatch_time ON "
					+ "class_batch_table" + " ( "
					+ ClassBatchModel.COLUMN_NAME[2] + " ) ");

			db.execSQL("CREATE INDEX IF NOT EXISTS idx_sender_id ON "
					+ "class_batch_table" + " ( "
					+ ClassBatchModel.COLUMN_NAME[3] + " ) ");


			//动态评论
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_commentabatch_id ON "
					+ "batch_comment_table" + " ( "
					+ BatchCommentModel.COLUMN_NAME[1] + " ) ");

			db.execSQL("CREATE INDEX IF NOT EXISTS idx_comment_id ON "
					+ "batch_comment_table" + " ( "
					+ BatchCommentModel.COLUMN_NAME[2] + " ) ");

			//动态图片
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classphoto_id ON "
					+ "batch_photo_table" + " ( "
					+ ClassPhotoModel.COLUMN_NAME[2] + " ) ");

			db.execSQL("CREATE INDEX IF NOT EXISTS idx_batch_id ON "
					+ "batch_photo_table" + " ( "
					+ ClassPhotoModel.COLUMN_NAME[1] + " ) ");

			db.execSQL("CREATE INDEX IF NOT EXISTS idx_native_class_batchid ON "
					+ "batch_photo_table" + " ( "
					+ ClassPhotoModel.COLUMN_NAME[9] + " ) ");



			db.execSQL("CREATE INDEX IF NOT EXISTS idx_classname_id ON "
					+ "class_name_table" + " ( "
					+ ClassNameModel.COLUMN_NAME[1] + " ) ");

			//成长相册信息

			db.execSQL("CREATE INDEX IF NOT EXISTS idx_cardid ON "
					+ "card_table" + " ( "
					+ CardInfoModel.COLUMN_NAME[1] + " ) ");
			
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
		 	db.endTransaction();
		} 
	}

	/**
	 * Ignores both version numbers: any upgrade clears SpUtils preferences, drops each name from
	 * getTableNames, then calls onCreate. The transaction begun inside onCreate nests within this
	 * one, so the drop and the rebuild commit together.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			SpUtils.clear(HFApplication.getContext());
			// Only tables named in this list are dropped; a table missing from it would survive
			// the upgrade.
			String tableNames[] = getTableNames();
			for (String name: tableNames) {
				db.execSQL("DROP TABLE IF EXISTS " + name);
			}
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Returns this so that a query can be chained after opening. getReadableDatabase can return a
	 * writable handle when one is available.
	 */
	public DbAdapter openReadable() {
		db = getReadableDatabase();
		return this;
	}
	
	public DbAdapter openWriteable() {
		db = getWritableDatabase();
		return this;
	}
	
	/**
	 * Passes every argument straight to SQLiteDatabase.query. It throws NullPointerException if
	 * neither open method has run yet.
	 */
	public Cursor query(boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit){
		return db.query(distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}
	
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs){
		return db.update(table, values, whereClause, whereArgs);
	}
	public Cursor rawQuery(String sql, String[] selectionArgs){
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Returns 8 names: the full list without chat_log_table, baby_year_table and
	 * baby_photo_info_table.
	 */
	public static String[] getClearTableNames(){
		return new String[]{
				"roster_table", "roster_group_table", "chat_mix_table",
				"class_batch_table","batch_comment_table","batch_photo_table",
				"class_name_table","card_table"
		};
	}

	/**
	 * Returns the 11 tables created by onCreate, in the same order; onUpgrade relies on this list
	 * to drop them.
	 */
	public static String[] getTableNames(){
		return new String[]{
				"roster_table","roster_group_table","chat_log_table" ,
				"chat_mix_table","baby_year_table","baby_photo_info_table",
				"class_batch_table","batch_comment_table","batch_photo_table",
				"class_name_table","card_table"
		};
	}
	
}
