package com.bravano.vvportal.database.open.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared database over the app's SQLiteOpenHelper. Each openDatabase is paired with one
 * closeDatabase; the database is closed when the last open is closed.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase sqLiteDatabase;
    private int openCount;

    private DatabaseManager(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper openHelper) {
        instance = new DatabaseManager(openHelper);
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized DatabaseWrapper openDatabase() {
        if (openCount == 0) {
            sqLiteDatabase = openHelper.getWritableDatabase();
        }
        openCount++;
        return new DatabaseWrapper(sqLiteDatabase);
    }

    public synchronized void closeDatabase() {
        openCount--;
        if (openCount == 0) {
            sqLiteDatabase.close();
        }
    }
}
