/*
 * Creates and upgrades the category_new table. createCategory makes the full thirteen-column
 * schema, while createCategoryLegacy makes seven columns that addCategoryCoverColumns and
 * addCategoryCompanyColumns extend to the same thirteen. The added columns land after
 * category_cover_url, in the order the add methods are called. Each statement is a bare CREATE or
 * ALTER, so each create runs once per database and each add runs only on a table that lacks its
 * columns.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryMigration {
    // 一级分类表
    public static void createCategory(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +                  // 一级分类ID
                "category_company_id INTEGER DEFAULT 0," +        // 机构ID
                "category_company_identifier TEXT DEFAULT ''," +   // 机构标识
                "category_app_id INTEGER DEFAULT 0," +         // 服务ID
                "category_app_identifier TEXT DEFAULT ''," +         // 服务唯一标识
                "category_channel_id INTEGER DEFAULT 0," +          // 隶属频道
                "category_name TEXT DEFAULT ''," +                 // 分类名称
                "category_book_count INTEGER DEFAULT 0," +          // 对应书籍总数
                "category_open_book_count INTEGER DEFAULT 0," +     // 开放书籍总数
                "category_order INTEGER DEFAULT 0," +               // 排序
                "category_cover_url TEXT DEFAULT ''," +             // 分类覆盖图
                "category_cover_pad TEXT DEFAULT ''," +             // 分类覆盖图
                "category_cover_phone TEXT DEFAULT ''" +             // 分类覆盖图
                ")";
        sqLiteDatabase.execSQL(sql);
        // The index leads with category_id, then channel and order, so queries filtering on
        // category_id can use it.
        sqLiteDatabase.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
    }

    /**
     * Shares its table and index names with createCategory, so only one of the two may run on a
     * database.
     */
    public static void createCategoryLegacy(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
    }

    /**
     * Both columns are already in createCategory's table, so this applies only after
     * createCategoryLegacy. Existing rows read the empty string.
     */
    public static void addCategoryCoverColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE category_new ADD category_cover_pad TEXT DEFAULT ''");
        sqLiteDatabase.execSQL("ALTER TABLE category_new ADD category_cover_phone TEXT DEFAULT ''");
    }

    public static void addCategoryCompanyColumns(SQLiteDatabase sqLiteDatabase, int companyId,
                                                 String companyIdentifier, String appIdentifier) {
        // Existing rows take companyId as their company, for example DEFAULT 5, instead of the 0 a
        // freshly created table would give.
        sqLiteDatabase.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER  DEFAULT " + companyId);
        sqLiteDatabase.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // Existing rows get app id 1624526228, whereas createCategory defaults it to 0.
        sqLiteDatabase.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER  DEFAULT 1624526228");
        sqLiteDatabase.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }
}
