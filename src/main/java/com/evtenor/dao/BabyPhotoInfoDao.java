/*
 * Stores and reads photo records in one table through the base DAO helpers, with each
 * BabyPhotoInfoModel field tied to a fixed slot of BabyPhotoInfoModel.COLUMN_NAME. Writes are
 * built by buildContentValues and reads turn each cursor row back into a model through
 * createPhotoModel. Lookups key on the photo id column (slot 1), except updatePtoId, which keys on
 * slot 0. Each public method opens the database itself before use, and updateAndAddPhoto and
 * updateRead call isInPhotoTable to choose between update and insert. Most methods catch and print
 * exceptions, so callers get 0, false or null instead of an exception.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class BabyPhotoInfoDao extends AbstractDao {

    public BabyPhotoInfoDao(Context context) {
        super(context);
    }

    /**
     * Fills column slots 1 through 9 from the model; slot 0 is never written here, so an update
     * built from these values leaves that column unchanged.
     */
    private ContentValues buildContentValues(BabyPhotoInfoModel photoInfoModel) {
        ContentValues values = new ContentValues();
        values.put(BabyPhotoInfoModel.COLUMN_NAME[1], photoInfoModel.getPhotoId());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[2], photoInfoModel.getComment());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[3], photoInfoModel.getPhotoTime());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[4], photoInfoModel.getPhotoWidth());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[5], photoInfoModel.getPhotoHeight());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[6], photoInfoModel.getYear());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[7], photoInfoModel.getMonth());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[8], photoInfoModel.isRead());
        values.put(BabyPhotoInfoModel.COLUMN_NAME[9], photoInfoModel.getMark());
        return values;
    }

    /**
     * A cursor counts only if it exists, holds at least one row and is still open; the null check
     * runs first so the other calls are never made on null.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    /**
     * Columns are looked up by name, so their order in the result set does not matter. Any
     * exception is printed and the partly filled model is still returned, with the fields after
     * the failing one left at their defaults.
     */
    private BabyPhotoInfoModel createPhotoModel(Cursor cursor) {
        BabyPhotoInfoModel model = new BabyPhotoInfoModel();
        try {
            model.setPhotoId(cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[1])));
            model.setComment(cursor.getString(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[2])));
            model.setMonth(cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[7])));
            model.setYear(cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[6])));
            model.setPhotoWidth(cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[4])));
            model.setPhotoHeight(cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[5])));
            // The time is read as a string and parsed, so a null or non-numeric value throws here
            // and leaves mark and read unset.
            model.setPhotoTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[3]))));
            model.setMark(cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[9])));
            // Only the stored value 1 means read; 0 or any other value gives false.
            int read = cursor.getInt(cursor.getColumnIndex(BabyPhotoInfoModel.COLUMN_NAME[8]));
            if (read == 1) {
                model.setRead(true);
            } else {
                model.setRead(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Returns insert's row id as is, or 0 when the model is null or an exception is thrown.
     */
    public long addPhoto(BabyPhotoInfoModel model) {
        long id = 0;
        if (model != null) {
            try {
                openWritableDB();
                id = insert(getTableName(), null, buildContentValues(model));
                Log.e("BabyPhotoInfoDao", "add数据库里没有这个" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * The id goes in as a bound string argument. Event 45 is dispatched once delete returns, even
     * if no row matched; only an exception before it skips the event.
     */
    public boolean delePhotoId(int id) {
        boolean result = false;
        try {
            openWritableDB();
            String deleteWhereClause = new StringBuilder().append(BabyPhotoInfoModel.COLUMN_NAME[1]).append(" = ").append(" ? ").toString();
            result = delete(getTableName(), deleteWhereClause, new String[]{"" + id});
            EventCenter.dispatch(new Event((short) 45));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The int id is concatenated straight into the SQL. If several rows share the id the loop
     * keeps the last one; with no match the result is null, and null is also returned on
     * exception.
     */
    public BabyPhotoInfoModel getPhotoInfoById(int photoId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "select * from " + getTableName() + " where " + BabyPhotoInfoModel.COLUMN_NAME[1] + "=" + photoId;
            cursor = query(sql);
            BabyPhotoInfoModel record = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    record = createPhotoModel(cursor);
                }
            }
            closeDb(cursor);
            return record;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Returns every row matching both year and month, sorted by the photo time column in
     * descending order; no match gives an empty list and an exception gives null.
     */
    public List<BabyPhotoInfoModel> getPhotoListByDate(int year, int month) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<BabyPhotoInfoModel> list
                    = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb
                    .append("select")
                    .append(" * ")
                    .append("from")
                    .append(" ")
                    .append(getTableName())
                    .append(" ")
                    .append("where")
                    .append(" ").append(BabyPhotoInfoModel.COLUMN_NAME[6])
                    .append("=")
                    .append(year).append(" and ").append(BabyPhotoInfoModel.COLUMN_NAME[7])
                    .append("=")
                    .append(month)
                    .append(" order by ")
                    .append(BabyPhotoInfoModel.COLUMN_NAME[3])
                    .append(" desc ");
            cursor = query(sb.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BabyPhotoInfoModel photo = createPhotoModel(cursor);
                    list.add(photo);
                }
            }
            closeDb(cursor);
            return list;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    @Override
    String getTableName() {
        return "baby_photo_info_table";
    }

    /**
     * True when the query for photoId returns at least one row; a null, empty or closed cursor, or
     * any exception, leaves the result false.
     */
    public boolean isInPhotoTable(int photoId) {
        Cursor cursor = null;
        boolean result = false;
        try {
            openReadableDB();
            String sql = buildQuerySql(photoId);
            cursor = query(sql);
            if (checkCursorAvaible(cursor)) {
                // The count was already checked above, so moving to the first row is expected to
                // succeed here.
                if (cursor.moveToFirst()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds "select * from baby_photo_info_table where <photo id column>=<photoId>"; the id is an
     * int, so it is appended without quotes.
     */
    private String buildQuerySql(int photoId) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("select")
                .append(" * ")
                .append("from")
                .append(" ")
                .append(getTableName())
                .append(" ")
                .append("where")
                .append(" ").append(BabyPhotoInfoModel.COLUMN_NAME[1]).append("=")
                .append(photoId);
        return sb.toString();
    }

    /**
     * Upsert keyed on the photo id. If isInPhotoTable finds the id, every mapped column of the
     * matching rows is rewritten and update's result is returned. Otherwise a new row is inserted
     * and its row id is returned. A null model or any exception gives 0.
     */
    public long updateAndAddPhoto(BabyPhotoInfoModel model) {
        long result = 0;
        if (model != null) {
            try {
                openWritableDB();
                ContentValues values = buildContentValues(model);
                boolean isNot = isInPhotoTable(model.getPhotoId());
                if (isNot) {
                    result = update(getTableName(), values,
                            BabyPhotoInfoModel.COLUMN_NAME[1] + "= ?",
                            new String[]{String.valueOf(model.getPhotoId())});
                    Log.e("BabyPhotoInfoDao", "数据库里有这个");
                } else {
                    result = insert(getTableName(), null, values);
                    Log.e("BabyPhotoInfoDao", "数据库里没有这个" + result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    /**
     * Changes only the comment column of rows with this photo id; unlike the methods above,
     * exceptions reach the caller.
     */
    public void updateDescription(BabyPhotoInfoModel model) {
        if (model != null) {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(BabyPhotoInfoModel.COLUMN_NAME[2], model.getComment());
            update(getTableName(), values,
                    BabyPhotoInfoModel.COLUMN_NAME[1] + "= ?",
                    new String[]{String.valueOf(model.getPhotoId())});
        }
    }

    /**
     * Finds the row by slot 0 using getId rather than the photo id, so the photo id itself can be
     * replaced on that row.
     */
    public void updatePtoId(BabyPhotoInfoModel photoInfoModel) {
        if (photoInfoModel != null) {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(BabyPhotoInfoModel.COLUMN_NAME[1], photoInfoModel.getPhotoId());
            update(getTableName(), values,
                    BabyPhotoInfoModel.COLUMN_NAME[0] + "= ?",
                    new String[]{String.valueOf(photoInfoModel.getId())});
        }
    }

    /**
     * A photoID of 0 does nothing. When the id exists, the read column is set to 1, which
     * createPhotoModel turns into true.
     */
    public void updateRead(int photoID) {
        if (photoID != 0) {
            openWritableDB();
            boolean isNot = isInPhotoTable(photoID);
            if (isNot) {
                ContentValues values = new ContentValues();
                values.put(BabyPhotoInfoModel.COLUMN_NAME[8], 1);
                update(getTableName(), values,
                        BabyPhotoInfoModel.COLUMN_NAME[1] + "= ?",
                        new String[]{String.valueOf(photoID)});
            }
        }
    }
}
