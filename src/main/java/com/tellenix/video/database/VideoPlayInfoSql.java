/*
 * Builds the SQL for the VideoPlayInfo table and runs its schema upgrades. Reaching version 22
 * takes three steps in this order: firstUpgradeSql renames the table to VideoPlayInfo_old,
 * secondUpgradeSql creates the new table, and upgradeToVersion22 copies the rows across and drops
 * the old table. The copy reads VideoPlayInfo_old, so it needs both earlier steps done first.
 * upgradeToVersion23 then fills the NULLs.
 */
package com.tellenix.video.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQL of the VideoPlayInfo table (play records, one per chapter and video).
 */
public class VideoPlayInfoSql {

    private static final String TABLE = "VideoPlayInfo";
    private static final String OLD_TABLE = "VideoPlayInfo_old";
    /**
     * Only these names are copied during the rebuild; any other column of the old table is lost
     * when it is dropped.
     */
    private static final List<String> COLUMNS = Arrays.asList(
            "UpdateTime", "PriceId", "VideoId", "UnitId", "ChapterId", "HasSync2Server", "VideoInfoBean");

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "UpdateTime INTEGER, "
                + "PriceId TEXT, "
                + "VideoId TEXT NOT NULL, "
                + "UnitId TEXT, "
                + "ChapterId TEXT, "
                + "HasSync2Server TEXT, "
                + "VideoInfoBean TEXT, "
                + "PRIMARY KEY (ChapterId, VideoId))";
    }

    // Up to version 21 the table had another key: it is rebuilt with (ChapterId, VideoId).

    public static String firstUpgradeSql() {
        return "ALTER TABLE " + TABLE + " RENAME TO " + OLD_TABLE;
    }

    public static String secondUpgradeSql() {
        return createTableSql();
    }

    /**
     * Copies the old rows (the columns they have) into the rebuilt table and drops the old one.
     */
    public static void upgradeToVersion22(SQLiteDatabase db) {
        List<String> kept = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + OLD_TABLE + ")", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (COLUMNS.contains(name)) {
                    kept.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        // Without VideoId no row could meet its NOT NULL rule, so nothing is copied before the old
        // table is dropped.
        if (kept.contains("VideoId")) {
            String columns = android.text.TextUtils.join(",", kept);
            // OR IGNORE skips rows that collide on (ChapterId, VideoId), so of two old rows for
            // the same chapter and video only one stays.
            db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (" + columns + ") SELECT " + columns + " FROM " + OLD_TABLE);
        }
        db.execSQL("DROP TABLE IF EXISTS " + OLD_TABLE);
    }

    /**
     * Gives old rows the values the code writes for missing ids and flags.
     */
    public static void upgradeToVersion23(SQLiteDatabase db) {
        db.execSQL("UPDATE " + TABLE + " SET PriceId = '0' WHERE PriceId IS NULL");
        db.execSQL("UPDATE " + TABLE + " SET UnitId = 'null' WHERE UnitId IS NULL");
        // ChapterId is part of the primary key. Two rows of one video with NULL ChapterId would
        // both become 'null' and collide, so OR IGNORE leaves the second one NULL instead of
        // failing the upgrade.
        db.execSQL("UPDATE OR IGNORE " + TABLE + " SET ChapterId = 'null' WHERE ChapterId IS NULL");
        db.execSQL("UPDATE " + TABLE + " SET HasSync2Server = 'false' WHERE HasSync2Server IS NULL");
    }
}
