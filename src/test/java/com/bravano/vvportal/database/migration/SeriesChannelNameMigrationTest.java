/*
 * Runs SeriesChannelNameMigration.migrateChannelNames against a database reached through
 * DatabaseManager, with RxJava io work run inline so results can be checked right after the call.
 * One test checks that the refill replaces one app's rows and leaves another app's rows alone.
 * Another checks that a failing refill is logged through ErrorLogger and still leaves the database
 * closed. The last checks that DatabaseManager closes the database only when opens and closes
 * balance.
 */
package com.bravano.vvportal.database.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.open.helper.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The channel-name migration, as the app runs it: DatabaseManager over its SQLiteOpenHelper, then migrateChannelNames. */
@RunWith(RobolectricTestRunner.class)
public class SeriesChannelNameMigrationTest {
    @Before
    public void runIoWorkInline() {
        // Work scheduled on Schedulers.io() then runs on the calling thread, so it has finished
        // when migrateChannelNames returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRxJava() {
        // Clears the handler so later tests get the real io scheduler.
        RxJavaPlugins.reset();
    }

    private static SQLiteOpenHelper helper(Consumer<SQLiteDatabase> onCreate) {
        SQLiteOpenHelper helper = MigrationTest.helper("app.db", 1, onCreate, db -> { });
        // Points the DatabaseManager singleton at this helper, replacing any earlier one, so its
        // open count starts at zero.
        DatabaseManager.initializeInstance(helper);
        return helper;
    }

    private static void channel(SQLiteDatabase db, int appId, String name, int seriesId, int pageId) {
        // The channel row refers to the series through channel_series_id, a text copy of
        // series_id, which is what updateAppData joins on to reach series_page_id.
        db.execSQL("INSERT INTO series(series_id,series_page_id) VALUES (?,?)", new Object[]{seriesId, pageId});
        db.execSQL("INSERT INTO channel(channel_app_id,channel_name,channel_series_id) VALUES (?,?,?)",
                new Object[]{appId, name, String.valueOf(seriesId)});
    }

    @Test
    public void migrateChannelNamesRefillsTheAppsNames() {
        SQLiteOpenHelper helper = helper(db -> {
            ChannelMigration.createChannel(db);
            SeriesMigration.createSeries(db);
            SeriesChannelNameMigration.createSeriesChannelName(db);
        });
        // SQLiteOpenHelper hands out one cached database, so this is the same connection
        // DatabaseManager opens and closes.
        SQLiteDatabase db = helper.getWritableDatabase();
        channel(db, 1624526228, "News", 11, 101);
        channel(db, 1624526228, "Books", 12, 102);
        // A channel of another app, whose page 103 already carries a different name in
        // series_channel_name.
        channel(db, 5, "Other", 13, 103);
        db.execSQL("INSERT INTO series_channel_name(page_id,target_app_id,name_text) VALUES (?,?,?)",
                new Object[]{103, 5, "Kept"});

        SeriesChannelNameMigration.migrateChannelNames();
        // Running twice checks that the refill replaces rather than appends: duplicates of 101 and
        // 102 would show up in the list.
        SeriesChannelNameMigration.migrateChannelNames();

        List<String> rows = new ArrayList<>();
        // DatabaseManager may have closed db by now; getReadableDatabase reopens it if so.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT page_id,target_app_id,name_text FROM series_channel_name ORDER BY page_id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getString(2));
            }
        }
        // Only the 1624526228 app's channels are written; app 5's Kept row survives and its Other
        // channel adds nothing.
        assertEquals(List.of("101 1624526228 News", "102 1624526228 Books", "103 5 Kept"), rows);
    }

    @Test
    public void anErrorIsLoggedAndTheDatabaseClosed() {
        // No series_channel_name table is created, so the refill's statements fail.
        SQLiteOpenHelper helper = helper(db -> {
            ChannelMigration.createChannel(db);
            SeriesMigration.createSeries(db);
        });
        SQLiteDatabase db = helper.getWritableDatabase();

        SeriesChannelNameMigration.migrateChannelNames();

        // get(0) needs at least one entry under the ErrorLogger tag, and its throwable must be the
        // SQLiteException.
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").get(0).throwable instanceof SQLiteException);
        // Closed even after the failure, so the open count went back to zero.
        assertFalse(db.isOpen());
    }

    @Test
    public void theDatabaseStaysOpenUntilTheLastClose() {
        SQLiteOpenHelper helper = helper(db -> { });
        DatabaseManager.getInstance().openDatabase();
        // Two opens leave the count at 2 over one database, and the helper returns that same open
        // database.
        DatabaseManager.getInstance().openDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();

        DatabaseManager.getInstance().closeDatabase();
        // The first close only drops the count to 1.
        assertTrue(db.isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(db.isOpen());
    }
}
