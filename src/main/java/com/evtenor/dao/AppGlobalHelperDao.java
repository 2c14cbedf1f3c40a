/*
 * Empties every table in AppBaseDbAdapter.getTableNames by opening the database for writing and
 * deleting all rows from each; a failure is printed and stops the loop at that table.
 */
package com.evtenor.dao;

import android.content.Context;

public class AppGlobalHelperDao extends AppBaseAbstractDao {

	public AppGlobalHelperDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return null;
	}

	public synchronized void clearAllTable() {
		try {
			openWritableDB();
			String[] tableNames = AppBaseDbAdapter.getTableNames();

			for (String tableName : tableNames) {
				delete(tableName, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
