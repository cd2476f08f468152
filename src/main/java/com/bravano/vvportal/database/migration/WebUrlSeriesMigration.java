/*
 * Creates the rel_web_url_series link table either in full or in a five-column form that
 * addWebUrlSeriesColumns widens with app_id and series_secondary_status. Both paths share the
 * table and index names, so only one create may run per database.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class WebUrlSeriesMigration {
    public static void createWebUrlSeries(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,series_secondary_status INTEGER DEFAULT 0,app_id INTEGER  DEFAULT 1624526228)";
        sqLiteDatabase.execSQL(sql);
        // The index leads with web_url_id, then series_id, service_id and service_type; web_order
        // is not indexed.
        sqLiteDatabase.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }

    public static void createWebUrlSeriesLegacy(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE rel_web_url_series(web_url_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,web_order INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0)";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.execSQL("CREATE INDEX tbl_rel_web_url_series_id_ty_or_st_si ON rel_web_url_series(web_url_id,series_id,service_id,service_type)");
    }

    /**
     * Here the app_id default matches the full table's, so upgraded and fresh tables agree on it.
     * The two columns land in the reverse order from createWebUrlSeries.
     */
    public static void addWebUrlSeriesColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE rel_web_url_series ADD app_id INTEGER DEFAULT 1624526228");
        sqLiteDatabase.execSQL("ALTER TABLE rel_web_url_series ADD series_secondary_status INTEGER DEFAULT 0");
    }
}
