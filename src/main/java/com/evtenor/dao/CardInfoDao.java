/*
 * Keeps card records (card id string, label and user id) in one table through the base DAO
 * helpers, mapping fields to fixed slots of CardInfoModel.COLUMN_NAME. cardInfoList reads the
 * whole table into models through createAttenModel. updateAndAddCard merges a batch by checking
 * each card id with isInCardTable and then updating or inserting, and dispatches event 43 once at
 * the end. deleteCard dispatches the same event after each delete, while deleteAllCard dispatches
 * none. Exceptions are caught and printed, so callers get false, null or nothing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;

import java.util.ArrayList;
import java.util.List;

public class CardInfoDao extends AbstractDao {
    private String TAG = getClass().getSimpleName();

    public CardInfoDao(Context context) {
        super(context);
    }


    /**
     * Fills column slots 1 to 3; slot 0 is never written, so updates keyed on the card id leave it
     * unchanged.
     */
    private ContentValues buildContentValues(CardInfoModel cardInfoModel) {
        ContentValues values = new ContentValues();
        values.put(CardInfoModel.COLUMN_NAME[1], cardInfoModel.getCardId());
        values.put(CardInfoModel.COLUMN_NAME[2], cardInfoModel.getCardLabel());
        values.put(CardInfoModel.COLUMN_NAME[3], cardInfoModel.getUserId());
        return values;
    }

    /**
     * The card id is text, so it is quoted and escaped with DatabaseUtils.sqlEscapeString. A null
     * id becomes "= null", which matches no row in SQL, so a null card never counts as present.
     */
    private String buildQuerySql(String cardID) {
        StringBuilder sb = new StringBuilder();
        sb
                .append("select")
                .append(" * ")
                .append("from")
                .append(" ")
                .append(getTableName())
                .append(" ")
                .append("where")
                .append(" ").append(CardInfoModel.COLUMN_NAME[1]).append(" = ")
                .append(cardID == null ? "null" : DatabaseUtils.sqlEscapeString(cardID));
        Log.e(TAG, " 查出什么了" + sb);
        return sb.toString();
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    /**
     * Columns are read by name; an exception leaves the remaining fields at their defaults, but
     * the model is still returned.
     */
    private CardInfoModel createAttenModel(Cursor cursor) {
        CardInfoModel model = new CardInfoModel();
        try {
            model.setCardId(cursor.getString(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[1])));
            model.setCardLabel(cursor.getString(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[2])));
            model.setUserId(cursor.getInt(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[3])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * No null check: a null model throws inside buildContentValues, and the exception is caught
     * and printed.
     */
    public void addCardt(CardInfoModel cardInfoModel) {
        try {
            openWritableDB();
            insert(getTableName(), null, buildContentValues(cardInfoModel));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty table gives an empty list; an exception gives null.
     */
    public List<CardInfoModel> cardInfoList() {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<CardInfoModel> list
                    = new ArrayList<>();
            final String sql = "select * from " + getTableName();
            cursor = query(sql);
            Log.e("sql...", new StringBuilder().append(sql).append(" ").toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CardInfoModel attentionInfo = createAttenModel(cursor);
                    list.add(attentionInfo);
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

    /**
     * Passes a null clause and null arguments to delete and returns its result, or false on
     * exception.
     */
    public boolean deleteAllCard() {
        boolean result = false;
        try {
            openWritableDB();
            result = delete(getTableName(),
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Concatenating with "" turns a null id into the text "null", which matches only a card stored
     * with that literal id. Event 43 is dispatched after delete returns, whether or not a row
     * matched.
     */
    public boolean deleteCard(String model) {
        boolean result = false;
        try {
            openWritableDB();
            final String deleteWhereClause = new StringBuilder().append(CardInfoModel.COLUMN_NAME[1]).append(" = ").append("?").toString();
            result = delete(getTableName(), deleteWhereClause, new String[]{"" + model});
            EventCenter.dispatch(new Event((short) 43));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    String getTableName() {
        return "card_table";
    }


    /**
     * True when at least one row has this card id; a null, empty or closed cursor, or any
     * exception, gives false.
     */
    public boolean isInCardTable(String card) {
        Cursor cursor = null;
        boolean result = false;
        try {
            openReadableDB();
            String sql = buildQuerySql(card);
            cursor = query(sql);
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Synchronized, so two batches on the same instance cannot interleave their check-then-write
     * steps. A null or empty list does nothing and sends no event. An exception ends the loop,
     * skips the rest of the batch and skips the event, while rows already written stay written.
     */
    public synchronized void updateAndAddCard(List<CardInfoModel> cardInfoModels) {
        if (cardInfoModels != null && cardInfoModels.size() > 0) {
            try {
                openWritableDB();
                for (CardInfoModel model : cardInfoModels) {
                    Log.e(TAG, "数据库" + model.getCardId() + " " + model.getCardLabel());
                    ContentValues values = buildContentValues(model);
                    boolean isNot = isInCardTable(model.getCardId());
                    if (isNot) {
                        update(getTableName(), values, CardInfoModel.COLUMN_NAME[1] + "= ?", new String[]{String.valueOf(model.getCardId())});
                        Log.e(TAG, "数据库11");
                    } else {
                        insert(getTableName(), null, values);
                        Log.e(TAG, "数据库21");
                    }
                }
                EventCenter.dispatch(new Event((short) 43));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
