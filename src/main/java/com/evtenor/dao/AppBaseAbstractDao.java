/*
 * Follows the same open-then-operate pattern as AbstractDao, but over AppBaseDbAdapter, the
 * database holding the resource, area, kindergarten, user, contact and IP configuration tables.
 * Each DAO builds its own AppBaseDbAdapter. Because onCreate and onUpgrade live in that helper, an
 * open through any DAO may create or rebuild the schema. Data calls use whatever SQLiteDatabase
 * the last openReadableDB or openWritableDB stored in the adapter.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

public abstract class AppBaseAbstractDao {

	protected AppBaseDbAdapter mDB;
	boolean writeOpen = false;
	private Context context;

	public AppBaseAbstractDao(Context context) {
		this.context = context;
		mDB = new AppBaseDbAdapter(context);

	}

	abstract String getTableName();

	public void closeDB() {
		synchronized (DbAdapter.class) {
			if (mDB != null) {
				mDB.close();
			}
		}

	}

	/**
	 * A null or empty table name skips the wipe; AppGlobalHelperDao returns null here and clears
	 * through clearAllTable instead.
	 */
	public synchronized void clearData() {
		String tableName = getTableName();
		if (!TextUtils.isEmpty(tableName)) {
			try {
				openWritableDB();
				delete(tableName, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public Context getContext() {
		return context;
	}

	/**
	 * Null-safe cursor close; callers own the cursors that query returns and close them here after
	 * reading.
	 */
	public void closeDb(Cursor cursor) {
		if (null != cursor) {
			cursor.close();
		}
	}

	public void openReadableDB() {
		try {
			mDB.openReadable();
			writeOpen = false;
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any SQLException is printed and not rethrown, and by then writeOpen is already true.
	 */
	public void openWritableDB() {
		try {
			writeOpen = true;
			mDB.openWriteable();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when at least one row was removed, per AppBaseDbAdapter.delete, so
	 * deleting from an empty table yields false.
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return mDB.delete(table, whereClause, whereArgs);
	}

	public long insert(String table, String nullColumnHack,
			ContentValues initialValues) {
		return mDB.insert(table, nullColumnHack, initialValues);
	}

	public long update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return mDB.update(table, values, whereClause, whereArgs);
	}

	public Cursor query(String sql) {
		return mDB.rawQuery(sql, null);
	}

	public Cursor query(String sql, String[] args) {
		return mDB.rawQuery(sql, args);
	}

	/**
	 * having, orderBy and limit are always passed as null, so rows come back in SQLite's own order
	 * with no cap.
	 */
	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy) {
		return mDB.query(distinct, table, columns, selection, selectionArgs,
				groupBy, null, null, null);
	}

}
