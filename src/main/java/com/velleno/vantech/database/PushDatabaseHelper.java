/*
 * Creates the app's local push database file with one push table that stores an autoincrement ID
 * and the device ID, nickname, channel number, alarm type and time for each entry.
 */
package com.velleno.vantech.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDatabaseHelper extends SQLiteOpenHelper {

    public static final String CREATE_PUSH = "create table push (" +
            "ID integer primary key autoincrement, " +
            "DID text, NICKNAME text, CHANNELNO integer, ALARMTYPE text, TIME text)";

    private static final String DB_FILE = "IOTCamViewer_push.db";
    private static final int DB_VERSION = 1;

    public PushDatabaseHelper(Context context) {
        super(context, DB_FILE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // Any exception here is swallowed, so the database still opens but without the push
            // table.
            db.execSQL(CREATE_PUSH);
        } catch (Exception e) {
        }
    }

    /**
     * Empty upgrade: because DB_VERSION is 1, raising it would call this and leave any existing
     * table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
