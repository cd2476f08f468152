/*
 * Creates the series table with its indexes and supplies the ALTER steps that bring an older
 * series table to the same columns. createSeries already builds both indexes, including the one on
 * series_page_id through createSeriesPageIndex, so on a fresh table none of the other methods may
 * run. On an older table createSeriesPageIndex needs series_page_id, which addSeriesIntroAndPageId
 * adds, so it must run after that method.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class SeriesMigration {
    // 系列表
    public static void createSeries(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE series(" +
                "series_id INTEGER DEFAULT 0," +                    // 系列ID
                "series_app_id INTEGER DEFAULT 0," +   // 服务唯一标识
                "series_identifier TEXT DEFAULT ''," +               // 系列服务唯一标识
                "series_company_id INTEGER DEFAULT 0," +            // 机构ID
                "series_company_identifier TEXT DEFAULT ''," +       // 机构服务唯一标识
                "series_name TEXT DEFAULT ''," +                    // 系列名称
                "series_short_name TEXT DEFAULT ''," +                 // 系列短标题
                "series_type INTEGER DEFAULT 0," +                  // 系列类型
                "series_cover TEXT DEFAULT ''," +                   // 系列封面地址
                "series_book_id TEXT DEFAULT ''," +                 // 书籍ID
                "series_sell_status INTEGER DEFAULT 0," +           // 销售状态
                "series_current_price REAL DEFAULT 0," +            // series所指内容的当前价格
                "series_original_price REAL DEFAULT 0," +           // series所指内容的原价
                "series_url TEXT DEFAULT ''," +                     // 系列URL
                "series_channel_cover TEXT DEFAULT ''," +           // 系列列表图地址
                "series_thumb TEXT DEFAULT ''," +                   // 缩略图地址
                "update_time INTEGER DEFAULT 0," +                  // 更新时间
                "series_valid_period INTEGER DEFAULT 0," +                  // 书籍有效期
                "series_intro TEXT DEFAULT ''," +                       // 系列简介
                "series_page_id INTEGER DEFAULT 0," +                       // 页ID
                "secondary_status INTEGER DEFAULT 0," +                       // 二级状态
                "cover_show_status INTEGER DEFAULT 0" +                       // 封面显示状态
                ")";

        sqLiteDatabase.execSQL(sql);
        // The series_id index is built here and the page index just below; both names are fixed,
        // so a second createSeries call fails.
        sqLiteDatabase.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");

        createSeriesPageIndex(sqLiteDatabase);
    }

    /**
     * Can also run on its own for an upgraded table, but fails if tbl_series_pi already exists.
     */
    public static void createSeriesPageIndex(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE INDEX tbl_series_pi ON series(series_page_id)");
    }

    /**
     * Each add method appends one or two columns and fails if they already exist. Rows already
     * stored read the column default, which is 0 or the empty string except for series_app_id.
     */
    public static void addSeriesValidPeriod(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");
    }

    public static void addSeriesSecondaryStatus(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE series ADD secondary_status INTEGER DEFAULT 0");
    }

    public static void addSeriesCoverShowStatus(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE series ADD cover_show_status INTEGER DEFAULT 0");
    }

    /**
     * Adds series_page_id, the column that createSeriesPageIndex indexes, so this must run before
     * that index is built on an older table.
     */
    public static void addSeriesIntroAndPageId(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE series ADD series_intro TEXT DEFAULT ''");
        sqLiteDatabase.execSQL("ALTER TABLE series ADD series_page_id INTEGER DEFAULT 0");
    }

    public static void addSeriesShortName(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE series ADD series_short_name TEXT DEFAULT ''");
    }

    /**
     * Existing rows get 1624526228 as their app id, while a table made by createSeries defaults
     * this column to 0.
     */
    public static void addSeriesAppId(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE series ADD series_app_id INTEGER  DEFAULT 1624526228");
    }
}
