/*
 * Persists kindergarten records in kindergarten_table, matched by an integer kindergarten id, and
 * reads them back by id or by area code. Two ContentValues builders serve different writes.
 * buildContentValues, used for inserts and upserts, copies the fields whose has-flags are set and
 * always copies the area code. buildUpdateContentValues, used by updateKindergarten, adds sort
 * letters and leaves the area code out. Upserts check existence with isInKinderTable before
 * choosing update or insert, and updateAndAddKinder can also dispatch an EventCenter event
 * carrying the area code. Every method prints, then swallows, exceptions.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class KindergartenDao extends AppBaseAbstractDao implements SharedPrefConstant{
    public KindergartenDao(Context ctx) {
        super(ctx);
    }
    @Override
    String getTableName() {
        return "kindergarten_table";
    }

    /**
     * 构建Kindergarten数据
     * 
     * @param kindergarten
     * @return
     */
    private ContentValues buildContentValues(KindergartenModel kindergarten) {
        // Each optional field is put only when its has-flag is set, so on insert the missing
        // columns take the table defaults and on update they keep their stored values. Sort
        // letters (index 10) are never written by this builder.
        ContentValues cValues = new ContentValues();
        if (kindergarten.isHasKindergartenId()) {
            cValues.put(KindergartenModel.COLUMN_NAME[1], kindergarten.getKindergartenId());
        }
        if (kindergarten.isHasName()) {
            cValues.put(KindergartenModel.COLUMN_NAME[2], kindergarten.getName());
        }
        if (kindergarten.isHasPhone()) {
            cValues.put(KindergartenModel.COLUMN_NAME[3], kindergarten.getPhone());
        }
        if (kindergarten.isHasAddress()) {
            cValues.put(KindergartenModel.COLUMN_NAME[4], kindergarten.getAdress());
        }
        if (kindergarten.isHasLogoUrl()) {
            cValues.put(KindergartenModel.COLUMN_NAME[5], kindergarten.getLogoUri());
        }
        if (kindergarten.isHasDetails()) {
            cValues.put(KindergartenModel.COLUMN_NAME[6], kindergarten.getDetails());
        }
        if (kindergarten.isHasOthers()) {
            cValues.put(KindergartenModel.COLUMN_NAME[7], kindergarten.getOthers());
        }
        if (kindergarten.isHasMark()) {
            cValues.put(KindergartenModel.COLUMN_NAME[8], kindergarten.getKinderMark());
        }
        if (kindergarten.isHasBannerUri()) {
            cValues.put(KindergartenModel.COLUMN_NAME[11], kindergarten.getBannerUri());
        }
        // The area code has no flag check and is always put, so an upsert overwrites the stored
        // value with whatever the model holds, null included.
        cValues.put(KindergartenModel.COLUMN_NAME[9], kindergarten.getAreaCode());
        return cValues;
    }
    /**
	 * Description: 从cursor中创建幼儿园
     * create KindergartenModel
     * @param cursor
     * @return
     */
    private KindergartenModel createKindergartenModel(Cursor cursor) {
        KindergartenModel kindergartenModel = new KindergartenModel();
        // Reads columns 1 to 11, including sort letters, which only the update builder writes. The
        // first getter that throws stops the remaining reads, and the partly filled model is
        // returned.
        try {
            kindergartenModel.setKindergartenId(cursor.getInt(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[1])));
            kindergartenModel.setName(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[2])));
            kindergartenModel.setPhone(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[3])));
            kindergartenModel.setAdress(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[4])));
            kindergartenModel.setLogoUri(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[5])));
            kindergartenModel.setDetails(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[6])));
            kindergartenModel.setOthers(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[7])));
            kindergartenModel.setKindMark(cursor.getInt(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[8])));
            kindergartenModel.setAreaCode(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[9])));
            kindergartenModel.setSortLetters(cursor.getString(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[10])));
            kindergartenModel.setBannerUri(cursor.getInt(cursor.getColumnIndex(KindergartenModel.COLUMN_NAME[11])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kindergartenModel;
    }
    
    /**
     * 构建查询sql
     * @param kinderGratenId
     * @return
     */
    private String buildQuerySql(int kinderGratenId){
        // For id 12 this yields "select * from kindergarten_table where <id column>=12".
        StringBuilder sql=new StringBuilder();
        sql.append("select ").append("*").append(" from ").append("kindergarten_table").
        append(" where ").append(KindergartenModel.COLUMN_NAME[1]).append("=").append(kinderGratenId);
    
        return sql.toString();
    }
    
    /**
     * 构建更新数据,含sortLetter,不含areaCode
     */
    private ContentValues buildUpdateContentValues(KindergartenModel kindergartenModel) {
        // Used only by updateKindergarten. The area code is never written, so an update leaves the
        // stored area unchanged, and sort letters are written together with the name.
        ContentValues cValues = new ContentValues();
        if (kindergartenModel.isHasKindergartenId()) {
            cValues.put(KindergartenModel.COLUMN_NAME[1], kindergartenModel.getKindergartenId());
        }
        if (kindergartenModel.isHasName()) {
            cValues.put(KindergartenModel.COLUMN_NAME[2], kindergartenModel.getName());
        }
        // Sort letters have no flag of their own and are gated by the name flag.
        if (kindergartenModel.isHasName()) {
            cValues.put(KindergartenModel.COLUMN_NAME[10], kindergartenModel.getSortLetters());
        }
        if (kindergartenModel.isHasPhone()) {
            cValues.put(KindergartenModel.COLUMN_NAME[3], kindergartenModel.getPhone());
        }
        if (kindergartenModel.isHasAddress()) {
            cValues.put(KindergartenModel.COLUMN_NAME[4], kindergartenModel.getAdress());
        }
        if (kindergartenModel.isHasLogoUrl()) {
            cValues.put(KindergartenModel.COLUMN_NAME[5], kindergartenModel.getLogoUri());
        }
        if (kindergartenModel.isHasDetails()) {
            cValues.put(KindergartenModel.COLUMN_NAME[6], kindergartenModel.getDetails());
        }
        if (kindergartenModel.isHasOthers()) {
            cValues.put(KindergartenModel.COLUMN_NAME[7], kindergartenModel.getOthers());
        }
        if (kindergartenModel.isHasMark()) {
            cValues.put(KindergartenModel.COLUMN_NAME[8], kindergartenModel.getKinderMark());
        }
        if (kindergartenModel.isHasBannerUri()) {
            cValues.put(KindergartenModel.COLUMN_NAME[11], kindergartenModel.getBannerUri());
        }
        return cValues;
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
     * @param id
     * @return
     */
    public boolean isInKinderTable(int id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(id));
            // True only when the query returned a non-empty open cursor that can move to its first
            // row; errors leave the result false.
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
     * 将幼儿园信息添加到数据库
     * @param kindergartenModel
     */
    public void  addKindergarten(KindergartenModel kindergartenModel){
        // A null model is ignored. The insert runs without an existence check, so for an id
        // already stored it adds a second row unless a table constraint rejects it.
        if (kindergartenModel!=null) {
            try {
                openWritableDB();
                insert("kindergarten_table", null, buildContentValues(kindergartenModel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 更新数据库中的幼儿园信息
     * @param kindergartenModel
     */
    public void  updateKindergarten(KindergartenModel kindergartenModel){
        if (kindergartenModel!=null) {
            try {
                openWritableDB();
                // Only flagged fields (plus sort letters under the name flag) are set, and the row
                // is matched by the model's kindergarten id; an id not in the table updates
                // nothing.
                ContentValues cv = buildUpdateContentValues(kindergartenModel);
                String where = KindergartenModel.COLUMN_NAME[1] + "= ?";
                String[] args = new String[]{ String.valueOf(kindergartenModel.getKindergartenId()) };
                update("kindergarten_table", cv, where, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 根据kindergartenId删除数据
     * @param kindergartenId
     * @return
     */
    public boolean deleteKindergartenById(int kindergartenId) {
        // Returns whatever the inherited delete reports; the result stays false if opening the
        // database or deleting throws.
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder where = new StringBuilder();
            where.append(KindergartenModel.COLUMN_NAME[1]).append(" = ").append("?");
            result = delete("kindergarten_table", where.toString(),
                    new String[] { String.valueOf(kindergartenId) });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public List<KindergartenModel> getKinderList(String cityCode) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<KindergartenModel> kindergartenModels = new ArrayList<KindergartenModel>();
            // A null cityCode produces "=null", which an SQL comparison never treats as true, so
            // the result is an empty list rather than the rows that have no area code.
            StringBuilder sql = new StringBuilder();
            // quote the area code so it is matched as a literal value
            sql.append("select * from ").append("kindergarten_table").append(" where ").append(KindergartenModel.COLUMN_NAME[9]).append("=")
                    .append(cityCode == null ? "null" : DatabaseUtils.sqlEscapeString(cityCode));
            cursor = query(sql.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    kindergartenModels.add(createKindergartenModel(cursor));
                }
            }
            // The method returns an empty list when nothing matches and null only when an
            // exception occurs, so callers must handle both.
            return kindergartenModels;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            closeDb(cursor);
            cursor = null;
        }
    }


    /**
     * Upserts one kindergarten, then dispatches an event of type 6 carrying its area code. The
     * event is sent whenever the stored "refresh_graten_list" flag is already true; otherwise it
     * is sent only when isbroadcast is set, and that call also stores true. After the first
     * broadcast, every later call therefore dispatches, whatever isbroadcast is.
     */
    public void updateAndAddKinder(KindergartenModel model,boolean isbroadcast) {
        if (model != null) {
            try {
                openWritableDB();
                ContentValues cValues = null;
                cValues = buildContentValues(model);
                // Existence is probed through isInKinderTable, which opens a readable handle and
                // closes its own cursor. The full builder is used for both branches, so the area
                // code is always rewritten.
                if(isInKinderTable(model.getKindergartenId())){
                    String where = KindergartenModel.COLUMN_NAME[1] + "= ?";
                    String[] args = new String[]{ String.valueOf(model.getKindergartenId()) };
                    update("kindergarten_table", cValues, where, args);
                }else{
                    insert("kindergarten_table", null, cValues);
                }
                Log.e(getTableName(),"数据库操作完毕");
                // SpUtils.get returns an Object, which is cast to Boolean, with false as the
                // default. An exception here or in dispatch is caught after the database write has
                // already happened.
                boolean isRefresh= (Boolean)SpUtils.get(HFApplication.getContext(),"refresh_graten_list",false);
                if (isRefresh) {
                    Event event = new Event((short) 6);
                    event.setObject(model.getAreaCode());
                    EventCenter.dispatch(event);
                }else if (isbroadcast) {
                    Event event = new Event((short) 6);
                    event.setObject(model.getAreaCode());
                    EventCenter.dispatch(event);
                    SpUtils.put(HFApplication.getContext(),"refresh_graten_list",true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Batch form of the upsert, with no event and no preference change. Models are probed and then
     * updated or inserted in list order; an exception skips the remaining models, and the code
     * does not undo earlier writes.
     */
    public void updateAndAddKinders(List<KindergartenModel> kindergartenModels) {
        if (kindergartenModels == null || kindergartenModels.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            ContentValues cValues = null;
            for(KindergartenModel model:kindergartenModels){
                cValues = buildContentValues(model);
                if(isInKinderTable(model.getKindergartenId())){
                    String where = KindergartenModel.COLUMN_NAME[1] + "= ?";
                    String[] args = new String[]{ String.valueOf(model.getKindergartenId()) };
                    update("kindergarten_table", cValues, where, args);
                }else{
                    insert("kindergarten_table", null, cValues);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new, empty model when no row matches and null only on an exception; if several
     * rows share the id, the loop keeps the last one.
     */
    public KindergartenModel getKindergartenById(int id) {
        Cursor cursor = null;
        try {
            openReadableDB();
            KindergartenModel kindergartenModels = new KindergartenModel();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("kindergarten_table").append(" where ").append(KindergartenModel.COLUMN_NAME[1]).append("=").append(id);
            cursor = query(sql.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    kindergartenModels = createKindergartenModel(cursor);
                }
            }
            return kindergartenModels;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            closeDb(cursor);
            cursor = null;
        }
    }
}
