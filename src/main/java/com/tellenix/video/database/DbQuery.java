/*
 * Wraps reads and writes on VideoDBHelper's writable database, holding VideoDBManager.lock around
 * each call so that calls never overlap. Every failure is logged and turned into an empty list,
 * null or 0 rather than thrown, so a failure cannot be told apart from an empty result. RowMapper
 * turns one cursor row into an object; TransactionCallback does several writes that commit or roll
 * back together.
 */
package com.tellenix.video.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Small query helper over {@link VideoDBHelper}; every call holds {@link VideoDBManager#lock}.
 */
public class DbQuery {

    public interface RowMapper<T> {
        /**
         * rowNum is the cursor position; returning null skips that row.
         */
        T mapRow(Cursor cursor, int rowNum);
    }

    public interface TransactionCallback {
        long doInTransaction(SQLiteDatabase db);
    }

    private SQLiteDatabase db() {
        return VideoDBHelper.getInstance().getWritableDatabase();
    }

    /**
     * @return the first row mapped, or null when there is none
     */
    public <T> T queryForObject(RowMapper<T> mapper, String table, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = queryForList(mapper, table, columns, selection, selectionArgs, groupBy, having, orderBy,
                limit == null ? "1" : limit);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return the rows mapped, never null
     */
    public <T> List<T> queryForList(RowMapper<T> mapper, String table, String[] columns, String selection,
                                    String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        // The lock is taken before the try, so the finally block only unlocks a lock that is
        // actually held.
        VideoDBManager.lock.lock();
        try {
            cursor = db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                T row = mapper.mapRow(cursor, cursor.getPosition());
                if (row != null) {
                    list.add(row);
                }
            }
        } catch (Exception e) {
            LogUtil.error(DbQuery.class, e);
        } finally {
            if (cursor != null) cursor.close();
            VideoDBManager.lock.unlock();
        }
        return list;
    }

    /**
     * @return the new row id, or 0 on failure
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        VideoDBManager.lock.lock();
        try {
            long id = db().insert(table, nullColumnHack, values);
            // SQLiteDatabase.insert returns -1 on failure; that is mapped to 0, which is not a
            // valid row id.
            return id == -1 ? 0 : id;
        } catch (Exception e) {
            LogUtil.error(DbQuery.class, e);
            return 0;
        } finally {
            VideoDBManager.lock.unlock();
        }
    }

    /**
     * Deletes the rows whose column equals value; returns how many went.
     */
    public int delete(String table, String column, String value) {
        VideoDBManager.lock.lock();
        try {
            // The value is bound as an argument, while the column name is inserted into the SQL
            // text as given.
            return db().delete(table, column + " = ?", new String[]{value});
        } catch (Exception e) {
            LogUtil.error(DbQuery.class, e);
            return 0;
        } finally {
            VideoDBManager.lock.unlock();
        }
    }

    /**
     * Runs cb in one transaction; returns its value, or 0 when it throws (the transaction is then
     * rolled back).
     */
    public long executeTransaction(TransactionCallback cb) {
        VideoDBManager.lock.lock();
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            // A callback that returns 0 cannot be told apart from a failed transaction.
            long result = cb.doInTransaction(db);
            // Reached only when cb returns without throwing; otherwise endTransaction below rolls
            // everything back.
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            LogUtil.error(DbQuery.class, e);
            return 0;
        } finally {
            // db stays null when opening the database fails, so there is no transaction to end.
            if (db != null) db.endTransaction();
            VideoDBManager.lock.unlock();
        }
    }
}
