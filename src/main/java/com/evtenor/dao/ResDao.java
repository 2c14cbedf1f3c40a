/*
 * Keeps resource entries in resUrl_table, matched by resource type, each holding the type, a
 * resource string, a key and a mark. Writers build ContentValues from a ResModel and upsert by
 * type. isResTypeInTable runs a count-checked query, then the single and list forms of
 * updateAndAddRes either update rows with that type or insert a new one. Readers fetch one entry
 * by type or the whole table, mapping each row with createResModel, and every method prints, then
 * swallows, exceptions.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.ResModel;

import java.util.ArrayList;
import java.util.List;

public class ResDao extends AppBaseAbstractDao{

    public ResDao(Context ctx) {
        super(ctx);
    }
    @Override
    String getTableName() {
        return "resUrl_table";
    }

    /**
     * 构建资源数据
     */
    private ContentValues buildContentValues(ResModel resModel) {
        // All four fields are always written, with no has-flag checks, so an update replaces every
        // column for the matching type.
        ContentValues cValues = new ContentValues();
        cValues.put(ResModel.COLUMN_NAME[1], resModel.getResType());
        cValues.put(ResModel.COLUMN_NAME[2], resModel.getResource());
        cValues.put(ResModel.COLUMN_NAME[3], resModel.getKey());
        cValues.put(ResModel.COLUMN_NAME[4], resModel.getMark());
        return cValues;
    }

    /**
     * create ResModel
     *
     * @return
     */
    private ResModel createResModel(Cursor cursor) {
        ResModel resModel = new ResModel();
        try {
            // Type and mark are read as ints, resource and key as strings. A getter that throws
            // leaves the remaining fields unset, and the model is still returned.
            resModel.setResType(cursor.getInt(cursor.getColumnIndex(ResModel.COLUMN_NAME[1])));
            resModel.setResource(cursor.getString(cursor.getColumnIndex(ResModel.COLUMN_NAME[2])));
            resModel.setKey(cursor.getString(cursor.getColumnIndex(ResModel.COLUMN_NAME[3])));
            resModel.setMark(cursor.getInt(cursor.getColumnIndex(ResModel.COLUMN_NAME[4])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resModel;
    }
    /**
     * 构建查询sql
     * @param resType
     * @return
     */
    private String buildQuerySql(int resType){
        // For type 3 this builds "select * from resUrl_table where <type column>=3".
        StringBuilder sql=new StringBuilder();
        sql.append("select ").append("*").append(" from ").append("resUrl_table").
                append(" where ").append(ResModel.COLUMN_NAME[1]).append("=").append(resType);

        return sql.toString();
    }
    /**
     * 检查是否查询到
     * @param cursor
     * @return
     */
    private boolean checkCursorAvaible(Cursor cursor){
        return (cursor != null && cursor.getCount() > 0 && !cursor.isClosed());
    }

    /**
     * 判断是否在数据库中
     *
     * @param resType
     * @return
     */
    public boolean isResTypeInTable(int resType) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(resType));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            } else
                result = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
            cursor = null;
        }
        return result;
    }


    /**
     * Returns a blank ResModel when no row has this type and null on an exception; with several
     * matching rows, the last one read wins.
     */
    public ResModel getResByType(int type) {
        Cursor cursor = null;
        try {
            openReadableDB();
            ResModel resModel = new ResModel();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("resUrl_table").append(" where ").append(ResModel.COLUMN_NAME[1]).append("=").append(type);
            cursor = query(sql.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resModel = createResModel(cursor);
                }
            }
            return resModel;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            closeDb(cursor);
            cursor = null;
        }
    }

    /**
     * Lists every row in the order the query returns them. An empty table gives an empty list, and
     * an exception gives null.
     */
    public List<ResModel> getRestList() {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ResModel> resModels = new ArrayList<ResModel>();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("resUrl_table");
            cursor = query(sql.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resModels.add(createResModel(cursor));
                }
            }
            return resModels;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            closeDb(cursor);
            cursor = null;
        }
    }
    /**
     * 更新数据库
     *
     * @param resModel
     */
    public synchronized void updateAndAddRes(ResModel resModel) {
        // The method is synchronized on this DAO instance, so its probe-then-write sequence does
        // not interleave with other synchronized calls on the same object. A null model is
        // ignored.
        if (resModel != null) {
            try {
                openWritableDB();
                ContentValues cValues = null;
                cValues = buildContentValues(resModel);
                // The update matches by type, so if the table held several rows of one type, all
                // of them are overwritten with these values.
                if (isResTypeInTable(resModel.getResType())) {
                    String where = ResModel.COLUMN_NAME[1]+ "= ?";
                    String[] args = new String[]{String.valueOf(resModel.getResType())};
                    update("resUrl_table", cValues, where, args);
                } else {
                    insert("resUrl_table", null, cValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 更新数据库
     *
     * @param resModelList
     */
    public synchronized void updateAndAddRes(List<ResModel> resModelList) {
        if (resModelList == null || resModelList.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            ContentValues cValues = null;
            // Models are handled in list order, like the single form. Two models with the same
            // type end with the later one's values: the first is inserted, and the second then
            // finds it and updates it.
            for (ResModel resModel : resModelList) {
                cValues = buildContentValues(resModel);
                if (isResTypeInTable(resModel.getResType())) {
                    String where = ResModel.COLUMN_NAME[1] + "= ?";
                    String[] args = new String[]{String.valueOf(resModel.getResType())};
                    update("resUrl_table", cValues, where, args);
                } else {
                    insert("resUrl_table", null, cValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
