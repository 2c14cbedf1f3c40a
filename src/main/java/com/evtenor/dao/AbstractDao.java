/*
 * Base for DAOs that work on one table through a DbAdapter. Each instance creates its own adapter,
 * and subclasses name their table through getTableName. Callers must open the database with
 * openReadableDB or openWritableDB before delete, insert, update or query, because those calls
 * pass straight through to the adapter. clearData does both steps to empty the subclass's table.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

public abstract class AbstractDao {

	protected DbAdapter mDB;
	boolean writeOpen = false;
	private Context context;

	public AbstractDao(Context context) {
		this.context = context;
		mDB = new DbAdapter(context);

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
	 * Skips a null or empty table name; open or delete failures are printed and swallowed, so the
	 * caller gets no sign that the table was not cleared.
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

	public void closeDb(Cursor cursor) {
		if (null != cursor) {
			cursor.close();
		}
	}

	/**
	 * An SQLException while opening is printed and not rethrown, so callers cannot tell the open
	 * failed.
	 */
	public void openReadableDB() {
		try {
			mDB.openReadable();
			writeOpen = false;
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void openWritableDB() {
		try {
			// The flag is set before the open, so it reads true even when opening throws.
			writeOpen = true;
			mDB.openWriteable();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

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

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy) {
		return mDB.query(distinct, table, columns, selection, selectionArgs,
				groupBy, null, null, null);
	}

}
