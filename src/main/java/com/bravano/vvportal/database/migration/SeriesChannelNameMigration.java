/*
 * Creates the series_channel_name table, indexed by page and target app. It also runs a one-off
 * background update of app data through AppDataHelper with a fixed app id.
 */
package com.bravano.vvportal.database.migration;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.open.helper.DatabaseManager;
import com.bravano.vvportal.database.open.helper.DatabaseWrapper;
import com.bravano.vvportal.helper.AppDataHelper;
import com.bravano.vvportal.logs.ErrorLogger;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelNameMigration {
    // 频道名文字表
    public static void createSeriesChannelName(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE series_channel_name(" +
                "page_id INTEGER DEFAULT 0," +                  // 页ID
                "target_app_id INTEGER DEFAULT 0," +   // 服务唯一标识
                "name_text TEXT DEFAULT ''" +                   // 频道头名称
                ")";
        sqLiteDatabase.execSQL(sql);
        // The index on page_id then target_app_id serves lookups by page, or by page and app
        // together.
        sqLiteDatabase.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai ON series_channel_name(page_id,target_app_id)");
    }

    @SuppressLint("CheckResult")
    public static void migrateChannelNames() {
        Completable.create(emitter -> {
            // openDatabase sits outside the try, so if it throws, closeDatabase is not called and
            // the error reaches the subscriber's error callback instead. Once it succeeds, the
            // finally block always closes the database, even when updateAppData throws.
            DatabaseWrapper sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            try {
                AppDataHelper.updateAppData(sqLiteDatabase, 1624526228);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, e -> {
            ErrorLogger.log(e);
        });
    }
}
