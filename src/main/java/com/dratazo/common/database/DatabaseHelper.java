/*
 * Manages the SQLite helper for the app's single database file, which holds two tables.
 * getInstance shares one helper built on the context stored by CommonLib.init. onCreate makes both
 * tables the first time the database is opened.
 */
package com.dratazo.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratazo.common.app.CommonLib;

/**
 * The app database: table messages holds Notification2 rows and table offers holds Offer rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cashreward.db";
    /**
     * onUpgrade runs only when this number is above the version stored in the database file.
     */
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Uses the context kept by CommonLib.init.
     */
    public static synchronized DatabaseHelper getInstance() {
        Context context = CommonLib.getContext();
        // A new helper replaces the cached one whenever CommonLib holds a different context object
        // from the one the helper was built with. CommonLib.init must run first, or the helper is
        // built on a null context.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY, so it is the SQLite rowid and gets a value on insert when
        // none is given.
        db.execSQL("CREATE TABLE messages ("
                + "_id INTEGER PRIMARY KEY, "
                + "notify_type INTEGER, "
                + "show_type INTEGER, "
                + "status INTEGER, "
                + "title TEXT, "
                + "content TEXT, "
                + "create_at INTEGER, "
                + "extend TEXT)");
        db.execSQL("CREATE TABLE offers ("
                + "_id INTEGER PRIMARY KEY, "
                + "price_model INTEGER, "
                + "offer_type INTEGER, "
                + "price INTEGER, "
                + "convert_price REAL, "
                + "impress_price INTEGER, "
                + "convert_impress_price REAL, "
                + "package_name TEXT, "
                + "click_url TEXT, "
                + "impression_url TEXT, "
                + "download_url TEXT, "
                + "creative TEXT, "
                + "tag TEXT, "
                + "offer_status INTEGER, "
                + "action INTEGER, "
                + "start_time INTEGER)");
    }

    /**
     * Called only when DB_VERSION exceeds the stored version; at version 1 it never runs, and its
     * empty body changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
