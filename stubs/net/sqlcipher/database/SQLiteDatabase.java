/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, whose native library
 * is built for Android devices and does not load on this JVM. It opens the file with Android's own
 * SQLiteDatabase and hands each statement on to it: the password is not used, nothing is encrypted.
 */
package net.sqlcipher.database;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }
}
