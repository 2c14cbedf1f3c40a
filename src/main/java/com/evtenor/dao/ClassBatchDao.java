/*
 * Reads and writes class-batch rows in the class_batch_table through the helpers inherited from
 * AbstractDao. Each row carries a local id (COLUMN_NAME[0]) and a batchId (COLUMN_NAME[1]), and
 * methods look rows up, update them or delete them by one key or the other. Writes go through
 * buildContentValues, and reads go through createClassBatchModel, so both depend on the same fixed
 * positions in COLUMN_NAME. Detail queries turn models into ClassBatchInfo and pass the comment
 * and photo DAOs in from the caller. Every public method catches its own exceptions and returns 0,
 * false or null instead of throwing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.model.ClassBatchInfo;

import java.util.ArrayList;
import java.util.List;

public class ClassBatchDao extends AbstractDao {

	public ClassBatchDao(Context context) {
		super(context);
	}

	/**
	 * Maps model fields to columns by index 1 to 9. Index 0, the local id, is never written, so an
	 * insert leaves the id to the table, and an update through these values leaves it unchanged.
	 */
	private ContentValues buildContentValues(ClassBatchModel model) {
		ContentValues values = new ContentValues();
		values.put(ClassBatchModel.COLUMN_NAME[1], model.getBatchId());
		values.put(ClassBatchModel.COLUMN_NAME[2], model.getBatchTime());
		values.put(ClassBatchModel.COLUMN_NAME[3], model.getSenderId());
		values.put(ClassBatchModel.COLUMN_NAME[4], model.getSenderName());
		values.put(ClassBatchModel.COLUMN_NAME[5], model.getSenderIconUri());
		values.put(ClassBatchModel.COLUMN_NAME[6], model.getDescription());
		values.put(ClassBatchModel.COLUMN_NAME[7], model.getClassId());
		values.put(ClassBatchModel.COLUMN_NAME[8], model.getLastTime());
		values.put(ClassBatchModel.COLUMN_NAME[9], model.getSendState());
		return values;
	}

	/**
	 * Returns whatever insert returns, or 0 when the model is null or any step throws.
	 */
	public long addClassBatch(ClassBatchModel model) {
		long id = 0;
		if (model != null){
			try{
				openWritableDB();
				id = insert(getTableName(),null,buildContentValues(model));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * 批量 添加批次，已存在的 batchId 跳过
	 *
	 * @param list
	 *            添加的数据
	 * @return 添加数量
	 */
	public int addClassBatchList(List<ClassBatchModel> list) {
		int totalNum = 0;
		// A null or empty list returns 0 without opening the database.
		if (list == null || list.size() <= 0) {
			return totalNum;
		}
		try {
			openWritableDB();
			// Each iteration calls isHasIdInTable, which runs its own openReadableDB and closeDb
			// before the insert. Two entries with the same batchId are handled too: the second is
			// skipped because the first was already inserted. If any step throws, for example on a
			// null element, the loop stops and the count covers only the rows inserted before that
			// point.
			for (ClassBatchModel model : list) {
				if (!isHasIdInTable(model.getBatchId())) {
					insert(getTableName(), null, buildContentValues(model));
					totalNum++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalNum;
	}

	/**
	 * The int is appended straight into the SQL. For batchId 42 this gives "select * from
	 * class_batch_table where <COLUMN_NAME[1]>=42".
	 */
	private String buildQuerySql(int batchId) {
		StringBuilder buildSql = new StringBuilder("select * from ");
		buildSql.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[1]).append("=").append(batchId);
		return buildSql.toString();
	}

	/**
	 * Same shape as buildQuerySql, but it matches the local id column COLUMN_NAME[0].
	 */
	private String buildQuerySqlById(int id) {
		StringBuilder buildSql = new StringBuilder("select * from ");
		buildSql.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[0]).append("=").append(id);
		return buildSql.toString();
	}

	/**
	 * 根据 batchId 判断当前批次是否存在于数据库中
	 *
	 * @param batchId
	 * @return true：存在 ，false：不存在
	 */
	public boolean isHasIdInTable(int batchId) {
		boolean isHas = false;
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(batchId));
			// The result is true only when the cursor is non-null, open and non-empty and can move
			// to its first row. A failed query falls through to false, so callers cannot tell an
			// error from "not present".
			if (checkCursorAvaible(cursor)) {
				if (cursor.moveToFirst()) {
					isHas = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isHas;
	}


	/**
	 * 根据 id 判断当前批次是否存在于数据库中
	 *
	 * @param id
	 * @return true：存在 ，false：不存在
	 */
	public boolean isHasInTable(int id) {
		// Same logic as isHasIdInTable, but it matches the local id column through
		// buildQuerySqlById.
		boolean isHas = false;
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query(buildQuerySqlById(id));
			if (checkCursorAvaible(cursor)) {
				if (cursor.moveToFirst()) {
					isHas = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isHas;
	}


	/**
	 * Acts as an upsert keyed on batchId. A match overwrites columns 1 to 9, including sendState,
	 * with the model's values, and no match inserts a new row. A null model does nothing.
	 */
	public void updateAndAddClassBatch(ClassBatchModel model) {
		if (model != null) {
			try {
				openWritableDB();
				ContentValues values = buildContentValues(model);
				if (isHasIdInTable(model.getBatchId())) {
					// Here batchId is passed as a bound argument, while the lookup just before it
					// builds the same condition by string concatenation.
					update(getTableName(), values, ClassBatchModel.COLUMN_NAME[1] + "= ?", new String[] { String.valueOf(model.getBatchId()) });
				} else {
					insert(getTableName(), null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取所有未提交服务器的班级圈Id
	 */
	public List<Long> getAllUnSendClassBatchList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<Long> list = new ArrayList<Long>();
			StringBuilder buildSql = new StringBuilder("select * from ");
			// Selects rows whose send-state column equals 2. getAllSentClassBatchList below is the
			// same query with the value 3.
			buildSql.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[9]).append(" = 2 ");
			cursor = query(buildSql.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Only the local id of each row is collected, and the rest of the built model
					// is discarded.
					list.add(createClassBatchModel(cursor).getId());
				}
			}
			// No matching rows gives an empty list, and null is returned only when an exception is
			// thrown.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 获取所有提交服务器的班级圈Id
	 */
	public List<Long> getAllSentClassBatchList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<Long> list = new ArrayList<Long>();
			StringBuilder buildSql = new StringBuilder("select * from ");
			buildSql.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[9]).append(" = 3 ");
			cursor = query(buildSql.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(createClassBatchModel(cursor).getId());
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 更新批次Id
	 *
	 * @param model
	 */
	public void updateBatchId(ClassBatchModel model) {
		// Writes only the batchId column and finds the row by the model's local id, so the other
		// stored fields stay as they are.
		if (model != null) {
			try {
				openWritableDB();
				ContentValues values = new ContentValues();
				values.put(ClassBatchModel.COLUMN_NAME[1], model.getBatchId());
				update(getTableName(), values, ClassBatchModel.COLUMN_NAME[0] + "= ?", new String[] { String.valueOf(model.getId()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据id更新发送状态
	 *
	 * @param id 班级圈的id
	 * @param sendState
	 */
	public void updateBatchSendState(long id, int sendState) {
		// Sets only the send-state column of the row with this local id. An id that matches no row
		// changes nothing and throws nothing.
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassBatchModel.COLUMN_NAME[9], sendState);
			update(getTableName(), values, ClassBatchModel.COLUMN_NAME[0] + "= ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据batch_id删除班级圈记录
	 *
	 * @param batchId
	 */
	public boolean deleteBatchByBatchId(int batchId) {
		try {
			openWritableDB();
			StringBuilder buildWhere = new StringBuilder();
			buildWhere.append(ClassBatchModel.COLUMN_NAME[1]).append(" = ").append("?");
			// Returns delete's own result, or false when opening the database or deleting throws.
			return delete(getTableName(), buildWhere.toString(), new String[] { "" + batchId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 根据 id删除
     */
    public boolean deleteId(long id) {
        // Same as deleteBatchByBatchId, but the condition is on the local id column
        // COLUMN_NAME[0].
        try {
            openWritableDB();
            StringBuilder buildWhere = new StringBuilder();
            buildWhere.append(ClassBatchModel.COLUMN_NAME[0]).append(" = ").append("?");
            return delete(getTableName(), buildWhere.toString(), new String[] { "" + id });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * 根据BatchId获取
	 *
	 * @param batchId
	 * @return ClassBatchModel
	 */
	public ClassBatchModel getClassBatchByBathchId(int batchId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// The model starts as an empty new instance, so a batchId with no rows returns an
			// empty model rather than null. Null comes back only on an exception.
			ClassBatchModel model = new ClassBatchModel();
			StringBuilder buildList = new StringBuilder("select * from ");
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[1]).append("=").append(batchId);
			cursor = query(buildList.toString());
			if (cursor != null) {
				// If several rows share the batchId, each one replaces the last, and the final row
				// read is returned.
				while (cursor.moveToNext()) {
					model = createClassBatchModel(cursor);
				}
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 根据id获取
	 *
	 * @param id
	 * @return ClassBatchModel
	 */
	public ClassBatchModel getClassBatchById(long id) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// Unlike the batchId lookup, this starts from null, so no matching row returns null.
			ClassBatchModel model = null;
			StringBuilder buildList = new StringBuilder("select * from ");
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[0]).append(" = ").append(id);
			cursor = query(buildList.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					model = createClassBatchModel(cursor);
				}
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}


	/**
	 * 根据本地id组装班级圈详细（仅含图片）
	 *
	 * @param model
	 * @param photoDao
	 */
	public ClassBatchInfo getClassBatchInfo(ClassBatchModel model,ClassPhotoDao photoDao){
		// Builds a lighter info than createClassBatchInfo. Photos are always looked up by local
		// id, no comments are attached, and classId, lastTime and sendState are not copied. The
		// model and photoDao must be non-null, because this method has no catch.
		ClassBatchInfo classBatchInfo = new ClassBatchInfo();
		classBatchInfo.setId(model.getId());
		classBatchInfo.setBatchId(model.getBatchId());
		classBatchInfo.setBatchTime(model.getBatchTime());
		classBatchInfo.setDescription(model.getDescription());
		classBatchInfo.setSenderId(model.getSenderId());
		classBatchInfo.setSenderLconUri(model.getSenderIconUri());
		classBatchInfo.setSenderName(model.getSenderName());
		classBatchInfo.setPhotoList(photoDao.getListPtoByClassId(model.getId()));
		return classBatchInfo;
	}

	/**
	 * 分页获取班级圈记录
	 */
	public List<ClassBatchModel> getClassBatchList(int index, int count, int classId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassBatchModel> list = new ArrayList<ClassBatchModel>();
			StringBuilder buildList = new StringBuilder("select * from ");
			// The LIMIT clause is "index , count", meaning offset then row count. For example,
			// index 20 with count 10 returns the 21st to 30th rows of the class, ordered by
			// COLUMN_NAME[2] descending.
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[7]).append(" = ").append(classId)
					.append(" order by ").append(ClassBatchModel.COLUMN_NAME[2]).append(" desc").append(" limit ").append(index).append(" , ").append(count);
			cursor = query(buildList.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(createClassBatchModel(cursor));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 分页获取班级圈记录详细
	 */
	public List<ClassBatchInfo> getClassBatchList(int index, int count, int classId,ClassCommentDao commentDao,ClassPhotoDao photoDao) {
		// Runs the same paged query as the overload above, then builds a ClassBatchInfo for each
		// row through createClassBatchInfo.
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassBatchModel> modelList = new ArrayList<ClassBatchModel>();
			StringBuilder buildList = new StringBuilder("select * from ");
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[7]).append(" = ").append(classId)
					.append(" order by ").append(ClassBatchModel.COLUMN_NAME[2]).append(" desc")
					.append(" limit ").append(index).append(" , ").append(count);
			cursor = query(buildList.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					modelList.add(createClassBatchModel(cursor));
				}
			}
			// The cursor is released here, before commentDao and photoDao run their own queries in
			// the loop below.
			closeDb(cursor);
			List<ClassBatchInfo> infoList = new ArrayList<ClassBatchInfo>();
			for(int i=0;i<modelList.size();i++){
				infoList.add(createClassBatchInfo(modelList.get(i),commentDao,photoDao));
			}
			return infoList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 分页获取某个发送者的班级圈记录详细
	 */
	public List<ClassBatchInfo> getPersonClassBatchList(int index, int count, int classId, ClassCommentDao commentDao, ClassPhotoDao photoDao,int senderId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassBatchModel> modelList = new ArrayList<ClassBatchModel>();
			StringBuilder buildList = new StringBuilder("select * from ");
			// Adds a sender filter to the class filter. Unlike the other paged query, it orders by
			// COLUMN_NAME[1] (batchId) descending, not by COLUMN_NAME[2].
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[7]).append(" = ").append(classId)
					.append(" and ").append(ClassBatchModel.COLUMN_NAME[3]).append(" = ").append(senderId).append(" order by ").append(ClassBatchModel.COLUMN_NAME[1])
					.append(" desc").append(" limit ").append(index).append(" , ").append(count);
			cursor = query(buildList.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					modelList.add(createClassBatchModel(cursor));
				}
			}
			closeDb(cursor);
			List<ClassBatchInfo> infoList = new ArrayList<ClassBatchInfo>();
			for(int i=0;i<modelList.size();i++){
				infoList.add(createClassBatchInfo(modelList.get(i),commentDao,photoDao));
			}
			return infoList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 获取班级的所有班级圈记录
	 */
	public List<ClassBatchModel> getAllClassBatchListByClassId(int classId) {
		// Has no LIMIT, so every row of the class is read into memory in one list, newest
		// COLUMN_NAME[2] first.
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassBatchModel> list = new ArrayList<ClassBatchModel>();
			StringBuilder buildList = new StringBuilder("select * from ");
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[7]).append(" = ").append(classId).append(" order by ").append(ClassBatchModel.COLUMN_NAME[2]).append(" desc");
			cursor = query(buildList.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(createClassBatchModel(cursor));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 获取班级中某个发送者的所有班级圈记录
	 */
	public List<ClassBatchModel> getAllClassBatchList(int senderId ,int classId) {
		// Filters on both class and sender, with no paging, in the same order as
		// getAllClassBatchListByClassId.
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassBatchModel> list = new ArrayList<ClassBatchModel>();
			StringBuilder buildList = new StringBuilder("select * from ");
			buildList.append(getTableName()).append(" where ").append(ClassBatchModel.COLUMN_NAME[7]).append(" = ").append(classId)
					.append(" and ").append(ClassBatchModel.COLUMN_NAME[3])
					.append("=").append(senderId).append(" order by ").append(ClassBatchModel.COLUMN_NAME[2]).append(" desc");
			cursor = query(buildList.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(createClassBatchModel(cursor));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	//删除所有班级圈记录
	public boolean deleteAllBatch() {
		try {
			openWritableDB();
			// A null where clause with null arguments makes the delete match every row in the
			// table.
			return delete(getTableName(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads each column by name, so it does not depend on column order in the result. Any failure
	 * is caught, and the model is returned with only the fields set before the failing column.
	 */
	private ClassBatchModel createClassBatchModel(Cursor cursor) {
		ClassBatchModel model = new ClassBatchModel();
		try {
			model.setBatchId(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[1])));
			model.setBatchTime(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[2])));
			model.setSenderId(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[3])));
			model.setSenderName(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[4])));
			model.setSenderIconUri(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[5])));
			model.setDescription(cursor.getString(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[6])));
			model.setClassId(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[7])));
			model.setId(cursor.getLong(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[0])));
			// lastTime is read as an int here, while buildContentValues writes whatever type
			// getLastTime returns.
			model.setLasTime(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[8])));
			model.setSendState(cursor.getInt(cursor.getColumnIndex(ClassBatchModel.COLUMN_NAME[9])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Copies the same seven fields as getClassBatchInfo, then adds comments and photos depending
	 * on whether the batch has a batchId.
	 */
	private ClassBatchInfo createClassBatchInfo(ClassBatchModel model,ClassCommentDao commentDao,ClassPhotoDao photoDao){
		ClassBatchInfo classBatchInfo = new ClassBatchInfo();
		classBatchInfo.setId(model.getId());
		classBatchInfo.setBatchId(model.getBatchId());
		classBatchInfo.setBatchTime(model.getBatchTime());
		classBatchInfo.setDescription(model.getDescription());
		classBatchInfo.setSenderId(model.getSenderId());
		classBatchInfo.setSenderLconUri(model.getSenderIconUri());
		classBatchInfo.setSenderName(model.getSenderName());
		// 未同步到服务器的批次（batchId 为 0）只按本地 id 取图片
		if(model.getBatchId() != 0){
			classBatchInfo.setCommentList(commentDao.getBatchCommentList(model.getBatchId()));
			classBatchInfo.setPhotoList(photoDao.getBatchPhotoList(model.getBatchId()));
		}else{
			classBatchInfo.setPhotoList(photoDao.getListPtoByClassId(model.getId()));
		}
		return classBatchInfo;
	}

	/**
	 * A null cursor is checked first, so getCount and isClosed are never called on null.
	 */
	private boolean checkCursorAvaible(Cursor cr) {
		if (cr != null && cr.getCount() > 0 && !cr.isClosed()) {
			return true;
		}
		return false;
	}

	/**
	 * Every query, update and delete in this class uses this fixed table name.
	 */
	@Override
	String getTableName() {
		return "class_batch_table";
	}
}
