/*
 * Opens the video SQLite database through one lazily created helper whose file name depends on the
 * current app product, and creates or upgrades its two tables. A static initializer picks the name
 * when the class loads. setApplication must supply the Application before the first getInstance
 * call. updateDbName discards the cached helper, so the next getInstance opens the renamed file.
 */
package com.tellenix.video.database;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellenix.global.AppProduct;
import com.tellenix.global.AppProductManager;
import com.tellenix.global.EverStarApplication;

/**
 * 视频与下载数据库帮助类
 */
public class VideoDBHelper extends SQLiteOpenHelper {
    private static final String DEFAULT_DB_NAME = "VideoDB";

    static {
        //初始化app特定的dbName
        updateDbName(AppProductManager.getInstance(EverStarApplication.getInstance()).getAppProduct());
    }

    private static final int VERSION_20 = 20;
    private static final int VERSION_21 = 21;
    private static final int VERSION_22 = 22;
    private static final int VERSION_23 = 23;
    private static final int DATABASE_VERSION = VERSION_23;

    private static String dbName;//数据库name

    private static VideoDBHelper instance;

    private VideoDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, dbName, factory, version);
    }

    public static VideoDBHelper getInstance() {
        // Double-checked creation that uses the static application field as the context, so
        // setApplication must have run before the first call.
        if (instance == null) {
            synchronized (VideoDBHelper.class) {
                if (instance == null)
                    instance = new VideoDBHelper(application, dbName, null, DATABASE_VERSION);
            }
        }
        return instance;
    }

    public static Application application;

    public static void setApplication(Application application) {
        VideoDBHelper.application = application;
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(VideoUpgradeSql.createTableSql());
        db.execSQL(VideoPlayInfoSql.createTableSql());
    }

    /**
     * 根据区分app不同版本来重新初始化dbName
     */
    public static void updateDbName(AppProduct appProduct) {
        if (appProduct != null) {
            if (appProduct.isDefaultAppProduct()) {
                dbName = DEFAULT_DB_NAME;
            } else {
                // A non-default product with type "pro" would get the file name "pro_VideoDB".
                dbName = appProduct.getProductType() + "_" + DEFAULT_DB_NAME;
            }
            // Clearing the cached helper makes the next getInstance open the database under the
            // new name; a null product leaves both the name and the helper unchanged.
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
        // The blocks are cumulative and have no else: from version 20 all three run in order, from
        // 21 the last two run, and from 22 only upgradeToVersion23 runs.
        if (oldVersion <= VERSION_20) {
            db.execSQL(VideoUpgradeSql.firstUpgradeSql());
            db.execSQL(VideoUpgradeSql.secondUpgradeSql());
            db.execSQL(VideoUpgradeSql.thirdUpgradeSql());
            db.execSQL(VideoUpgradeSql.fourthUpgradeSql());
        }

        if (oldVersion <= VERSION_21) {
            db.execSQL(VideoPlayInfoSql.firstUpgradeSql());
            db.execSQL(VideoPlayInfoSql.secondUpgradeSql());
            VideoPlayInfoSql.upgradeToVersion22(db);
        }

        if (oldVersion <= VERSION_22) {
            VideoPlayInfoSql.upgradeToVersion23(db);
        }
    }
}
