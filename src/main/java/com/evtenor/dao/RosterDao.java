/*
 * Reads and writes rows of roster_table through helpers inherited from AbstractDao, mapping each
 * row to and from a RosterModel. Writes build their values with buildContentValues or
 * buildUpdateContentValues, which put only the fields the model flags as set. Reads turn each
 * cursor row back into a model with createRosterModel. The two upsert methods first probe for a
 * matching row with one of the is...Table checks and then choose between update and insert. Each
 * method that touches the table opens the database first, catches and prints any exception, and
 * falls back to doing nothing, false or null; only the read paths pass their cursor to closeDb.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.RosterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Column names come from RosterModel.COLUMN_NAME by index, and each index pairs with the same
 * model field across writes, reads and where clauses: 7 is roster id, 1 user id, 2 name, 3 type, 4
 * group id, 5 icon URL, 6 roster mark, 8 group mark and 9 group type.
 */
public class RosterDao extends AbstractDao {

    public RosterDao(Context context) {
        super(context);
    }


    /**
     * A null roster is ignored without any database access. The inserted row carries only the
     * columns whose has-flags are set, plus the group mark, which is always written.
     */
    public void addRoster(RosterModel roster) {
        if (roster == null) {
            return;
        }
        try {
            openWritableDB();
            this.insert("roster_table", null, buildContentValues(roster));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row per element in list order, with no transaction opened here. An exception on
     * one element ends the loop, so earlier rows stay inserted and later ones are skipped; a null
     * element throws inside buildContentValues and stops it the same way. A null or empty list
     * does nothing.
     */
    public void addRosterList(List<RosterModel> rosterList) {
        if (rosterList != null && rosterList.size() > 0) {
            try {
                openWritableDB();
                for (RosterModel roster : rosterList) {
                    this.insert("roster_table", null, buildContentValues(roster));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null where clause matches every row. Returns what the inherited delete reports, or false
     * if opening or deleting throws.
     */
    public boolean deleteAllRosters() {
        boolean result = false;
        try {
            openWritableDB();
            result = this.delete("roster_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes rows matching both roster id and type; the ints travel as string selection
     * arguments, so rosterId 12 and type 2 become {"12", "2"}.
     */
    public boolean deleteRosterById(int rosterId, int type) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder whereStr = new StringBuilder();
            whereStr.append(RosterModel.COLUMN_NAME[7]).append(" = ").append("?");
            whereStr.append(" and ").append(RosterModel.COLUMN_NAME[3]).append(" = ").append("?");
            result = this.delete("roster_table", whereStr.toString(), new String[]{rosterId + "", type + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every row in the group regardless of its type or group type.
     */
    public boolean deleteRosterByGroupId(int groupId) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder whereStr = new StringBuilder();
            whereStr.append(RosterModel.COLUMN_NAME[4]).append(" = ").append("?");
            result = this.delete("roster_table", whereStr.toString(), new String[]{groupId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty list when no row has this type, and null only when opening or querying
     * throws.
     */
    public List<RosterModel> getRosterByType(int type) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<RosterModel> rosterList = new ArrayList<>();

            cursor = query(
                    "select * from roster_table where "
                            + RosterModel.COLUMN_NAME[3] + "="
                            + type);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RosterModel roster = createRosterModel(cursor);
                    rosterList.add(roster);
                }
            }
            return rosterList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path; the cursor is still null here if the
            // query itself threw, because it is assigned only after query returns.
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Matches on both group id and group type, so rows sharing the group id but carrying another
     * group type are left out.
     */
    public List<RosterModel> getRosterByGroupId(int groupId, int groupType) {
        Cursor cursor = null;

        try {
            openReadableDB();
            List<RosterModel> rosterList = new ArrayList<>();

            cursor = query("select * from roster_table where " + RosterModel.COLUMN_NAME[4] + " = " + groupId + " and " + RosterModel.COLUMN_NAME[9] + " = " + groupType);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RosterModel item = createRosterModel(cursor);
                    rosterList.add(item);
                }
            }
            return rosterList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * On a miss the result is the fresh RosterModel from the no-arg constructor, not null, so
     * callers must inspect its fields to detect a miss; null comes back only when an exception is
     * caught.
     */
    public RosterModel getRosterByUserId(int userId) {
        Cursor cursor = null;
        RosterModel item = new RosterModel();
        try {
            openReadableDB();
            cursor = query(
                    "select * from roster_table where "
                            + RosterModel.COLUMN_NAME[1] + "="
                            + userId);
            if (cursor != null) {
                // the last matching row wins
                while (cursor.moveToNext()) {
                    item = createRosterModel(cursor);
                }
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Same miss behaviour as getRosterByUserId: an empty model when nothing matches roster id and
     * type, and the last row read when several do.
     */
    public RosterModel getRosterByRosterId(int rosterId, int type) {
        Cursor cursor = null;
        RosterModel item = new RosterModel();
        try {
            openReadableDB();
            cursor = query(
                    "select * from roster_table where "
                            + RosterModel.COLUMN_NAME[7] + "="
                            + rosterId + " and " + RosterModel.COLUMN_NAME[3] + "=" + type);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = createRosterModel(cursor);
                }

            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Reads the whole table; rows read as A, B, C come back as [C, B, A]. On an exception the
     * catch path returns null, not the partly filled list.
     */
    public List<RosterModel> getRosterList() {
        Cursor cursor = null;
        List<RosterModel> rosterItem = new ArrayList<>();
        try {
            openReadableDB();
            cursor = query(
                    "select * from roster_table");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RosterModel item = createRosterModel(cursor);
                    // prepend, so the list ends up in reverse row order
                    rosterItem.add(0, item);
                }

            }
            return rosterItem;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Deletes by roster id and group id and ignores type, whereas deleteRosterById pairs the
     * roster id with type.
     */
    public boolean deleteRosterByIdGroupId(int rosterId, int groupId) {
        boolean result = false;
        try {
            openWritableDB();
            StringBuilder whereStr = new StringBuilder();
            whereStr.append(RosterModel.COLUMN_NAME[7]).append(" = ").append("?");
            whereStr.append(" and ").append(RosterModel.COLUMN_NAME[4]).append(" = ").append("?");
            result = this.delete("roster_table", whereStr.toString(), new String[]{rosterId + "", groupId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upsert keyed by roster id and type. The update branch writes only user id, icon URL, name
     * and roster mark, so an existing row keeps its roster id, type, group id, group mark and
     * group type; the roster mark is written even when its flag is unset.
     */
    public void updateRoster(RosterModel roster) {
        if (roster == null) {
            return;
        }
        try {
            openWritableDB();

            ContentValues values = buildUpdateContentValues(roster);
            // The existence check and the update below both match on rosterId and type.
            if (isInRosterTable(roster.getRosterId(), roster.getType())) {
                this.update("roster_table", values, RosterModel.COLUMN_NAME[7] + "= ?" + " and "
                                + RosterModel.COLUMN_NAME[3] + "= ?",
                        new String[]{String.valueOf(roster.getRosterId()), String.valueOf(roster.getType())});
            } else {
                // The insert uses the full column set, so a row added here carries rosterId, type
                // and group columns.
                insert("roster_table", null, buildContentValues(roster));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed by user id and group id. Both branches write the full buildContentValues set,
     * so an update here can also change roster id, type and group columns. The lookup always uses
     * the getter values, even when the model lacks the user id or group id flag and those columns
     * are absent from the written values.
     */
    public void updateAndAddRoster(RosterModel roster) {
        if (roster == null) {
            return;
        }
        try {
            openWritableDB();

            ContentValues values = buildContentValues(roster);
            if (isInNewRosterTable(roster.getUserId(), roster.getGroupId())) {
                this.update("roster_table", values, RosterModel.COLUMN_NAME[1] + "= ?" + " and " + RosterModel
                                .COLUMN_NAME[4] + "= ? "
                        , new String[]{String.valueOf(roster.getUserId()), String.valueOf(roster.getGroupId())});
            } else {
                insert("roster_table", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row matches the roster id and type; the existence check runs before
     * moveToFirst, so a null, empty or closed cursor gives false without moving.
     */
    public boolean isInRosterTable(int id, int type) {
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(this.buildQuerySql(id, type));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return false;
    }

    /**
     * Same test as isInRosterTable but keyed on user id and group id; updateAndAddRoster uses it
     * to choose update or insert.
     */
    public boolean isInNewRosterTable(int id, int groupId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(this.buildQuerySqlByGroupId(id, groupId));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return false;
    }

    /**
     * True when some row has this roster id within the given group, as matched by
     * buildQueryDiffentGroupSql.
     */
    public boolean isHasDiffentRosterId(int id, int groupid) {
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(this.buildQueryDiffentGroupSql(id, groupid));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return false;
    }

    /**
     * True when any row carries this user id, whatever its group or type.
     */
    public boolean isInRosterTableByUserId(int id) {
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(this.buildQuerySqlByUserId(id));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return false;
    }

    /**
     * The user id is appended as literal text, so userId 5 ends the statement with "=5" and query
     * needs no selection arguments.
     */
    private String buildQuerySqlByUserId(int userId) {
        StringBuilder querySql = new StringBuilder();
        querySql.append("select * from ").append("roster_table");

        querySql.append(" where ")
                .append(RosterModel.COLUMN_NAME[1])
                .append("=")
                .append(userId);
        return querySql.toString();
    }

    /**
     * Matches user id and group id; the spaces around each equals sign make no difference to the
     * SQL.
     */
    private String buildQuerySqlByGroupId(int userId, int groupId) {
        StringBuilder querySql = new StringBuilder();
        querySql.append("select * from ").append("roster_table");

        querySql.append(" where ")
                .append(RosterModel.COLUMN_NAME[1])
                .append(" = ")
                .append(userId)
                .append(" and ")
                .append(RosterModel.COLUMN_NAME[4])
                .append(" = ")
                .append(groupId);

        return querySql.toString();
    }

    /**
     * Used only by isInRosterTable, so its roster id and type columns must stay the same as the
     * ones in updateRoster's update where clause.
     */
    private String buildQuerySql(int id, int type) {
        StringBuilder querySql = new StringBuilder();
        querySql.append("select * from ").append("roster_table");

        querySql.append(" where ")
                .append(RosterModel.COLUMN_NAME[7])
                .append(" = ")
                .append(id)
                .append(" and ")
                .append(RosterModel.COLUMN_NAME[3])
                .append(" = ")
                .append(type);

        return querySql.toString();
    }

    /**
     * The null test comes first, so getCount and isClosed are never called on a null cursor.
     */
    private boolean checkCursorAvaible(Cursor mCursor) {
        if (mCursor != null && mCursor.getCount() > 0 && !mCursor.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * Each column is put only when the model's matching has-flag is set, so unflagged fields are
     * left out of the insert or update. The group mark is the one field written unconditionally,
     * taking whatever getGroupMark returns.
     */
    private ContentValues buildContentValues(RosterModel roster) {
        ContentValues values = new ContentValues();
        if (roster.isHasRosterId()) {
            values.put(RosterModel.COLUMN_NAME[7], roster.getRosterId());
        }
        if (roster.isHasIconUrl()) {
            values.put(RosterModel.COLUMN_NAME[5], roster.getIconUrl());
        }
        if (roster.isHasUserId()) {
            values.put(RosterModel.COLUMN_NAME[1], roster.getUserId());
        }
        if (roster.isHasUserName()) {
            values.put(RosterModel.COLUMN_NAME[2], roster.getName());
        }
        if (roster.isHasRosterMark()) {
            values.put(RosterModel.COLUMN_NAME[6], roster.getRosterMark());
        }

        if (roster.isHasRosterGroupId()) {
            values.put(RosterModel.COLUMN_NAME[4], roster.getGroupId());
        }
        if (roster.isHasRosterType()) {
            values.put(RosterModel.COLUMN_NAME[3], roster.getType());
        }
        values.put(RosterModel.COLUMN_NAME[8], roster.getGroupMark());

        if (roster.isHasGroupType()) {
            values.put(RosterModel.COLUMN_NAME[9], roster.getGroupType());
        }
        return values;
    }

    /**
     * Narrower set used by updateRoster's update branch; the roster mark goes in without a flag
     * check, unlike the three flagged fields.
     */
    private ContentValues buildUpdateContentValues(RosterModel roster) {
        ContentValues values = new ContentValues();
        if (roster.isHasUserId()) {
            values.put(RosterModel.COLUMN_NAME[1], roster.getUserId());
        }
        if (roster.isHasIconUrl()) {
            values.put(RosterModel.COLUMN_NAME[5], roster.getIconUrl());
        }
        if (roster.isHasUserName()) {
            values.put(RosterModel.COLUMN_NAME[2], roster.getName());
        }
        values.put(RosterModel.COLUMN_NAME[6], roster.getRosterMark());

        return values;
    }

    /**
     * Looks up each column by name through getColumnIndex, so the physical column order does not
     * matter. If any read throws, the catch returns the model with only the fields set before the
     * failure, and the calling query carries on.
     */
    private RosterModel createRosterModel(Cursor cursor) {
        RosterModel roster = new RosterModel();
        try {
            roster.setRosterId(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[7])));
            roster.setUserId(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[1])));
            roster.setName(cursor.getString(cursor.getColumnIndex(RosterModel.COLUMN_NAME[2])));
            roster.setRosterMark(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[6])));
            roster.setGroupId(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[4])));
            roster.setIconUrl(cursor.getString(cursor.getColumnIndex(RosterModel.COLUMN_NAME[5])));
            roster.setType(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[3])));
            roster.setGroupMark(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[8])));
            roster.setGroupType(cursor.getInt(cursor.getColumnIndex(RosterModel.COLUMN_NAME[9])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roster;
    }

    /**
     * Matches roster id and group id, ignoring type and user id.
     */
    private String buildQueryDiffentGroupSql(int id, int groupId) {
        StringBuilder querySql = new StringBuilder();
        querySql.append("select * from ").append("roster_table");

        querySql.append(" where ")
                .append(RosterModel.COLUMN_NAME[7])
                .append("=")
                .append(id)
                .append(" and ")
                .append(RosterModel.COLUMN_NAME[4])
                .append("=")
                .append(groupId)
        ;

        return querySql.toString();
    }

    /**
     * Overrides the table name hook of AbstractDao; the methods above also spell out
     * "roster_table" directly in their SQL and calls, so a rename must change both.
     */
    @Override
    String getTableName() {
        return "roster_table";
    }
}
