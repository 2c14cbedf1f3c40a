/*
 * Stores area records in the area_table SQLite table, keyed by the area code in COLUMN_NAME[1],
 * and reads them back as AreaModel objects. Batch writes are upserts: each model is first looked
 * up with a select and then either updated or inserted. A separate method changes only the kinder
 * mark column. Reads go through one shared row mapper. Exceptions are caught and printed, so
 * callers get false, null or a partly written table instead of an error.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evtenor.dao.model.AreaModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class AreaDao extends AppBaseAbstractDao{


    public AreaDao(Context context) {
        super(context);
    }

    /**
     * Null or empty input does nothing. Synchronized so that two batches on the same instance
     * cannot interleave their check-then-write steps. Event 35 is dispatched once after the loop,
     * and only if no exception was thrown; a failure partway through keeps the rows already
     * written.
     */
    public synchronized void updateAndAddArea(List<AreaModel> areaModels) {
        if (areaModels!=null&&areaModels.size() > 0) {
            try {

                openWritableDB();
                ContentValues values ;
                for (AreaModel areaModel : areaModels) {
                    values = buildContentValues(areaModel);
                    // Each model costs one select plus one write, so a list of n models runs 2n
                    // statements.
                    if (isInAreaTable(areaModel.getAreaCode())) {
                        update("area_table",values,AreaModel.COLUMN_NAME[1]+"= ?",new String[]{String.valueOf(areaModel.getAreaCode())});
                    } else {
                        insert("area_table", null, values);
                    }
                }

                EventCenter.dispatch(new Event((short) 35));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }
        }
    }

    /**
     * Writes only COLUMN_NAME[4] for the row whose area code matches. There is no insert fallback,
     * so an unknown code leaves the table unchanged. A null model is ignored.
     */
    public void updateAreaKinderMark(AreaModel areaModel){
        if(areaModel!=null){
            try {
                openWritableDB();
                ContentValues values;
                values = new ContentValues();
                values.put(AreaModel.COLUMN_NAME[4],areaModel.getKinderMark());
                update("area_table",values,AreaModel.COLUMN_NAME[1]+"= ?",new String[]{String.valueOf(areaModel.getAreaCode())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }
        }
    }

    /**
     * 根据区域编码判断区域是否已在表中
     */
    public boolean isInAreaTable(String areaCode) {
        // Stays false when the cursor is null, empty or closed, or when the query throws.
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = buildQuerySql(areaCode);
            cursor = query(sql);
            // The count > 0 check already guarantees that moveToFirst succeeds, so the else branch
            // is only reached on an unusual cursor.
            if (checkCursorAvaible(cursor)) {
                if(cursor.moveToFirst()){
                    result = true;
                }else{
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the success and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Leaves out COLUMN_NAME[4], so an upsert never overwrites an existing kinder mark.
     */
    private ContentValues buildContentValues(AreaModel areaModel) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(AreaModel.COLUMN_NAME[1], areaModel.getAreaCode());
        contentValues.put(AreaModel.COLUMN_NAME[2], areaModel.getAreaName());
        contentValues.put(AreaModel.COLUMN_NAME[3], areaModel.getSortLetters());

        return contentValues;
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        // Short-circuit order means getCount is never called on a null cursor.
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    private String buildQuerySql(String areaCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("area_table");
        sb.append(" where ");
        // sqlEscapeString quotes the code and doubles any embedded quote, so 110000 becomes
        // COLUMN_NAME[1]='110000'.
        sb.append(AreaModel.COLUMN_NAME[1]).append("=").append(DatabaseUtils.sqlEscapeString(areaCode));
        return sb.toString();
    }

    @Override
    String getTableName() {
        return "area_table";
    }

    /**
     * Returns an empty AreaModel, not null, when no row matches, because the model is created
     * before the query. If several rows match, the last one wins. Null is returned only on an
     * exception.
     */
    public AreaModel getAreaById(String areaCode){
        AreaModel areaModel = null;
        try {
            openReadableDB();
            areaModel = new AreaModel();
            Cursor cursor = query("select * from area_table where "+AreaModel.COLUMN_NAME[1]+"="+DatabaseUtils.sqlEscapeString(areaCode));
            if(cursor!=null){
                while (cursor.moveToNext()){
                    areaModel = createAreaModel(cursor);
                }
            }
            closeDb(cursor) ;
        } catch (Exception e) {
            areaModel = null;
            e.printStackTrace();
        } finally {
        }
        return areaModel;
    }

    public List<AreaModel> getAreaList(){
        List<AreaModel> models = null;
        Cursor cursor = null;
        try{
            openReadableDB();
            models = new ArrayList<>();
            cursor = query("select * from area_table");
            if(cursor!=null){
                while (cursor.moveToNext()){
                    models.add(createAreaModel(cursor));
                }
            }
            closeDb(cursor) ;
        } catch (Exception e) {
            models = null;
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return models;
    }
    /**
     * Reads all four columns. If a read throws, the fields already set are kept and the partly
     * filled model is still returned.
     */
    private AreaModel createAreaModel(Cursor cursor){
        AreaModel areaModel = new AreaModel();
        try {
            areaModel.setAreaCode(cursor.getString(cursor.getColumnIndex(AreaModel.COLUMN_NAME[1])));
            areaModel.setAreaName(cursor.getString(cursor.getColumnIndex(AreaModel.COLUMN_NAME[2])));
            areaModel.setSortLetters(cursor.getString(cursor.getColumnIndex(AreaModel.COLUMN_NAME[3])));
            areaModel.setKinderMark(cursor.getInt(cursor.getColumnIndex(AreaModel.COLUMN_NAME[4])));
        }catch (Exception e){
            e.printStackTrace();
        }
        return areaModel;
    }


    /**
     * The code is bound to the ? placeholder rather than concatenated. Unlike the batch upsert,
     * this method dispatches no event, and it returns false when an exception is caught.
     */
    public boolean  deleteAreaById(String areaCode){
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder sb = new StringBuilder();

            sb.append(AreaModel.COLUMN_NAME[1]).append(" = ").append("?");
            result = delete("area_table", sb.toString(), new String[]{
                    areaCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return result;
    }

}
