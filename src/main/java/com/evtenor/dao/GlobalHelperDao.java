/*
 * Empties database tables through the inherited delete helper: one method clears every table that
 * DbAdapter lists, the other only the tables DbAdapter marks for clearing. Both hold this object's
 * lock and print, then swallow, any exception.
 */
package com.evtenor.dao;

import android.content.Context;

/**
 * 全局数据库管理
 *
 * 
 */
public class GlobalHelperDao extends AbstractDao {
    
    public GlobalHelperDao(Context ctx) {
        super(ctx);
    }
    
    /**
     * 清空全部数据表
     * 
     */
    public synchronized void clearAllTable(){
        try {
            openWritableDB();
            String[] tables = DbAdapter.getTableNames();
            for (String table_name : tables) {
                // No where clause or arguments are passed, so no row filter is given. An exception
                // anywhere jumps past the loop, leaving the remaining tables untouched.
                delete(table_name, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**清空需要清理的表
     * 
     */
    public synchronized void clearTables(){
        try {
            openWritableDB();
            String[] clearTableNames = DbAdapter.getClearTableNames();
            for (String table_name: clearTableNames) {
                delete(table_name, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    String getTableName() {
        return null;
    }
}
