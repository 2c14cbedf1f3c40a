/*
 * Keeps per-month records in baby_year_table, keyed by year (COLUMN_NAME[1]) and month
 * (COLUMN_NAME[2]), with a month mark in column 3 and a cover photo id in column 4. The upsert
 * methods check whether the year/month pair exists, then update or insert, always leaving the mark
 * untouched; updateMonthMark changes only the mark. getMonthList returns one year's months with
 * the highest month first, built by a shared row reader. Rows can be deleted by cover photo id or
 * by month number, and only the photo deletion dispatches an event. Most methods catch and print
 * exceptions, returning false or null.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class BabyMonthDao extends AbstractDao{

    public BabyMonthDao(Context context) {
        super(context);
    }

    /**
     * Single-model upsert. A null model is ignored, and an existing row keeps its month mark
     * because buildContentValues omits column 3.
     */
    public void updateAndAddMonth(BabyMonthModel monthModel) {
        if (monthModel != null) {
            try {

                openWritableDB();
                ContentValues values ;
                    values = buildContentValues(monthModel);
                    if (isInMonthListTable(monthModel.getYear(),monthModel.getMonth())) {
                        // Year and month are bound as strings, so year 2020, month 3 gives the
                        // arguments {"2020","3"}.
                        update("baby_year_table",values,BabyMonthModel.COLUMN_NAME[1]+"= ? and "+BabyMonthModel.COLUMN_NAME[2]+"= ?",new String[]{String.valueOf(monthModel.getYear()),String.valueOf(monthModel.getMonth())});
                    } else {
                        insert("baby_year_table", null, values);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }
        }
    }


    /**
     * Applies the same per-item upsert to each element. A null or empty list does nothing, no
     * event is sent, and an exception partway through keeps the rows already written.
     */
    public void updateAndAddMonth(List<BabyMonthModel> babyMonthModels) {
        if (babyMonthModels!=null&&babyMonthModels.size() > 0) {
            try {
                openWritableDB();
                ContentValues values ;
                for (BabyMonthModel monthModel:babyMonthModels){
                    values = buildContentValues(monthModel);
                    if (isInMonthListTable(monthModel.getYear(),monthModel.getMonth())) {
                        update("baby_year_table",values,BabyMonthModel.COLUMN_NAME[1]+"= ? and "+BabyMonthModel.COLUMN_NAME[2]+"= ?",new String[]{String.valueOf(monthModel.getYear()),String.valueOf(monthModel.getMonth())});
                    } else {
                        insert("baby_year_table", null, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }
        }
    }


    /**
     * Has no null check and no try block, so a null model throws NullPointerException to the
     * caller. Only COLUMN_NAME[3] is written, and a missing year/month row is not inserted.
     */
    public void updateMonthMark(BabyMonthModel monthModel) {
        update("baby_year_table",updateContentValue(monthModel),BabyMonthModel.COLUMN_NAME[1]+"= ? and "+BabyMonthModel.COLUMN_NAME[2]+"= ?",new String[]{String.valueOf(monthModel.getYear()),String.valueOf(monthModel.getMonth())});
    }

    /**
     * 根据年份和月份判断该月是否已在表中
     */
    public boolean isInMonthListTable(int year,int month) {
        // Returns false when no row matches, when the cursor is unusable, or when the query
        // throws.
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = buildQuerySql(year, month);
            cursor = query(sql);
            if (checkCursorAvaible(cursor)) {
                if(cursor.moveToFirst()){
                    result = true;
                }else{
                    result = false;
                }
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

    public List<BabyMonthModel> getMonthList(int year){
        List<BabyMonthModel> models = null;
        Cursor cursor = null;
        try{
            openReadableDB();
            models = new ArrayList<>();
            // Year is an int and is concatenated without quoting. For example, 2021 gives "...
            // where COLUMN_NAME[1]=2021 order by COLUMN_NAME[2] desc", so December comes before
            // January.
            String sql = "select * from baby_year_table where "+BabyMonthModel.COLUMN_NAME[1]+"="+year+" order by "+BabyMonthModel.COLUMN_NAME[2]+" desc ";
            cursor = query(sql);
            Log.e("sql...",sql+" ");
            if(cursor!=null){
                while (cursor.moveToNext()){
                    models.add(createBabyYearModel(cursor));
                }
            }
            // Returns an empty list when the year has no rows and null on an exception.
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
     * Leaves out COLUMN_NAME[3], so inserted rows take the column's default mark.
     */
    private ContentValues buildContentValues(BabyMonthModel monthModel) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(BabyMonthModel.COLUMN_NAME[1], monthModel.getYear());
        contentValues.put(BabyMonthModel.COLUMN_NAME[2], monthModel.getMonth());
        contentValues.put(BabyMonthModel.COLUMN_NAME[4], monthModel.getCoverPhotoId());

        return contentValues;
    }

    /**
     * Holds only the mark, so updateMonthMark cannot change the year, month or cover photo.
     */
    private ContentValues updateContentValue(BabyMonthModel yearModel){
        ContentValues values = new ContentValues();
        values.put(BabyMonthModel.COLUMN_NAME[3], yearModel.getMonthMark());
        return values;
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    /**
     * Ints are appended directly, so year 2021, month 5 gives "select * from baby_year_table where
     * COLUMN_NAME[1]=2021 and COLUMN_NAME[2]=5".
     */
    private String buildQuerySql(int year,int month) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("baby_year_table");
        sb.append(" where ");
        sb.append(BabyMonthModel.COLUMN_NAME[1]).append("=").append(year);
        sb.append(" and ").append(BabyMonthModel.COLUMN_NAME[2]).append("=").append(month);
        return sb.toString();
    }

    /**
     * Reads all four columns as ints. If a read throws, the remaining fields stay at their
     * defaults and the model is still returned.
     */
    private BabyMonthModel createBabyYearModel(Cursor cursor){
        BabyMonthModel model = new BabyMonthModel();
        try {
            model.setYear(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[1])));
            model.setMonth(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[2])));
            model.setMonthMark(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[3])));
            model.setCoverPhotoId(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[4])));
        }catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }

    @Override
    String getTableName() {
        return "baby_year_table";
    }

    /**
     * Deletes every row whose cover photo id matches, across all years. Event 45 is dispatched
     * after the delete whatever its result, as long as no exception occurs.
     */
    public boolean delePhotoId(int photoId){
        boolean result = false ;
        try {
            openWritableDB();
            StringBuilder sb = new StringBuilder();

            sb.append(BabyMonthModel.COLUMN_NAME[4]).append(" = ").append(" ? ");
            // The int id is turned into a string through ""+photoId so it can bind to the ?
            // placeholder.
            result = delete("baby_year_table", sb.toString(), new String[]{""+photoId});
            Log.e("result结果","删了吗？"+result);
            EventCenter.dispatch(new Event((short) 45));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return result ;
    }

    /**
     * Matches only on month number, so month 3 removes the March rows of every year. No event is
     * dispatched.
     */
    public boolean delePhotoMonth(int month){
        boolean result = false ;
        try {
            openWritableDB() ;
            StringBuilder stringBuilder = new StringBuilder() ;
            stringBuilder.append(BabyMonthModel.COLUMN_NAME[2]).append(" = ").append(" ? ") ;
            result = delete("baby_year_table",stringBuilder.toString(),new String[]{""+month}) ;

        }catch (Exception e){
            e.printStackTrace();
        }finally {

        }

        return result ;
    }

}
