/*
 * Defines and opens the app's base SQLite database, whose file name is prefixed with the
 * configured app id. onCreate builds six tables from the models' CREATE_SQL strings, plus indexes
 * on chosen columns, in one transaction. onUpgrade wipes stored preferences and login info, drops
 * every table from getTableNames and rebuilds them, discarding old rows. The open methods store
 * the resulting SQLiteDatabase in a field that delete, insert, update and the queries then use, so
 * one of them must be called first.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.IpConfigurationModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.ResModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtilsPublic;

public class AppBaseDbAdapter extends SQLiteOpenHelper {
	/**
	 * Evaluated once when the class loads, through HFUtil.initConfig(), so a different app id
	 * gives a separate database file.
	 */
	public static final String DATABASE_NAME = HFUtil.initConfig().getAppID()
			+ "_happyface.db3";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every table listed in
	 * getTableNames.
	 */
	public static final int DATABASE_VERSITON = 3;
	private SQLiteDatabase db;

	public AppBaseDbAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSITON);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement throws, the exception is caught and the transaction ends without being
		// marked successful, so none of the tables or indexes are kept.
		db.beginTransaction();
		try {
			// create table sql
			db.execSQL(ResModel.CREATE_SQL);
			db.execSQL(AreaModel.CREATE_SQL);
			db.execSQL(KindergartenModel.CREATE_SQL);
			db.execSQL(UserModel.CREATE_SQL);
			db.execSQL(ContactUserModel.CREATE_SQL);
			db.execSQL(IpConfigurationModel.CREATE_SQL);
			// create index sql
			db.execSQL("CREATE INDEX IF NOT EXISTS res_type ON "
					+ "resUrl_table" + " ( "
					+ ResModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS area_code ON "
					+ "area_table" + " ( "
					+ AreaModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS kinderarea_code ON "
					+ "kindergarten_table" + "( "
					+ KindergartenModel.COLUMN_NAME[9] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS  idx_kinderarten ON "
					+ "kindergarten_table" + "( "
					+ KindergartenModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_contactuser ON "
					+ "contact_userModel" + " ( "
					+ ContactUserModel.COLUMN_NAME[1] + " ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_user ON "
					+ "my_user" + "( " + UserModel.COLUMN_NAME[1]
					+ " ) ");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			// Preferences and login info are cleared outside the database, so they stay cleared
			// even if the rebuild below fails and rolls back.
			SpUtilsPublic.clear(HFApplication.getContext());
			MyUserUtil.clearLoginInfo(HFApplication.getContext());
			String[] tableNames = getTableNames();
			for (String tableName : tableNames) {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
			// onCreate runs on the same db and opens a nested transaction; its endTransaction does
			// not commit, and the outer setTransactionSuccessful here decides the outcome.
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Lists the tables dropped on upgrade and emptied by AppGlobalHelperDao; a new table must be
	 * added here as well as in onCreate to take part in both.
	 */
	public static String[] getTableNames() {
		return new String[] { "resUrl_table",
				"area_table", "kindergarten_table",
				"contact_userModel", "my_user",
				"ip_configuration_table" };

	}

	public AppBaseDbAdapter openReadable() {
		db = getReadableDatabase();
		return this;

	}

	public AppBaseDbAdapter openWriteable() {
		db = getWritableDatabase();
		return this;
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Turns the removed-row count into a boolean: true only when at least one row was deleted.
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs) > 0;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return db.query(distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}
}
