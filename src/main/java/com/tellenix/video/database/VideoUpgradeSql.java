/*
 * Supplies the SQL for the downloadinfo table. createTableSql makes the full current table for new
 * installs, and the four ALTER statements bring a version-20 table to the same columns.
 */
package com.tellenix.video.database;

/**
 * SQL of the downloadinfo table.
 */
public class VideoUpgradeSql {

    public static String createTableSql() {
        // videoId is UNIQUE, so each video has at most one download row.
        return "CREATE TABLE IF NOT EXISTS downloadinfo ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "videoId TEXT NOT NULL UNIQUE, "
                + "title TEXT, "
                + "progress INTEGER, "
                + "progressText TEXT, "
                + "status INTEGER, "
                + "FileSize INTEGER, "
                + "ImageUrl TEXT, "
                + "UpdateTime INTEGER, "
                + "Duration INTEGER)";
    }

    // Version 21 added the four columns below to the version-20 table.

    public static String firstUpgradeSql() {
        // SQLite adds one column per ALTER TABLE and rejects a column that already exists, so each
        // of these runs once, and only on a table that lacks that column.
        return "ALTER TABLE downloadinfo ADD COLUMN FileSize INTEGER";
    }

    public static String secondUpgradeSql() {
        return "ALTER TABLE downloadinfo ADD COLUMN ImageUrl TEXT";
    }

    public static String thirdUpgradeSql() {
        return "ALTER TABLE downloadinfo ADD COLUMN UpdateTime INTEGER";
    }

    public static String fourthUpgradeSql() {
        return "ALTER TABLE downloadinfo ADD COLUMN Duration INTEGER";
    }
}
