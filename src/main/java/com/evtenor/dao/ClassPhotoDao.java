/*
 * Stores class photos as rows of one local table and reads them back, through the open, query,
 * insert, update, delete and closeDb helpers inherited from AbstractDao. Each column is reached by
 * its index in ClassPhotoModel.COLUMN_NAME; buildContentValues and createBatchPhotoModel are the
 * write and read mappings between a model and a row. Rows are found by local id (index 0), by
 * batch column (index 1), by photoId (index 2) or by native class batch id (index 9). The insert
 * and update paths end in notifyUiDateChanged, which re-reads the row and publishes it on
 * EventCenter. Exceptions are caught and printed, so a failing call returns its default (false, 0,
 * an empty list, null or the input model) instead of throwing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class ClassPhotoDao extends AbstractDao {
    /**
     * Log tag for the update paths, set to the runtime simple class name, so a subclass would log
     * under its own name.
     */
    private String TAG = getClass().getSimpleName();

    public ClassPhotoDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        // Every query, insert, update and delete in this class targets this one table name.
        return "batch_photo_table";
    }

    //添加图片集合，photoId已存在的跳过
    public void addBatchPhotoList(List<ClassPhotoModel> batchPhotoList) {
        // A null or empty list does nothing and opens no database.
        if (batchPhotoList != null && batchPhotoList.size() > 0) {
            try {
                openWritableDB();
                for (ClassPhotoModel cpm : batchPhotoList) {
                    // The existence check runs before each insert, so duplicates inside the same
                    // list are also skipped: for photoIds [5, 5], the first 5 is inserted and the
                    // second then finds that row and is not added.
                    if (!isHasPtoIdInTable(cpm.getPhotoId())) {
                        ContentValues values = buildContentValues(cpm);
                        insert(getTableName(), null, values);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //根据组id删除所有图片
    public boolean deleteBatchByBatchId(int batchId) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder sb = new StringBuilder();
            // The value is bound through the "?" placeholder, and the int batchId is turned into
            // its decimal string to fill it.
            sb.append(ClassPhotoModel.COLUMN_NAME[1]).append(" = ").append("?");
            result = delete(getTableName(), sb.toString(), new String[]{""
                    + batchId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    //通过班级组Id删除图片
    public boolean deleteClassBatchID(int classBatchId) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder sb = new StringBuilder();
            // Matches on column 9, the native class batch id that buildContentValues fills from
            // getNativeClassBatchId, not on the batch column used by deleteBatchByBatchId.
            sb.append(ClassPhotoModel.COLUMN_NAME[9]).append(" = ").append("?");
            result = delete(getTableName(), sb.toString(), new String[]{""+classBatchId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    //删除所有图片
    public boolean deleteAllPhotos() {
        boolean result = false;
        try {
            openWritableDB();
            // A null where clause matches every row, so the whole table is cleared.
            result = delete(getTableName(), null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 通过班级组Id获取所有未发送成功照片的列表
     */
    public List<ClassPhotoModel> get2BeSendPhotoList(long classBatchId) {
        List<ClassPhotoModel> list = new ArrayList<ClassPhotoModel>();
        try {
            openReadableDB();
            // Selects rows of the group whose state column differs from SUCCESS, so FAIL and
            // SENDING rows both come back: with states SUCCESS, FAIL and SENDING in one group, two
            // models are returned.
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[9] + " = " + classBatchId
                    + " and " + ClassPhotoModel.COLUMN_NAME[7] + " <> " + PhotoState.SUCCESS.value();
            Cursor cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ClassPhotoModel model = createBatchPhotoModel(cursor);
                    list.add(model);
                }
            }
            // The cursor is closed only when the loop completes; on an exception the method still
            // returns the list built so far.
            closeDb(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    //通过组获取所有图片
    public List<ClassPhotoModel> getBatchPhotoList(int batchId) {
        List<ClassPhotoModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            // The list is created only after the database opens, and the catch returns null, so
            // callers must tell null (failure) apart from an empty list (no rows).
            list = new ArrayList<ClassPhotoModel>();
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[1] + " = " + batchId;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ClassPhotoModel model = createBatchPhotoModel(cursor);
                    // Inserting at index 0 reverses the cursor order: rows read as A, B, C come
                    // back as C, B, A.
                    list.add(0,model);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    //通过组Id获取所有图片(多条数据)
    public List<ClassPhotoModel> getListPtoByClassId(Long classBatchId) {
        List<ClassPhotoModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<ClassPhotoModel>();
            // Despite the parameter name, this filters on column 1, the same batch column as
            // getBatchPhotoList, so both give the same reversed list for the same number.
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[1] + " = " + classBatchId;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ClassPhotoModel model = createBatchPhotoModel(cursor);
                    list.add(0,model);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    //分组获取图片
    public List<ClassPhotoModel> getPhotoList(long classBatchId) {
        List<ClassPhotoModel> list = new ArrayList<ClassPhotoModel>();
        try {
            openReadableDB();
            // Filters on column 9 with no state condition, returning every photo of the native
            // class batch in cursor order.
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[9] + " = " + classBatchId;
            Cursor cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ClassPhotoModel model = createBatchPhotoModel(cursor);
                    list.add(model);
                }
            }
            closeDb(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * 通过本地主键Id获取单张图片（一张）
     */
    public ClassPhotoModel getPhotoById(long id) {
        ClassPhotoModel model = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[0] + " = " + id;
            cursor = query(sql);
            if (cursor != null) {
                // The loop keeps overwriting the result, so if several rows match, the last one
                // the cursor yields is returned; no match returns null.
                while (cursor.moveToNext()) {
                    model = createBatchPhotoModel(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return model;
    }

    /**
     * 通过后台主键Id (photoId)获取单张图片（一张）
     */
    public ClassPhotoModel getPhotoByPhotoId(long photoId) {
        ClassPhotoModel model = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            // Looks up by column 2, the photoId that buildContentValues writes from getPhotoId,
            // rather than the local id in column 0.
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[2] + " = " + photoId;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = createBatchPhotoModel(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return model;
    }

    /**
     * 通过photoId获取图片(单条)
     */
    public ClassPhotoModel getBatchPhoto(int groupId){
        ClassPhotoModel model = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            // Although the parameter is called groupId, the value is matched against the photoId
            // column, making this the int form of getPhotoByPhotoId.
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[2] + " = " + groupId ;
            cursor = query(sql);
            if(cursor!=null){
                while (cursor.moveToNext()){
                    model = createBatchPhotoModel(cursor);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }finally {
            closeDb(cursor);
        }
        return  model;
    }

    //获取所有发送失败照片
    public List<ClassPhotoModel> getSendFailPhotoList(long classBatchId) {
        List<ClassPhotoModel> list = new ArrayList<ClassPhotoModel>();
        try {
            openReadableDB();
            // Returns only rows whose state equals FAIL, a subset of what get2BeSendPhotoList
            // returns for the same group.
            String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[9] + " = " + classBatchId
                    + " and " + ClassPhotoModel.COLUMN_NAME[7] + " = " + PhotoState.FAIL.value();//得到发送失败照片
            Cursor cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ClassPhotoModel model = createBatchPhotoModel(cursor);
                    list.add(model);
                }
            }
            closeDb(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * The local id in column 0 is never put here, so an insert leaves it to the database and an
     * update never rewrites it.
     */
    private ContentValues buildContentValues(ClassPhotoModel model) {
        ContentValues values = new ContentValues();
        values.put(ClassPhotoModel.COLUMN_NAME[1], model.getBatchId());
        values.put(ClassPhotoModel.COLUMN_NAME[2], model.getPhotoId());
        values.put(ClassPhotoModel.COLUMN_NAME[3], model.getSenderTime());
        values.put(ClassPhotoModel.COLUMN_NAME[4], model.getPraisesNumber());
        values.put(ClassPhotoModel.COLUMN_NAME[5], model.getPraisesName());
        values.put(ClassPhotoModel.COLUMN_NAME[6], model.getIsPraised());
        values.put(ClassPhotoModel.COLUMN_NAME[7], model.getSendState());
        values.put(ClassPhotoModel.COLUMN_NAME[8], model.getLocalUrl());
        values.put(ClassPhotoModel.COLUMN_NAME[9], model.getNativeClassBatchId());
        values.put(ClassPhotoModel.COLUMN_NAME[10],model.getbNonce());
        return values;
    }

    /**
     * Builds the same photoId lookup text as buildQuerySqlByPtoId; the two differ only in taking
     * an int or a long.
     */
    private String buildQuerySql(int photoId) {
        StringBuilder sb = new StringBuilder("select * from ");
        sb.append(getTableName()).append(" where ").append(ClassPhotoModel.COLUMN_NAME[2])
                .append(" = ").append(photoId);
        return sb.toString();
    }

    private String buildQuerySqlById(long id) {
        StringBuilder sb = new StringBuilder("select * from ");
        sb.append(getTableName()).append(" where ").append(ClassPhotoModel.COLUMN_NAME[0])
                .append(" = ").append(id);
        return sb.toString();
    }

    private String buildQuerySqlByPtoId(long photoId) {
        StringBuilder sb = new StringBuilder("select * from ");
        sb.append(getTableName()).append(" where ").append(ClassPhotoModel.COLUMN_NAME[2])
                .append(" = ").append(photoId);
        return sb.toString();
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        // A cursor counts as usable only when it is non-null, open and has at least one row.
        return ((cursor != null) && (cursor.getCount() > 0) && (!cursor
                .isClosed()));
    }

    //根据photoId判断是否数据库已存在该信息
    public boolean isHasPtoIdInTable(int photoId) {
        boolean isHas = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = buildQuerySql(photoId);
            // Every existence check by photoId writes the full SQL text to the info log.
            Log.i("log", sql);
            cursor = query(sql);
            // The row count and the move to the first row must both succeed before the photo is
            // reported as present.
            if ((checkCursorAvaible(cursor)) && (cursor.moveToFirst())) {
                isHas = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    //根据本地id判断是否数据库已存在该信息
    public boolean isHasIdInTable(long id) {
        boolean isHas = false;
        Cursor cursor = null;
        try {
            openReadableDB();

            String sql = buildQuerySqlById(id);
            cursor = query(sql);
            // Checks by local id in column 0; updateAndAddPhoto and updatePhotoState use it to
            // choose between update and insert, or to skip the update.
            if ((checkCursorAvaible(cursor)) && (cursor.moveToFirst())) {
                isHas = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    //根据后台推送返回的id判断是否数据库已存在该信息
    public boolean isHasIdInTableByPtoId(int photoId) {
        boolean isHas = false;
        Cursor cursor = null;
        try {
            openReadableDB();

            // Checks by photoId with the same cursor rules as isHasPtoIdInTable, but without
            // logging the SQL.
            String sql = buildQuerySqlByPtoId(photoId);
            cursor = query(sql);
            if ((checkCursorAvaible(cursor)) && (cursor.moveToFirst())) {
                isHas = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * 从cursor中创建一个ClassPhotoModel
     */
    private ClassPhotoModel createBatchPhotoModel(Cursor cursor) {
        ClassPhotoModel model = new ClassPhotoModel();
        // If any column lookup or read throws, the exception is printed and the model filled up to
        // that column is still returned.
        try {
            model.setId(cursor.getLong(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[0])));
            model.setBatchId(cursor.getInt(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[1])));
            model.setPhotoId(cursor.getInt(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[2])));
            model.setSenderTime(cursor.getString(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[3])));
            model.setPraisesNumber(cursor.getInt(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[4])));
            model.setPraisesName(cursor.getString(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[5])));
            model.setIsPraised(cursor.getInt(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[6])));
            model.setSendState(cursor.getInt(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[7])));
            model.setLocalUrl(cursor.getString(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[8])));
            // Column 9 is read as a long, matching the long classBatchId used by the queries
            // above.
            model.setNativeClassBatchId(cursor.getLong(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[9])));
            model.setbNonce(cursor.getString(cursor
                    .getColumnIndex(ClassPhotoModel.COLUMN_NAME[10])));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 更新数据库信息，如果本地没有，则添加
     */
    public long updateAndAddPhoto(ClassPhotoModel model) {
        long newID = 0;
        if (model == null) {
            // Both a null model and a failed write return 0, so 0 means that no row was written or
            // confirmed.
            return 0;
        }
        try {
            openWritableDB();
            ContentValues cv = buildContentValues(model);
            // A model whose id matches an existing row is updated in place and keeps its id;
            // otherwise it is inserted and the value returned by insert becomes the new id.
            if (isHasIdInTable(model.getId())) {
                update(getTableName(), cv,
                        ClassPhotoModel.COLUMN_NAME[0] + "= ?",
                        new String[]{String.valueOf(model.getId())});
                newID = model.getId();
            } else {
                newID = insert(getTableName(), null, cv);
            }
            Log.e(TAG,"updateAndAddPhoto"+newID);
            //更新UI，刷新前处理信息
            model.setId(newID);
            notifyUiDateChanged(model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newID;
    }

    /**
     * 更新数据库信息，如果本地没有，则添加,并通过后台Id返回更新本地Id
     */
    public long updateAndAddPhotoByPtoId(ClassPhotoModel model) {
        long newID = 0;
        if (model == null) {
            return 0;
        }
        try {
            openWritableDB();
            ContentValues cv = buildContentValues(model);
            // Matching is by photoId, so a model with no local id still updates the row already
            // stored for that photoId.
            if (isHasIdInTableByPtoId(model.getPhotoId())) {
                update(getTableName(), cv,
                        ClassPhotoModel.COLUMN_NAME[2] + "= ?",
                        new String[]{String.valueOf(model.getPhotoId())});
                // The update returns no local id, so the row is read back by photoId to get it; if
                // several rows share the photoId, the last one the cursor yields is used.
                newID = getBatchPhoto(model.getPhotoId()).getId();
            } else {
                newID = insert(getTableName(), null, cv);
            }
            Log.e(TAG,"updateAndAddPhotoByPtoId"+newID);
            //更新UI，刷新前处理信息
            model.setId(newID);
            notifyUiDateChanged(model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newID;
    }

    /**
     * 通过后台ID更新图片信息
     */
    public long updatePhotoInfoByPtoId(ClassPhotoModel model) {
        long newID = 0;
        if (model == null) {
            return 0;
        }
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            // Only the fields whose has-flags are set are written, so a partial update leaves the
            // other columns unchanged.
            if (model.isHasClassBatchId()) {
                cv.put(ClassPhotoModel.COLUMN_NAME[1], model.getBatchId());
            }
            if (model.isHasSendState()) {
                cv.put(ClassPhotoModel.COLUMN_NAME[7], model.getSendState());
            }
            // Despite its name, newID holds the result of update, not a row id, and that result is
            // what the method returns.
            newID = update(getTableName(), cv,
                    ClassPhotoModel.COLUMN_NAME[2] + "= ?",
                    new String[]{String.valueOf(model.getPhotoId())});

            // The local id is looked up by photoId so the notification below can reload the
            // correct row.
            model.setId(getPhotoByPhotoId(model.getPhotoId()).getId());
            Log.e(TAG,"updatePhotoInfoByPtoId"+ model.getId());
            notifyUiDateChanged(model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newID;
    }

    /**
     * 通过本地ID更新图片信息
     */
    public long updatePhotoInfoById(ClassPhotoModel model) {
        long newID = 0;
        if (model == null) {
            return 0;
        }
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            if (model.isHasClassBatchId()) {
                cv.put(ClassPhotoModel.COLUMN_NAME[1], model.getBatchId());
            }
            if (model.isHasSendState()) {
                cv.put(ClassPhotoModel.COLUMN_NAME[7], model.getSendState());
            }
            // Uses the id already on the model, so unlike the photoId variant, no lookup is needed
            // before notifying.
            newID = update(getTableName(), cv,
                    ClassPhotoModel.COLUMN_NAME[0] + "= ?",
                    new String[]{String.valueOf(model.getId())});
            Log.e(TAG,"updatePhotoInfoById"+ model.getId());
            notifyUiDateChanged(model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newID;
    }

    /**
     * 设置数据库中图片的状态为发送中
     */
    public void updatePhotoState(long id) {
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            // Only the state column is written, and only when the local id exists; this path sends
            // no UI notification.
            cv.put(ClassPhotoModel.COLUMN_NAME[7], PhotoState.SENDING.value());
            if (isHasIdInTable(id)) {
                update(getTableName(), cv,
                        ClassPhotoModel.COLUMN_NAME[0] + " = ?",
                        new String[]{String.valueOf(id)});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新bNonce
    public void updatePhotoBnonce(long bNativeId,String bNonce){
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            cv.put(ClassPhotoModel.COLUMN_NAME[10], bNonce);
            // Matches on column 9, so every row of that native class batch receives the same
            // nonce.
            update(getTableName(), cv,
                    ClassPhotoModel.COLUMN_NAME[9] + " = ?",
                    new String[]{String.valueOf(bNativeId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新UI
    private synchronized void notifyUiDateChanged(ClassPhotoModel model) {
        // Listeners receive event code 23 carrying the row reloaded by local id, so they see the
        // stored values, not the caller's partial model.
        final Event e = new Event((short) 23);
        // The row is fetched twice, once for the log line and once for the event payload.
        Log.e(TAG,getPhotoById(model.getId()).getNativeClassBatchId()+"本地Id");
        e.setObject(getPhotoById(model.getId()));
        EventCenter.dispatch(e);

    }

    /**
     * Writes the three praise columns by photoId if that photo is stored, then returns the row
     * reloaded from the table; if the photo is absent, the input model is returned unchanged.
     */
    public ClassPhotoModel updatePraises(ClassPhotoModel model) {
        if (model == null) {
            return null;
        }
        try {
            openWritableDB();
            ContentValues cv = new ContentValues();
            cv.put(ClassPhotoModel.COLUMN_NAME[4], model.getPraisesNumber());
            cv.put(ClassPhotoModel.COLUMN_NAME[5], model.getPraisesName());
            cv.put(ClassPhotoModel.COLUMN_NAME[6], model.getIsPraised());
            if (isHasPtoIdInTable(model.getPhotoId())) {
                update(getTableName(), cv,
                        ClassPhotoModel.COLUMN_NAME[2] + " = ?",
                        new String[]{String.valueOf(model.getPhotoId())});
                model = getBatchPhoto(model.getPhotoId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return model;
    }
}
