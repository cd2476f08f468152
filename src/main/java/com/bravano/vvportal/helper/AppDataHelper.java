package com.bravano.vvportal.helper;

import com.bravano.vvportal.database.open.helper.DatabaseWrapper;

public class AppDataHelper {
    /**
     * Refills series_channel_name for one app: a row for each of its channels whose
     * channel_series_id names a series, with that series' page and the channel's name.
     */
    public static void updateAppData(DatabaseWrapper database, int appId) {
        database.execSQL("DELETE FROM series_channel_name WHERE target_app_id = ?", new Object[]{appId});
        database.execSQL("INSERT INTO series_channel_name(page_id,target_app_id,name_text)" +
                " SELECT series.series_page_id,channel.channel_app_id,channel.channel_name" +
                " FROM channel JOIN series ON series.series_id = channel.channel_series_id" +
                " WHERE channel.channel_app_id = ?", new Object[]{appId});
    }
}
