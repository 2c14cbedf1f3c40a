/*
 * Reads and writes rows of the contact_userModel table, keyed by user id, using the open, query,
 * insert, update and closeDb helpers inherited from AppBaseAbstractDao. Writes go through
 * updateAndAddUser, which calls isInTable first to choose between an update and an insert, and can
 * then dispatch events through EventCenter. Reads build a select on the user id column and turn
 * the last matching row into a ContactUserModel through createContactUserModel. Each reading or
 * writing method opens the database itself before use.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.utils.MyUserUtil;

/**
 * 联系人用户类用后
 */
public class ContactUserModelDao extends AppBaseAbstractDao{

    public ContactUserModelDao(Context mContext) {
        super(mContext);
    }

    /**
     * Used here only as the log tag; the SQL in this class spells "contact_userModel" out
     * literally.
     */
    @Override
    String getTableName() {
        return "contact_userModel";
    }


    /**
     * The user id is always put; every other column is put only when the model's matching has-flag
     * is set, so an update leaves unflagged columns untouched in the stored row. Column indexes
     * used: 1 id, 2 name, 3 icon url, 4 type, 5 mark, 6 scope.
     */
    private ContentValues buildContentValues(ContactUserModel cm){
        ContentValues values = new ContentValues();
        values.put(ContactUserModel.COLUMN_NAME[1], cm.getUserId());
        if (cm.isHasIconUrl())
            values.put(ContactUserModel.COLUMN_NAME[3], cm.getIconUrl());
        if (cm.isHasUseName())
            values.put(ContactUserModel.COLUMN_NAME[2], cm.getUserName());
        if(cm.isHasUserMark())
            values.put(ContactUserModel.COLUMN_NAME[5],cm.getUserMark());
        if (cm.isHasUserType())
            values.put(ContactUserModel.COLUMN_NAME[4], cm.getUserType());
        if(cm.isHasUserScope())
            values.put(ContactUserModel.COLUMN_NAME[6],cm.getUserScope());
        return  values;
    }

    /**
     * The int is appended directly, so userId 42 yields "select * from contact_userModel where
     * <column 1>=42"; no quoting is needed for a number.
     */
    private String buildQuerySql(int userId){
        StringBuilder sb = new StringBuilder();
        sb.append("select * ");
        sb.append("from ").append("contact_userModel");
        sb.append(" where ").append(ContactUserModel.COLUMN_NAME[1]).append("=").append(userId);
        return  sb.toString();
    }

