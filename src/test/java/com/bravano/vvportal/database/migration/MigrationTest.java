package com.bravano.vvportal.database.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

/** The schema helpers, run as an app's SQLiteOpenHelper runs them: create* in onCreate, add* in onUpgrade. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * The channel table of an older schema: nine columns, each with a default, so INSERT ...
     * DEFAULT VALUES in upgraded gives a full row; createChannel's table has 39.
     */
    private static final String OLD_CHANNEL = "CREATE TABLE channel(channel_id INTEGER DEFAULT 0," +
            "channel_name TEXT DEFAULT '',channel_show_type INTEGER DEFAULT 0,channel_show_in_client INTEGER DEFAULT 0," +
            "channel_type INTEGER DEFAULT 0,channel_order INTEGER DEFAULT 0,channel_series_id TEXT DEFAULT ''," +
            "channel_location INTEGER DEFAULT 0,channel_identifier TEXT DEFAULT '')";
    /**
     * The older series table: 15 columns, all with defaults; after the series add helpers it must
     * reach the 22 column names of createSeries.
     */
    private static final String OLD_SERIES = "CREATE TABLE series(series_id INTEGER DEFAULT 0," +
            "series_identifier TEXT DEFAULT '',series_company_id INTEGER DEFAULT 0,series_company_identifier TEXT DEFAULT ''," +
            "series_name TEXT DEFAULT '',series_type INTEGER DEFAULT 0,series_cover TEXT DEFAULT ''," +
            "series_book_id TEXT DEFAULT '',series_sell_status INTEGER DEFAULT 0,series_current_price REAL DEFAULT 0," +
            "series_original_price REAL DEFAULT 0,series_url TEXT DEFAULT '',series_channel_cover TEXT DEFAULT ''," +
            "series_thumb TEXT DEFAULT '',update_time INTEGER DEFAULT 0)";

    /** The app's SQLiteOpenHelper: onCreate on a new database, onUpgrade on an older version. */
    static SQLiteOpenHelper helper(String name, int version, Consumer<SQLiteDatabase> onCreate,
                                   Consumer<SQLiteDatabase> onUpgrade) {
        // Package-private so SeriesChannelNameMigrationTest builds its app helper the same way;
        // the null factory gives the default cursors.
        return new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onCreate.accept(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // oldVersion and newVersion are dropped, so the consumer runs the same steps
                // whatever version the file had.
                onUpgrade.accept(db);
            }
        };
    }

    private static SQLiteDatabase open(String name, int version, Consumer<SQLiteDatabase> onCreate,
                                       Consumer<SQLiteDatabase> onUpgrade) {
        // getWritableDatabase is what makes the helper run onCreate or onUpgrade, so the returned
        // database already has the schema the consumer built.
        return helper(name, version, onCreate, onUpgrade).getWritableDatabase();
    }

    private static SQLiteDatabase created(Consumer<SQLiteDatabase> create) {
        // Always version 1 of new.db with a no-op upgrade: a second call in the same test would
        // find the file already at version 1 and skip create; the tests here call it at most once
        // each.
        return open("new.db", 1, create, db -> { });
    }

    /** A version 1 database whose table holds one row, opened again as version 2 through onUpgrade. */
    private static SQLiteDatabase upgraded(String table, Consumer<SQLiteDatabase> legacy, Consumer<SQLiteDatabase> upgrade) {
        // Opening at version 1 runs only the legacy consumer, which builds the older table.
        SQLiteDatabase old = open("old.db", 1, legacy, db -> { });
        // Every old column has a default, so this row holds only defaults, and later asserts show
        // what the add helpers give rows that existed before them.
        old.execSQL("INSERT INTO " + table + " DEFAULT VALUES");
        // Closes this connection before a second helper opens the same file.
        old.close();
        // The file now reports version 1, so opening as version 2 skips onCreate and runs only the
        // upgrade on the existing table and row.
        return open("old.db", 2, db -> { }, upgrade);
    }

    /** Column name to "TYPE default", read back with PRAGMA table_info. */
    private static Map<String, String> columns(SQLiteDatabase db, String table) {
        // TreeMap keeps names sorted so a failing assertEquals prints both maps in the same order;
        // map equality itself ignores order.
        Map<String, String> columns = new TreeMap<>();
        // Each table_info row is one column: index 1 is the name, 2 the declared type, 4 the
        // default as SQL text. TEXT DEFAULT '' reads as TEXT '' and INTEGER DEFAULT 0 as INTEGER
        // 0, and a column with no default maps to e.g. INTEGER null.
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.put(cursor.getString(1), cursor.getString(2) + " " + cursor.getString(4));
            }
        }
        return columns;
    }

    /** Index name to its columns, read back with PRAGMA index_list and index_info. */
    private static Map<String, String> indexes(SQLiteDatabase db, String table) {
        Map<String, String> indexes = new TreeMap<>();
        // Column 1 of index_list is the index name. It also lists indexes SQLite makes for UNIQUE
        // or PRIMARY KEY constraints, so such a constraint would appear here and break the exact
        // index maps asserted below.
        try (Cursor list = db.rawQuery("PRAGMA index_list(" + table + ")", null)) {
            while (list.moveToNext()) {
                List<String> names = new ArrayList<>();
                // Column 2 of index_info is the indexed column, in key order, so
                // tbl_channel_l_o_ci yields channel_location,channel_order,channel_id.
                try (Cursor info = db.rawQuery("PRAGMA index_info(" + list.getString(1) + ")", null)) {
                    while (info.moveToNext()) {
                        names.add(info.getString(2));
                    }
                }
                indexes.put(list.getString(1), String.join(",", names));
            }
        }
        return indexes;
    }

    private static void assertCreated(SQLiteDatabase db, String table, int count, Set<String> defaults,
                                      Map<String, String> indexes) {
        Map<String, String> columns = columns(db, table);
        // The count is checked on its own because the comparison below collapses the columns into
        // a set.
        assertEquals(count, columns.size());
        // A set of distinct pairs: every column must carry one of the listed type/default pairs
        // and each pair must occur at least once; how many columns share a pair is not checked.
        assertEquals(defaults, new HashSet<>(columns.values()));
        // Index names and their column lists must match exactly, with no extra index.
        assertEquals(indexes, indexes(db, table));
    }

    private static ContentValues firstRow(SQLiteDatabase db, String table) {
        ContentValues row = new ContentValues();
        // Reads all columns with no ordering; the tables here hold the single row inserted by
        // upgraded.
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            cursor.moveToFirst();
            // cursorRowToContentValues stores non-blob columns as strings, which is why the
            // asserts compare values such as 7 as "7".
            DatabaseUtils.cursorRowToContentValues(cursor, row);
        }
        return row;
    }

    @Test
    public void createChannel() {
        // A fresh channel table: 39 columns, each INTEGER 0 or TEXT '', and one named index over
        // location, order and id.
        assertCreated(created(ChannelMigration::createChannel), "channel", 39, Set.of("INTEGER 0", "TEXT ''"),
                Map.of("tbl_channel_l_o_ci", "channel_location,channel_order,channel_id"));
    }

    @Test
    public void createChannelEncrypted() {
        // The encrypted helper takes a net.sqlcipher SQLiteDatabase; the one here opens the file
        // through Android's SQLiteDatabase and ignores the key, so the file can be read back below
        // with the plain API.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secure.db").getPath();
        ChannelMigration.createChannelEncrypted(net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(path, "key"));

        SQLiteDatabase plain = created(ChannelMigration::createChannel);
        SQLiteDatabase secure = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // Whole column maps are compared, so names, types and defaults of the encrypted schema
        // must equal the plain one's, and so must its indexes.
        assertEquals(columns(plain, "channel"), columns(secure, "channel"));
        assertEquals(indexes(plain, "channel"), indexes(secure, "channel"));
    }

    @Test
    public void upgradeChannel() {
        // Builds the older channel table at version 1, then runs the channel add helpers in
        // onUpgrade in this order.
        SQLiteDatabase db = upgraded("channel", old -> old.execSQL(OLD_CHANNEL), old -> {
            ChannelMigration.addChannelPageLineCountColumn(old);
            ChannelMigration.addChannelPageColumns(old);
            ChannelMigration.addChannelPictureColumn(old);
            ChannelMigration.addChannelOrgColumns(old);
            ChannelMigration.addChannelViewColumns(old);
            ChannelMigration.addChannelSplitColumns(old);
            ChannelMigration.addChannelInsideSplitColumns(old);
            // Existing rows are expected to take the 7 and the app identifier passed here; this
            // helper takes the strings first, the category helpers the int first.
            ChannelMigration.addChannelCompanyColumns(old, "com.bravano.vvportal", "", 7);
        });

        // Only names are compared, so the added columns' types and defaults could differ from
        // createChannel's without failing.
        assertEquals(columns(created(ChannelMigration::createChannel), "channel").keySet(), columns(db, "channel").keySet());
        ContentValues row = firstRow(db, "channel");
        assertEquals("7", row.getAsString("channel_company"));
        assertEquals("", row.getAsString("channel_company_identifier"));
        // channel_app_id is expected to hold 1624526228 though no argument passes that value.
        assertEquals("1624526228", row.getAsString("channel_app_id"));
        assertEquals("com.bravano.vvportal", row.getAsString("channel_app_identifier"));
    }

    @Test
    public void upgradeChannelEncrypted() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secure.db").getPath();
        // The older table is created with the plain API on the same file that the net.sqlcipher
        // database then opens.
        SQLiteDatabase.openOrCreateDatabase(path, null).execSQL(OLD_CHANNEL);
        net.sqlcipher.database.SQLiteDatabase secure = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(path, "key");
        // The Encrypted add helpers run on that object, the plain database below gets the matching
        // plain helpers, and both must end with equal column maps, defaults included.
        ChannelMigration.addChannelOrgColumnsEncrypted(secure);
        ChannelMigration.addChannelViewColumnsEncrypted(secure);

        SQLiteDatabase plain = created(db -> db.execSQL(OLD_CHANNEL));
        ChannelMigration.addChannelOrgColumns(plain);
        ChannelMigration.addChannelViewColumns(plain);
        assertEquals(columns(plain, "channel"), columns(SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY), "channel"));
        // The SQLiteException surfaces through the net.sqlcipher object because it hands each
        // statement to Android's SQLiteDatabase; a second run on a table that already has the
        // columns must throw.
        assertThrows(SQLiteException.class, () -> ChannelMigration.addChannelOrgColumnsEncrypted(secure));
        assertThrows(SQLiteException.class, () -> ChannelMigration.addChannelViewColumnsEncrypted(secure));
    }

    @Test
    public void createAndUpgradeCategory() {
        SQLiteDatabase created = created(CategoryMigration::createCategory);
        // The category table is named category_new: 13 columns and one index over id, channel id
        // and order.
        assertCreated(created, "category_new", 13, Set.of("INTEGER 0", "TEXT ''"),
                Map.of("tbl_category_new_id_ci_or", "category_id,category_channel_id,category_order"));

        // The older category table comes from createCategoryLegacy, not from a constant here.
        SQLiteDatabase db = upgraded("category_new", CategoryMigration::createCategoryLegacy, old -> {
            CategoryMigration.addCategoryCoverColumns(old);
            // Here the int comes first and the app identifier last, the reverse of
            // addChannelCompanyColumns.
            CategoryMigration.addCategoryCompanyColumns(old, 7, "", "com.bravano.vvportal");
        });
        // Compared with the table created earlier in this test, which lives in new.db while the
        // upgrade uses old.db.
        assertEquals(columns(created, "category_new").keySet(), columns(db, "category_new").keySet());
        ContentValues row = firstRow(db, "category_new");
        assertEquals("7", row.getAsString("category_company_id"));
        // category_app_id is expected to hold 1624526228 though no argument passes it.
        assertEquals("1624526228", row.getAsString("category_app_id"));
        assertEquals("com.bravano.vvportal", row.getAsString("category_app_identifier"));
    }

    @Test
    public void createAndUpgradeCategoryChild() {
        SQLiteDatabase created = created(CategoryChildMigration::createCategoryChild);
        // 12 columns and one index with key order id, channel id, parent id, order.
        assertCreated(created, "category_child_new", 12, Set.of("INTEGER 0", "TEXT ''"), Map.of(
                "tbl_category_child_new_id_ci_pi_or", "category_child_id,category_channel_id,category_parent_id,category_order"));

        SQLiteDatabase db = upgraded("category_child_new", CategoryChildMigration::createCategoryChildLegacy,
                old -> CategoryChildMigration.addCategoryChildColumns(old, 7, "", "com.bravano.vvportal"));
        assertEquals(columns(created, "category_child_new").keySet(), columns(db, "category_child_new").keySet());
        ContentValues row = firstRow(db, "category_child_new");
        assertEquals("7", row.getAsString("category_child_company_id"));
        assertEquals("1624526228", row.getAsString("category_child_app_id"));
        assertEquals("com.bravano.vvportal", row.getAsString("category_child_app_identifier"));
    }

    @Test
    public void createAndUpgradeSeries() {
        SQLiteDatabase created = created(SeriesMigration::createSeries);
        // Series is the only table here with a REAL default, and the only one created with two
        // indexes.
        assertCreated(created, "series", 22, Set.of("INTEGER 0", "TEXT ''", "REAL 0"),
                Map.of("tbl_series_si", "series_id", "tbl_series_pi", "series_page_id"));

        SQLiteDatabase db = upgraded("series", old -> old.execSQL(OLD_SERIES), old -> {
            // OLD_SERIES has no series_page_id, so one of the four helpers before
            // createSeriesPageIndex must add it, since an index needs its columns to exist.
            SeriesMigration.addSeriesValidPeriod(old);
            SeriesMigration.addSeriesSecondaryStatus(old);
            SeriesMigration.addSeriesCoverShowStatus(old);
            SeriesMigration.addSeriesIntroAndPageId(old);
            SeriesMigration.createSeriesPageIndex(old);
            SeriesMigration.addSeriesShortName(old);
            SeriesMigration.addSeriesAppId(old);
        });
        assertEquals(columns(created, "series").keySet(), columns(db, "series").keySet());
        // The upgraded table has only the page index: nothing in this sequence creates
        // tbl_series_si, and the exact map checks that no other index appears.
        assertEquals(Map.of("tbl_series_pi", "series_page_id"), indexes(db, "series"));
        ContentValues row = firstRow(db, "series");
        assertEquals("1624526228", row.getAsString("series_app_id"));
    }

    @Test
    public void createAndUpgradeWebUrlSeries() {
        SQLiteDatabase created = created(WebUrlSeriesMigration::createWebUrlSeries);
        // Only INTEGER columns, some defaulting to 1624526228 rather than 0.
        assertCreated(created, "rel_web_url_series", 7, Set.of("INTEGER 0", "INTEGER 1624526228"),
                Map.of("tbl_rel_web_url_series_id_ty_or_st_si", "web_url_id,series_id,service_id,service_type"));

        // addWebUrlSeriesColumns takes no extra arguments, so it is passed as the whole upgrade.
        SQLiteDatabase db = upgraded("rel_web_url_series", WebUrlSeriesMigration::createWebUrlSeriesLegacy,
                WebUrlSeriesMigration::addWebUrlSeriesColumns);
        assertEquals(columns(created, "rel_web_url_series").keySet(), columns(db, "rel_web_url_series").keySet());
        ContentValues row = firstRow(db, "rel_web_url_series");
        // The old row is expected to get 0 for series_secondary_status and 1624526228 for app_id.
        assertEquals("0", row.getAsString("series_secondary_status"));
        assertEquals("1624526228", row.getAsString("app_id"));
    }

    @Test
    public void createSeriesChannelName() {
        // Three columns, the page_id, target_app_id and name_text that AppDataHelper.updateAppData
        // fills, indexed on page and app id.
        assertCreated(created(SeriesChannelNameMigration::createSeriesChannelName), "series_channel_name", 3,
                Set.of("INTEGER 0", "TEXT ''"), Map.of("tbl_series_channel_name_pi_tai", "page_id,target_app_id"));
    }

    @Test
    public void eachAddHelperFailsOnItsSecondRun() {
        // All older tables share one version 1 database, so each helper runs on the state left by
        // the helpers listed before it.
        SQLiteDatabase db = created(old -> {
            old.execSQL(OLD_CHANNEL);
            old.execSQL(OLD_SERIES);
            CategoryMigration.createCategoryLegacy(old);
            CategoryChildMigration.createCategoryChildLegacy(old);
            WebUrlSeriesMigration.createWebUrlSeriesLegacy(old);
        });
        // Helpers with extra arguments are wrapped in lambdas; any values serve, since only
        // success or failure is checked.
        List<Consumer<SQLiteDatabase>> adds = List.of(ChannelMigration::addChannelPageLineCountColumn,
                ChannelMigration::addChannelPageColumns, ChannelMigration::addChannelPictureColumn,
                ChannelMigration::addChannelOrgColumns, ChannelMigration::addChannelViewColumns,
                ChannelMigration::addChannelSplitColumns, ChannelMigration::addChannelInsideSplitColumns,
                added -> ChannelMigration.addChannelCompanyColumns(added, "vvapp", "vvco", 7),
                CategoryMigration::addCategoryCoverColumns,
                added -> CategoryMigration.addCategoryCompanyColumns(added, 7, "vvco", "vvapp"),
                added -> CategoryChildMigration.addCategoryChildColumns(added, 7, "vvco", "vvapp"),
                SeriesMigration::addSeriesValidPeriod, SeriesMigration::addSeriesSecondaryStatus,
                SeriesMigration::addSeriesCoverShowStatus, SeriesMigration::addSeriesIntroAndPageId,
                SeriesMigration::addSeriesShortName, SeriesMigration::addSeriesAppId,
                WebUrlSeriesMigration::addWebUrlSeriesColumns);
        for (Consumer<SQLiteDatabase> add : adds) {
            // The first run must succeed on the older table and the second must throw
            // SQLiteException, so an upgrade path has to run each helper exactly once.
            add.accept(db);
            assertThrows(SQLiteException.class, () -> add.accept(db));
        }
    }
}
