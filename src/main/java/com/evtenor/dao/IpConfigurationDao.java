/*
 * Stores and reads ip, port and priority entries in ip_configuration_table, matched by the ip
 * column. Writes build ContentValues from the model, and reads map cursor rows back through
 * createIpConfigurationModel. updateAndAddIp upserts by first probing with isInConfTable, and
 * getbetterIp returns the first row in descending priority order. Every public method opens the
 * database itself and prints, then swallows, exceptions, so callers see false, null or a possibly
 * partial write on failure.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.IpConfigurationModel;

import java.util.List;

public class IpConfigurationDao extends AppBaseAbstractDao {
    public IpConfigurationDao(Context ctx) {
        super(ctx);
    }

    @Override
    String getTableName() {
        return "ip_configuration_table";
    }

    /**
     * 构建ip配置数据
     * 
     * @param ipConfigurationModel
     * @return
     */
    private ContentValues buildContentValues(IpConfigurationModel  ipConfigurationModel) {
        // Index 0 of COLUMN_NAME is never written here; only ip, port and priority (indexes 1 to
        // 3) are set.
        ContentValues cValues = new ContentValues();
        cValues.put(IpConfigurationModel.COLUMN_NAME[1], ipConfigurationModel.getIp());
        cValues.put(IpConfigurationModel.COLUMN_NAME[2], ipConfigurationModel.getPort());
        cValues.put(IpConfigurationModel.COLUMN_NAME[3], ipConfigurationModel.getPri());
        return cValues;
    }

    /**
	 * Description: 从cursor中创建ip配置
     * create IP Configuration
     * @param cursor
     * @return
     */
    private IpConfigurationModel createIpConfigurationModel(Cursor cursor) {
        IpConfigurationModel ipConfigurationModel = new IpConfigurationModel();
        try {
            // If any getter throws, the exception is printed and the partly filled model is still
            // returned.
            ipConfigurationModel.setIp(cursor.getInt(cursor.getColumnIndex(IpConfigurationModel.COLUMN_NAME[1])));
            ipConfigurationModel.setPort(cursor.getInt(cursor.getColumnIndex(IpConfigurationModel.COLUMN_NAME[2])));
            ipConfigurationModel.setPri(cursor.getInt(cursor.getColumnIndex(IpConfigurationModel.COLUMN_NAME[3])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipConfigurationModel;
    }

    /**
     * 构建查询sql
     * @param ipConfigurationModel
     * @return
     */
    private String buildQuerySql(int ipConfigurationModel){
        // For argument 42 this builds "select * from ip_configuration_table where <ip column>=42";
        // the int is appended as-is, so no quoting is involved.
        StringBuilder sql=new StringBuilder();
        sql.append("select ").append("*").append(" from ").append("ip_configuration_table").
        append(" where ").append(IpConfigurationModel.COLUMN_NAME[1]).append("=").append(ipConfigurationModel);
    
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
     * @param id
     * @return
     */
    public boolean isInConfTable(int id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(id));
            // moveToFirst after the count check confirms a row can be positioned; any query error
            // falls to the catch and the result stays false.
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            } else
                result = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is handed to closeDb on every path, including null when the query itself
            // failed.
            closeDb(cursor);
            cursor = null;
        }
        return result;
    }
    
    /**
     * 列出优先级最高的Ip
     * @return
     */
    public IpConfigurationModel getbetterIp() {
        Cursor cursor = null;
        try {
            openReadableDB();
            // Sorts by priority (COLUMN_NAME[3]) descending; rows with equal priority come back in
            // whatever order SQLite picks.
            String sql="select * from " + "ip_configuration_table" + " order by "+IpConfigurationModel.COLUMN_NAME[3]+" desc";
            cursor = query(sql);
            IpConfigurationModel ipConfigurationModel = null;
            if (cursor != null) {
                // The loop breaks after one row, so only the highest-priority entry is built; an
                // empty table returns null.
                while (cursor.moveToNext()) {
                    ipConfigurationModel = createIpConfigurationModel(cursor);
                    break;
                }
            }
            return ipConfigurationModel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
            cursor = null;
        }
    }

    /**
     * 更新数据库
     * @param ipConfigurationModels
     */
    public synchronized void updateAndAddIp(List<IpConfigurationModel> ipConfigurationModels) {
        if (ipConfigurationModels == null || ipConfigurationModels.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            ContentValues cValues = null;
            for (IpConfigurationModel ipConfigurationModel : ipConfigurationModels) {
                cValues = buildContentValues(ipConfigurationModel);
                // isInConfTable opens a readable handle and calls closeDb inside this loop, after
                // openWritableDB above. An entry whose ip already exists is updated in place,
                // otherwise it is inserted. Example: for the list [ip 5, ip 7] with only 5 stored,
                // row 5 is updated and 7 is inserted.
                if (isInConfTable(ipConfigurationModel.getIp())) {
                    String where = IpConfigurationModel.COLUMN_NAME[1] + "= ?";
                    String[] args = new String[]{ String.valueOf(ipConfigurationModel.getIp()) };
                    update("ip_configuration_table", cValues, where, args);
                } else {
                    insert("ip_configuration_table", null, cValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the priority column of the row whose ip matches. A null model is ignored, and an
     * ip not in the table matches no row.
     */
    public void updateConfPri(IpConfigurationModel  ipConfigurationModel) {
        if (ipConfigurationModel != null) {
            try {
                openWritableDB();
                ContentValues contentValues=new ContentValues();
                contentValues.put(IpConfigurationModel.COLUMN_NAME[3], ipConfigurationModel.getPri());
                String where = IpConfigurationModel.COLUMN_NAME[1] + "= ?";
                String[] args = new String[]{ String.valueOf(ipConfigurationModel.getIp()) };
                update("ip_configuration_table", contentValues, where, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
  
}
