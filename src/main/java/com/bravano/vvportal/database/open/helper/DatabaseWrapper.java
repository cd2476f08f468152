package com.bravano.vvportal.database.open.helper;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database that DatabaseManager has opened, for the code that works on it.
 */
public class DatabaseWrapper {
    private final SQLiteDatabase sqLiteDatabase;

    public DatabaseWrapper(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public void execSQL(String sql, Object[] bindArgs) {
        sqLiteDatabase.execSQL(sql, bindArgs);
    }
}
