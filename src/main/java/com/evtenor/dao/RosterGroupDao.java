/*
 * Stores and reads roster groups in the "roster_group_table" table through the open, query,
 * update, insert and delete helpers of AbstractDao. Rows are keyed by COLUMN_NAME[1], the roster
 * group id, and some calls also match on COLUMN_NAME[4], the group type. Each public method opens
 * the database itself, so callers need no setup order. Exceptions are caught and printed, not
 * rethrown. A failed call gives false, null or a default model instead of an error.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.GroupType;
import com.evtenor.dao.model.RosterGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 群组 数据库操作类
 */
public class RosterGroupDao extends AbstractDao {

	public RosterGroupDao(Context context) {
		super(context);
	}

	/**
	 * 
	 * 函数功能描述:删除所有群组
	 * 
	 * @return
	 */
	public boolean deleteAllGroupRosters() {
		// Stays false when opening or deleting throws, so a false result covers both a failed
		// delete and an exception.
		boolean result = false;
		try {
			this.openWritableDB();
			// Neither a where clause nor arguments is given, so no row filter is applied.
			result = this.delete(getTableName(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 函数功能描述:删除所有群组
	 * 
	 * @return
	 */
	public boolean deleteAllGroups() {
		// The inner try does all the work; the outer try has an empty finally, so it returns the
		// same result as the inner block.
		try {
			boolean result = false;
			try {
				this.openWritableDB();
				result = this.delete(getTableName(), null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		} finally {
		}
	}

	/**
	 * 
	 * 函数功能描述:根据id删除群组
	 * 
	 * @return
	 */
	public boolean deleteRosterGroup(int id) {
		boolean result = false;
		try {
			this.openWritableDB();
			StringBuilder builder = new StringBuilder();
			// Builds a "<id column> = ?" clause and binds the id as a string argument, e.g. id 12
			// is bound as "12".
			builder.append(RosterGroupModel.COLUMN_NAME[1]).append(" = ")
					.append("?");
			result = this.delete(getTableName(), builder.toString(),
					new String[] { id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 根据id和类型删除群组
	 * 
	 */
	public boolean deleteRosterGroupAndType(int id, int type) {
		boolean result = false;
		try {
			this.openWritableDB();
			StringBuilder builder = new StringBuilder();
			// The id and the type are appended straight into the clause with no bound arguments,
			// e.g. id 12 and type 4 give "<id column> = 12 and <type column> = 4".
			builder.append(RosterGroupModel.COLUMN_NAME[1]).append(" = ")
					.append(id).append(" and ").append(RosterGroupModel.COLUMN_NAME[4])
					.append(" = ").append(type);
			result = this.delete(getTableName(), builder.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 函数功能描述:更新一个群组
	 * 
	 */
	public boolean updateRosterGroup(RosterGroupModel roster) {
		boolean result = false;
		// -1 stands for "no update done". It is kept when opening or updating throws, so the
		// result below is false.
		long rowNum = -1;
		if (roster != null) {
			try {
				this.openWritableDB();
				// Only the id, name and type fields whose has-flags are set are written, and the
				// state mark is always written, so unflagged columns keep their stored values.
				ContentValues values = createCollectionMsgCV(roster);
				StringBuilder builder = new StringBuilder();
				builder.append(RosterGroupModel.COLUMN_NAME[1] + "=  ")
						.append("?");
				rowNum = this.update(getTableName(), values, builder.toString(),
						new String[] { String.valueOf(roster
								.getRosterGroupId()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True only when at least one row reported as changed; a null roster skips this and
			// returns false.
			result = rowNum > 0;
		}
		return result;
	}
	
	/**
	 * Holds just the id and the state mark. The id is written back with the same value it is
	 * matched on, so only the mark changes.
	 */
	private ContentValues buildUpdateContentValues(RosterGroupModel roster) {
		ContentValues values = new ContentValues();
		values.put(RosterGroupModel.COLUMN_NAME[1], roster.getRosterGroupId());
		values.put(RosterGroupModel.COLUMN_NAME[3], roster.getRosterGroupStateMark());
		return values;
	}

	/**
	 * 
	 * 函数功能描述:根据id和类型更新群组的状态标记
	 * 
	 */
	public boolean updateRosterGroupMark(RosterGroupModel roster) {
		boolean result = false;
		long rowNum = -1;
		if (roster != null) {
			try {
				this.openWritableDB();
				ContentValues values = buildUpdateContentValues(roster);
				StringBuilder builder = new StringBuilder();
				// Matches on both id and type, so a group with the same id but another type is
				// left untouched.
				builder.append(RosterGroupModel.COLUMN_NAME[1] + " = ")
						.append("?").append(" and ")
						.append(RosterGroupModel.COLUMN_NAME[4] + " = ")
						.append("?");
				rowNum = this.update(getTableName(), values, builder.toString(),
						new String[] { String.valueOf(roster
								.getRosterGroupId()), String.valueOf(roster.getGroupType()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = rowNum > 0;
		}
		return result;
	}

	/**
	 * Reads columns 1 to 5 by name in order. If a read throws, the fields after it keep the
	 * model's defaults and the partly filled model is still returned.
	 */
	private RosterGroupModel createRosterGroupModel(Cursor cursor){
		RosterGroupModel m = new RosterGroupModel();
		try {
			m.setRosterGroupId(cursor.getInt(cursor
					.getColumnIndex(RosterGroupModel.COLUMN_NAME[1])));
			m.setRosterGroupName(cursor.getString(cursor
					.getColumnIndex(RosterGroupModel.COLUMN_NAME[2])));
			m.setRosterGroupStateMark(cursor
					.getInt(cursor
							.getColumnIndex(RosterGroupModel.COLUMN_NAME[3])));
			 m.setGroupType(cursor.getInt(cursor
			 .getColumnIndex(RosterGroupModel.COLUMN_NAME[4])));
			 m.setListMark(cursor.getInt(cursor
			 .getColumnIndex(RosterGroupModel.COLUMN_NAME[5])));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return m;
	}
	
	public List<RosterGroupModel> getRosterGroupList(){
		Cursor c = null;
		try {
			this.openReadableDB();
			List<RosterGroupModel> list = new ArrayList<RosterGroupModel>();
			c = this.query("select * from "+getTableName());
			if (c != null) {
				while (c.moveToNext()) {
					RosterGroupModel model = createRosterGroupModel(c);
					// Each group of the AD type is put at the front. Several such rows end up in
					// reverse cursor order ahead of the rest: rows A(AD), B, C(AD) give [C, A, B].
					if (model.getGroupType() == GroupType.AD.value()) {  // 类型为4的分组排在第一个
						list.add(0, model);
					} else {
						list.add(model);
					}
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeDb(c);
		}
		// Reached only when an exception was caught; a table with no rows returns an empty list
		// above, not null.
		return null;
	}
	
	public RosterGroupModel getRosterGroupById(int id){
		Cursor c = null;
		try {
			this.openReadableDB();
			// If no row matches, this empty model is returned instead of null, so callers cannot
			// test for null to detect a missing group.
			RosterGroupModel model = new RosterGroupModel();
			c = this.query("select * from " + getTableName()+" where "+RosterGroupModel.COLUMN_NAME[1]+"="+id);
			if (c != null) {
				while (c.moveToNext()) {
					// When several rows match, each overwrites the previous one, so the last row
					// read wins.
					model = createRosterGroupModel(c);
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
	
	public RosterGroupModel getRosterGroupByIdAndType(int id, int type){
		Cursor c = null;
		try {
			this.openReadableDB();
			// Same pattern as the id-only lookup: an empty model when nothing matches, the last
			// match when several do, and null only after an exception.
			RosterGroupModel model = new RosterGroupModel();
			c = this.query("select * from " + getTableName()+" where "+RosterGroupModel.COLUMN_NAME[1]+"="+id
					+" and " +RosterGroupModel.COLUMN_NAME[4]+"="+type);
			if (c != null) {
				while (c.moveToNext()) {
					model = createRosterGroupModel(c);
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
	
	
	public void updateAndAddRosterGroup(RosterGroupModel model) {
		if(model != null){
			try {
				this.openWritableDB();
				// Upsert: writes all five columns and updates by id when a row with that id
				// exists, otherwise inserts. The update matches on id alone, so every row with
				// that id is overwritten, whatever its type.
				ContentValues values = buildContentValues(model);
				// 增加或修改
				if (isInRosterGroupListTable(model.getRosterGroupId())) {
					// 修改
					this.update(getTableName(), values, RosterGroupModel.COLUMN_NAME[1]+"= ?", new String[]{String.valueOf(model.getRosterGroupId())});
				}else {
					// 增加
					this.insert(getTableName(), null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void newUpdateAndAddRosterGroup(RosterGroupModel model) {
		if(model != null){
			try {
				this.openWritableDB();
				// Same upsert as the method above, but the existence check uses
				// isInGroupListTable, whose query differs only in the spaces around "=".
				ContentValues values = buildContentValues(model);
				// 增加或修改
				if (isInGroupListTable(model.getRosterGroupId())) {
					// 修改
					this.update(getTableName(), values, RosterGroupModel.COLUMN_NAME[1]+"= ?", new String[]{String.valueOf(model.getRosterGroupId())});
				}else {
					// 增加
					this.insert(getTableName(), null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	@Override
	String getTableName() {
		
		// Every query, update and delete in this class targets this table.
		return "roster_group_table";
	}

	/**
	 * The state mark is put unconditionally while the other columns depend on has-flags. An
	 * exception part way through returns the values gathered so far.
	 */
	private ContentValues createCollectionMsgCV(RosterGroupModel model) {
		ContentValues values = new ContentValues();
		try {
			if (model.isHasRosterGroupId()) {
				values.put(RosterGroupModel.COLUMN_NAME[1],
						model.getRosterGroupId());
			}
			if (model.isHasName()) {
				values.put(RosterGroupModel.COLUMN_NAME[2],
						model.getRosterGroupName());
			}
			if (model.isHasRosterGroupType()) {
				values.put(RosterGroupModel.COLUMN_NAME[4],
						model.getGroupType());
			}
			values.put(RosterGroupModel.COLUMN_NAME[3], model.getRosterGroupStateMark());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
	public boolean isInRosterGroupListTable(int rosterGroupId){
		Cursor c = null;
		boolean isYes = false;
		try {
			this.openReadableDB();
			c = this.query(buildQuerySql(rosterGroupId));
			// checkCursorAvaible rejects null, empty or closed cursors before moveToFirst runs. An
			// exception leaves the answer false, as if the group were absent.
			isYes = checkCursorAvaible(c) && c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeDb(c);
		}
		return isYes;
	}
	
	public boolean isInGroupListTable(int rosterGroupId){
		Cursor c = null;
		boolean isYes = false;
		try {
			this.openReadableDB();
			c = this.query(newbuildQuerySql(rosterGroupId));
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
	 * 构建查询语句
	 * 
	 * */
	private String buildQuerySql(int rosterGroupId){
		StringBuilder sb = new StringBuilder("select * from ");
		sb.append(getTableName())
		.append(" where ")
		.append(RosterGroupModel.COLUMN_NAME[1])
		.append("=")
		.append(rosterGroupId);
		return sb.toString();
	}
	
	private String newbuildQuerySql(int rosterGroupId){
		StringBuilder sb = new StringBuilder("select * from ");
		sb.append(getTableName())
		.append(" where ")
		.append(RosterGroupModel.COLUMN_NAME[1])
		.append(" = ")
		.append(rosterGroupId);
		return sb.toString();
	}
	
	private boolean checkCursorAvaible(Cursor c) {
		// The null test comes first so the later calls never run on a null cursor; a cursor with
		// zero rows counts as unavailable.
		return c != null && c.getCount() > 0 && !c.isClosed();
	}
	
	/**
	 * Writes every column from 1 to 5, used by both upsert methods, so it replaces the whole
	 * stored row.
	 */
	private ContentValues buildContentValues(RosterGroupModel model){
		ContentValues values = new ContentValues();
		values.put(RosterGroupModel.COLUMN_NAME[1], model.getRosterGroupId());
		values.put(RosterGroupModel.COLUMN_NAME[2], model.getRosterGroupName());
		values.put(RosterGroupModel.COLUMN_NAME[3], model.getRosterGroupStateMark());
		values.put(RosterGroupModel.COLUMN_NAME[4], model.getGroupType());
		values.put(RosterGroupModel.COLUMN_NAME[5], model.getListMark());
		return values;
	}
}
