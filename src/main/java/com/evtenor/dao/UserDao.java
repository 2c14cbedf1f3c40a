/*
 * Stores and reads one user record per user id in the "my_user" table through the helpers of
 * AppBaseAbstractDao. addUser checks with isUserTable whether the id exists and then updates or
 * inserts the full row. updateUser changes only the icon, password and class id fields whose
 * has-flags are set. Lookups rebuild a UserModel from cursor columns. Exceptions are caught and
 * printed, so a failed call gives no error to the caller.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.UserModel;

/**
 * 类描述: 用户信息数据库操作类
 */
public class UserDao extends AppBaseAbstractDao {

	public UserDao(Context context) {
		super(context);
	}
	
	public void addUser(UserModel model){
		if(model != null){
			try {
				this.openWritableDB();
				// Uses COLUMN_NAME[1] to [8] but not [11], so addUser never writes the class id;
				// only updateUser sets it.
				ContentValues values = buildContentValues(model);
				// Existence decides update versus insert, keyed on the user id string, e.g. user 7
				// is matched with the argument "7".
				if (isUserTable(model.getUserId())) {
					this.update(getTableName(), values, UserModel.COLUMN_NAME[1]+"= ?", new String[]{String.valueOf(model.getUserId())});
				}else {
					this.insert(getTableName(), null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public UserModel getUserById(int userId){
		UserModel model = null;
		Cursor c = null;
		try {
			this.openReadableDB();
			// Created before the query so a missing user gives an empty UserModel rather than
			// null; null comes back only after an exception.
			model = new UserModel();
			c = this.query("select * from " + getTableName()+" where "+UserModel.COLUMN_NAME[1]+"="+userId);
			if (c != null) {
				while (c.moveToNext()) {
					// Each matching row replaces the model, so the last one read is returned.
					model = createUserModel(c);
				}
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeDb(c);
		}
		return null;
	}

	@Override
	String getTableName() {
		return "my_user";
	}
	
	private ContentValues buildContentValues(UserModel model){
		ContentValues values = new ContentValues();
		values.put(UserModel.COLUMN_NAME[1], model.getUserId());
		values.put(UserModel.COLUMN_NAME[8], model.getAccount());
		values.put(UserModel.COLUMN_NAME[2], model.getUserName());
		values.put(UserModel.COLUMN_NAME[3], model.getIconUrl());
		values.put(UserModel.COLUMN_NAME[4], model.getKindergartenId());
		values.put(UserModel.COLUMN_NAME[6], model.getType());
		values.put(UserModel.COLUMN_NAME[5], model.getPhone());
		values.put(UserModel.COLUMN_NAME[7], model.getPassWord());
		return values;
	}
	
	private String buildQuerySql(int userId){
		StringBuilder sb = new StringBuilder("select * from ");
		sb.append(getTableName())
		.append(" where ")
		.append(UserModel.COLUMN_NAME[1])
		.append("=")
		.append(userId);
		return sb.toString();
	}
	
	private boolean checkCursorAvaible(Cursor c) {
		return c != null && c.getCount() > 0 && !c.isClosed();
	}
	
	private UserModel createUserModel(Cursor cursor){
		UserModel model = new UserModel();
		try {
			// Fields are read one by one in this order. If a column read throws, e.g. the class id
			// at index 11, the earlier fields stay set and the rest keep defaults.
			model.setUserId(cursor.getInt(cursor.getColumnIndex(UserModel.COLUMN_NAME[1])));
			model.setUserName(cursor.getString(cursor.getColumnIndex(UserModel.COLUMN_NAME[2])));
			model.setIconUrl(cursor.getString(cursor.getColumnIndex(UserModel.COLUMN_NAME[3])));
			model.setPhone(cursor.getString(cursor.getColumnIndex(UserModel.COLUMN_NAME[5])));
			model.setType(cursor.getInt(cursor.getColumnIndex(UserModel.COLUMN_NAME[6])));
			model.setKindergartenId(cursor.getInt(cursor.getColumnIndex(UserModel.COLUMN_NAME[4])));
			model.setAccount(cursor.getString(cursor.getColumnIndex(UserModel.COLUMN_NAME[8])));
			model.setPassWord(cursor.getString(cursor.getColumnIndex(UserModel.COLUMN_NAME[7])));
			model.setClassId(cursor.getInt(cursor.getColumnIndex(UserModel.COLUMN_NAME[11])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	public boolean isUserTable(int userId){
		Cursor c = null;
		boolean isYes = false;
		try {
			this.openReadableDB();
			c = this.query(buildQuerySql(userId));
			// True only for a non-null, open cursor with at least one row. Any exception gives
			// false, which makes addUser try an insert.
			isYes = checkCursorAvaible(c) && c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeDb(c);
		}
		return isYes;
	}
	
	/**
	 * 
	 * 函数功能描述:改变用户信息
	 * 
	 * @param user
	 *            UserModel
	 */
	public void updateUser(UserModel user) {
		if(user != null){
			try {
				this.openWritableDB();
				// Starts empty and gets only the flagged fields, so if no has-flag is set the
				// update carries no values.
				ContentValues values = new ContentValues();
				if (user.isHasIcon()) {
					values.put(UserModel.COLUMN_NAME[3],
							user.getIconUrl());
				}
				if (user.isHasPassword()) {
					values.put(UserModel.COLUMN_NAME[7],
							user.getPassWord());
				}
				if (user.isHasClassId()) {
					values.put(UserModel.COLUMN_NAME[11],
							user.getClassId());
				}
				// Matches on the user id alone. A null user skips the whole update without any
				// signal to the caller.
				this.update(getTableName(), values, UserModel.COLUMN_NAME[1]+"= ?", new String[]{String.valueOf(user.getUserId())});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
