/*
 * Stores, reads, updates and deletes chat records in the table chat_mix_table for one DAO
 * instance. Each ChatMixModel field maps to a slot of ChatMixModel.COLUMN_NAME: 0 id, 1 fromId, 2
 * toIds, 3 audienceId, 4 mixNames, 5 msgTime, 6 msgContent, 7 msgType, 8 senderType, 9
 * propertyFirst, 10 voicePath, 11 msgState, 12 cmd. Every public method first opens the database
 * through the inherited helpers and then calls query, insert, update or delete. Exceptions are
 * caught and printed, so callers get false, 0 or null instead of a throw. The update methods check
 * isHasIdInTable before writing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.event.HfEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * 聊天混合记录处理
 */
public class ChatMixDao extends AbstractDao {

    /**
     * The context is handed unchanged to AbstractDao.
     */
    public ChatMixDao(Context context) {
        super(context);
    }

    /**
     * Builds the same string as buildQuerySql. For example, packetid 7 gives "select * from
     * chat_mix_table where " followed by the column-0 name and "=7".
     */
    private String ChatMixPacketidsql(int packetid) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("chat_mix_table").append(" where ")
                .append(ChatMixModel.COLUMN_NAME[0]).append("=").append(packetid);
        return sb.toString();
    }

    /**
     * Fills column slots 1 to 12 from the model and leaves out slot 0, the id. An insert therefore
     * gets its id from the database, and an update through these values never changes a row's id.
     */
    private ContentValues buildContentValues(ChatMixModel model) {
        ContentValues mValues = new ContentValues();
        mValues.put(ChatMixModel.COLUMN_NAME[1], model.getFromId());
        mValues.put(ChatMixModel.COLUMN_NAME[2], model.getToIds());
        mValues.put(ChatMixModel.COLUMN_NAME[3], model.getAudienceId());
        mValues.put(ChatMixModel.COLUMN_NAME[4], model.getMixNames());
        mValues.put(ChatMixModel.COLUMN_NAME[5], model.getMsgTime());
        mValues.put(ChatMixModel.COLUMN_NAME[6], model.getMsgContent());
        mValues.put(ChatMixModel.COLUMN_NAME[7], model.getMsgType());
        mValues.put(ChatMixModel.COLUMN_NAME[8], model.getSenderType());
        mValues.put(ChatMixModel.COLUMN_NAME[9], model.getPropertyFirst());
        mValues.put(ChatMixModel.COLUMN_NAME[10], model.getVoicePath());
        mValues.put(ChatMixModel.COLUMN_NAME[11], model.getMsgState());
        mValues.put(ChatMixModel.COLUMN_NAME[12], model.getCmd());
        return mValues;
    }

    /**
     * The int is appended as a number, with no quoting, so it can be compared directly against the
     * id column. isHasIdInTable and ChatMixPacketid both use this query.
     */
    private String buildQuerySql(int packetid) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("chat_mix_table").append(" where ")
                .append(ChatMixModel.COLUMN_NAME[0]).append("=").append(packetid);
        return sb.toString();
    }

    /**
     * Returns false for a null cursor or one with no rows, and also false when the cursor reports
     * itself closed.
     */
    private boolean checkCursorAvaible(Cursor mCursor) {
        if (mCursor == null || mCursor.getCount() <= 0 || mCursor.isClosed()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. If any read
     * throws, the error is printed and the model is returned with only the fields set before the
     * failing read.
     */
    private ChatMixModel createChatMixModel(Cursor cursor) {
        ChatMixModel groupChatModel = new ChatMixModel();
        try {
            groupChatModel.setId(cursor.getInt(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[0])));
            groupChatModel.setFromId(cursor.getInt(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[1])));
            groupChatModel.setToIds(cursor.getString(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[2])));
            groupChatModel.setMixNames(cursor.getString(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[4])));
            groupChatModel.setSenderType(cursor.getInt(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[8])));
            groupChatModel.setMsgTime(cursor.getLong(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[5])));
            groupChatModel.setMsgContent(cursor.getString(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[6])));
            groupChatModel.setMsgType(cursor.getInt(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[7])));
            groupChatModel.setPropertyFirst(cursor.getString(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[9])));
            groupChatModel.setVoicePath(cursor.getString(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[10])));
            groupChatModel.setAudienceId(cursor.getString(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[3])));
            groupChatModel.setMsgState(cursor.getInt(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[11])));
            groupChatModel.setCmd(cursor.getInt(cursor.getColumnIndex(ChatMixModel.COLUMN_NAME[12])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupChatModel;
    }

    /**
     * 判断是否数据中已经存在该packetId的数据
     */
    public boolean ChatMixPacketid(int packetid) {
        // Returns true only when the id query yields at least one row. An empty result or an
        // exception leaves it false, and the cursor goes to closeDb either way.
        Cursor mCursor = null;
        boolean isHas = false;
        try {
            openReadableDB();
            mCursor = query(buildQuerySql(packetid));
            if (checkCursorAvaible(mCursor)) {
                if (mCursor.moveToFirst()) {
                    isHas = true;
                } else {
                    isHas = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(mCursor);
        }
        return isHas;
    }

    /**
     * Returns 0 for a null model or when the insert throws. Otherwise it returns the value from
     * insert, narrowed to int.
     */
    public int addChatMixModel(ChatMixModel mModel) {
        if (mModel == null) {
            return 0;
        }
        int Id = 0;
        try {
            openWritableDB();
            Id = (int) insert("chat_mix_table", null, this.buildContentValues(mModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Id;
    }

    /**
     * Passing null as the where clause and its arguments targets every row of the table. The
     * result is whatever delete reports.
     */
    public boolean deleteAllMix() {
        boolean result = false;
        try {
            openWritableDB();
            result = delete("chat_mix_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除指定audienceId的所有聊天记录
     */
    public boolean deleteChatByAudience(String audienceId) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(ChatMixModel.COLUMN_NAME[3])
                    .append(" = ")
                    .append("?");
            // The audienceId is bound as a ? argument rather than pasted into the SQL text, so
            // quotes inside it need no escaping.
            result = delete("chat_mix_table", whereClause.toString(), new String[]{audienceId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteChatById(long id) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(ChatMixModel.COLUMN_NAME[0])
                    .append(" = ")
                    .append("?");
            // The long id becomes a decimal string to fill the ? placeholder, for example 42
            // becomes "42".
            result = delete("chat_mix_table", whereClause.toString(), new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 若该id存在，用该消息的内容更新同一audienceId的所有记录；始终返回false
     */
    public boolean deleteChatMixModel(ChatMixModel mModel) {
        if (mModel == null) {
            return false;
        }
        try {
            openWritableDB();
            ContentValues mValues = buildContentValues(mModel);
            // The existence check is on the model's own id, but the update below is keyed on
            // audienceId. A model whose id is missing from the table therefore changes nothing and
            // sends no notification.
            boolean isHasPacketid = isHasIdInTable(mModel.getId());
            if (isHasPacketid) {
                // The filter is on audienceId, so every row of that audience is overwritten with
                // this model's values; deleteChatByAudienceId clears a conversation this way, with
                // fromId 0, which getChatList skips. A null audienceId becomes the string
                // "null" through concatenation.
                update("chat_mix_table", mValues, ChatMixModel.COLUMN_NAME[3] + "= ?", new String[]{mModel.getAudienceId() + ""});
                HfEvent.onMessageSendStateNotify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过audienceId查询所有的聊天记录
     */
    public List<ChatMixModel> getChatList(String audienceId) {
        // The list stays null if opening the database throws. A query with no matching rows gives
        // an empty list.
        List<ChatMixModel> list = null;
        Cursor mCursor = null;
        try {
            openReadableDB();
            list = new LinkedList<>();
            // String.valueOf turns a null audienceId into "null", and sqlEscapeString wraps the
            // value in single quotes and doubles any inner quote, so a'b becomes 'a''b'. Rows with
            // fromId 0 are excluded.
            mCursor = query("select * from chat_mix_table where "
                    + ChatMixModel.COLUMN_NAME[3]
                    + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(audienceId)) + " and "
                    + ChatMixModel.COLUMN_NAME[1] + " != " + 0
                    + " order by " + ChatMixModel.COLUMN_NAME[5]
                    + " desc");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ChatMixModel fileTransModel = createChatMixModel(mCursor);
                    // Rows arrive newest first, by msgTime descending, and each one is put at the
                    // front. The list ends up oldest first: times 300, 200, 100 become [100, 200,
                    // 300].
                    list.add(0, fileTransModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            closeDb(mCursor);
        }
        return list;
    }

    /**
     * 获取消息列表(按audienceId分组)
     */
    public List<ChatMixModel> getMessageList() {
        List<ChatMixModel> list = null;
        Cursor mCursor = null;
        try {
            openReadableDB();
            list = new LinkedList<>();
            // Grouping by audienceId yields one row per audience, and the groups are ordered by
            // the id column, highest first. Rows are appended, so the list keeps that order.
            mCursor = query("select * from chat_mix_table group by " + ChatMixModel.COLUMN_NAME[3]
                    + " order by "
                    + ChatMixModel.COLUMN_NAME[0]
                    + " desc");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ChatMixModel fileTransModel = createChatMixModel(mCursor);
                    list.add(fileTransModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            closeDb(mCursor);
        }
        return list;
    }

    /**
     * 通过packetId获取该条记录
     */
    public ChatMixModel getMixChatById(int packetId) {
        // Stays null when no row has this id. If more rows match, the loop keeps the last one
        // read.
        ChatMixModel model = null;
        Cursor mCursor = null;
        try {
            openReadableDB();
            mCursor = query("select * from chat_mix_table where "
                    + ChatMixModel.COLUMN_NAME[0]
                    + "=" + packetId);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    model = createChatMixModel(mCursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        } finally {
            closeDb(mCursor);
        }
        return model;
    }

    @Override
    String getTableName() {
        return "chat_mix_table";
    }

    /**
     * 获取未发出的消息记录
     */
    public List<ChatMixModel> getUnSendChatList() {
        List<ChatMixModel> list = null;
        Cursor mCursor = null;
        try {
            openReadableDB();
            list = new LinkedList<>();
            // Selects rows whose msgState equals the FAIL value or the SENDING value. Since "or"
            // joins only these two comparisons, the "order by" applies to the whole result.
            mCursor = query("select * from chat_mix_table where "
                    + ChatMixModel.COLUMN_NAME[11] + "=" + MsgState.FAIL.value() + " or "
                    + ChatMixModel.COLUMN_NAME[11] + "=" + MsgState.SENDING.value()
                    + " order by " + ChatMixModel.COLUMN_NAME[0]
                    + " desc");
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ChatMixModel fileTransModel = createChatMixModel(mCursor);
                    // Prepending reverses the descending id order, so the oldest unsent message
                    // comes first in the list.
                    list.add(0, fileTransModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            closeDb(mCursor);
        }
        return list;
    }

    /**
     * 判断表中是否存在指定id的记录
     */
    public boolean isHasIdInTable(int packetid) {
        // Repeats the logic of ChatMixPacketid: true only when a row with this id exists, and
        // false on no row or any exception.
        boolean isHas = false;
        Cursor mCursor = null;
        try {
            openReadableDB();
            mCursor = query(buildQuerySql(packetid));
            if (checkCursorAvaible(mCursor)) {
                if (mCursor.moveToFirst()) {
                    isHas = true;
                } else {
                    isHas = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(mCursor);
        }
        return isHas;
    }

    /**
     * 更新发送状态
     */
    public void updateMixSendState(int packetId, int sendState) {
        try {
            openWritableDB();
            ContentValues mValues = new ContentValues();
            mValues.put(ChatMixModel.COLUMN_NAME[11], sendState);
            // Only an existing id is updated, and only the msgState column changes. No
            // notification is sent here, unlike updateSendState.
            boolean isHasPacketid = isHasIdInTable(packetId);
            if (isHasPacketid) {
                update("chat_mix_table", mValues, ChatMixModel.COLUMN_NAME[0] + "= ?", new String[]{String.valueOf(packetId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新发送消息状态、时间以及消息内容
     */
    public void updateSendState(ChatMixModel mModel, boolean needUpdateContent) {
        if (mModel == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues mValues = new ContentValues();
            mValues.put(ChatMixModel.COLUMN_NAME[11], mModel.getMsgState());
            mValues.put(ChatMixModel.COLUMN_NAME[5], mModel.getMsgTime());
            // msgState and msgTime are always written, while msgContent is written only when
            // asked. This lets a caller change the state without touching the stored text.
            if (needUpdateContent) {
                mValues.put(ChatMixModel.COLUMN_NAME[6], mModel.getMsgContent());
            }
            // HfEvent.onMessageSendStateNotify runs only after an update of an existing row. An
            // unknown id changes nothing and sends nothing.
            boolean isHasPacketid = isHasIdInTable(mModel.getId());
            if (isHasPacketid) {
                update("chat_mix_table", mValues, ChatMixModel.COLUMN_NAME[0] + "= ?", new String[]{String.valueOf(mModel.getId())});
                HfEvent.onMessageSendStateNotify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新语音信息
     */
    public void updateVoiceInfo(ChatMixModel mModel) {
        if (mModel == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues mValues = new ContentValues();
            mValues.put(ChatMixModel.COLUMN_NAME[9], mModel.getPropertyFirst());
            mValues.put(ChatMixModel.COLUMN_NAME[10], mModel.getVoicePath());
            // Writes only propertyFirst and voicePath for an existing id and leaves every other
            // column as it was.
            boolean isHasPacketid = isHasIdInTable(mModel.getId());
            if (isHasPacketid) {
                update("chat_mix_table", mValues, ChatMixModel.COLUMN_NAME[0] + "= ?", new String[]{String.valueOf(mModel.getId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