    /**
     * True only for a cursor that is non-null, has at least one row and is still open.
     */
    private boolean checkCursorAvaible(Cursor cursor){
        if (cursor != null && cursor.getCount()>0){
            if (cursor.isClosed()){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Any exception is printed and reported as false, so the caller treats the user as absent.
     */
    public boolean isInTable(int userId){
        boolean res;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(userId));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                res = true;
            }else {
                res = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            res = false;
        } finally {
            // The cursor is still null here if openReadableDB or query threw.
            closeDb(cursor);
        }
        return res;
    }

    /**
     * 当数据库已经存在改用户，更新，否则添加
     * @param cm
     */
    public void updateAndAddUser(ContactUserModel cm,boolean isNeedUpdate){
        // A null model returns at once, and no event is dispatched.
        if (cm == null)return;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(cm);
            // These puts add icon url, name and scope whenever they are non-empty, even if the
            // has-flag is false; a model with name "Ann" and isHasUseName false still writes
            // "Ann". Mark and type still depend only on their flags.
            if (!TextUtils.isEmpty(cm.getIconUrl()))
                values.put(ContactUserModel.COLUMN_NAME[3], cm.getIconUrl());
            if (!TextUtils.isEmpty(cm.getUserName()))
                values.put(ContactUserModel.COLUMN_NAME[2], cm.getUserName());
            if(!TextUtils.isEmpty(cm.getUserScope()))
                values.put(ContactUserModel.COLUMN_NAME[6],cm.getUserScope());
            // The id goes to update as a bound "?" argument, unlike the inline value in the
            // select.
            if (isInTable(cm.getUserId())){//若存在,更新
                update("contact_userModel", values,
                        ContactUserModel.COLUMN_NAME[1] + "= ?", new String[]{String.valueOf(cm.getUserId())});
                Log.e(getTableName(),"更新"+"getUserId"+cm.getUserId()+"getIconUrl==="+cm.getIconUrl());
            }else{
                insert("contact_userModel",null,values);
                Log.e(getTableName(),"添加"+"getUserId"+cm.getUserId()+"getIconUrl==="+cm.getIconUrl());

                // Event 8 is only sent after an insert, and only while MyUserUtil's refresh flag
                // is set; clearing the flag first means later inserts send nothing until the flag
                // is set again.
                if (MyUserUtil.isNeedRefresh()) {//判断是否要刷新
                    MyUserUtil.setNeedRefresh(false);
                    Event event = new Event((short) 8);
                    EventCenter.dispatch(event);
                }
            }
            // Event 7 follows either branch when requested, but is skipped if an exception was
            // thrown earlier, because control jumps to the catch.
            if (isNeedUpdate){
                Event event = new Event((short) 7);
                EventCenter.dispatch(event);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the cursor's current row in the order id, name, mark, icon, type, scope. If one read
     * throws, the remaining setters are skipped and the partly filled model is still returned.
     */
    private ContactUserModel createContactUserModel(Cursor cursor) {
        ContactUserModel ctm = new ContactUserModel();
        try {
            ctm.setUserId(cursor.getInt(cursor.getColumnIndex(ContactUserModel.COLUMN_NAME[1])));
            ctm.setUserName(cursor.getString(cursor.getColumnIndex(ContactUserModel.COLUMN_NAME[2])));
            ctm.setUserMark(cursor.getInt(cursor.getColumnIndex(ContactUserModel.COLUMN_NAME[5])));
            ctm.setIconUrl(cursor.getString(cursor.getColumnIndex(ContactUserModel.COLUMN_NAME[3])));
            ctm.setUserType(cursor.getInt(cursor.getColumnIndex(ContactUserModel.COLUMN_NAME[4])));
            ctm.setUserScope(cursor.getString(cursor.getColumnIndex(ContactUserModel.COLUMN_NAME[6])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctm;
    }

    /**
     * Returns null only when an exception occurs. When no row matches, the result is the freshly
     * constructed, unfilled model, not null. When several rows match, the last one wins.
     */
    public ContactUserModel getContactUserModelByUserId(int userId){
        Cursor cursor = null;
        ContactUserModel ctm = null;
        try {
            openReadableDB();
            ctm = new ContactUserModel();
            StringBuilder sb = new StringBuilder();
            sb.append("select * ");
            sb.append("from ").append("contact_userModel");
            sb.append(" where ").append(ContactUserModel.COLUMN_NAME[1]);
            sb.append("=").append(userId);
            cursor = query(sb.toString());
            if (cursor != null){
                while(cursor.moveToNext()){
                    ctm = createContactUserModel(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ctm = null;
        } finally{
            closeDb(cursor);
        }
        return ctm;
    }

    /**
     * 根据用户ID获取用户的scope
     * @param userId
     * @return
     */
    public String getUserScope(int userId){
        // Returns null if an exception occurs. With no matching row, the value comes from a
        // freshly constructed model.
        Cursor cursor = null;
        ContactUserModel ctm = null;
        String scope = null;
        try {
            openReadableDB();
            ctm = new ContactUserModel();
            StringBuilder sb = new StringBuilder();
            sb.append("select * ");
            sb.append("from ").append("contact_userModel");
            sb.append(" where ").append(ContactUserModel.COLUMN_NAME[1]);
            sb.append("=").append(userId);
            cursor = query(sb.toString());
            if (cursor != null){
                while(cursor.moveToNext()){
                    ctm = createContactUserModel(cursor);
                }
            }
            // The scope is taken from the model built above, not from the cursor, so closing the
            // cursor first does not affect it. The finally block hands the same cursor to closeDb
            // again.
            closeDb(cursor);
            scope = ctm.getUserScope();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            closeDb(cursor);
        }
        return scope;
    }
}
