/*
 * Builds the category_child_new table in one of two ways: in its full form in one step, or in a
 * reduced form that addCategoryChildColumns later widens with four company and app columns. Both
 * create methods issue a plain CREATE TABLE and CREATE INDEX with the same fixed names, so only
 * one of them may run on a given database. The add step applies only after the reduced form.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildMigration {
    // 二级分类表
    public static void createCategoryChild(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +                // 二级分类ID
                "category_child_app_id INTEGER DEFAULT 0," +   // 服务ID
                "category_child_app_identifier TEXT DEFAULT ''," +   // 服务唯一标识
                "category_child_company_id INTEGER DEFAULT 0," +// 机构ID
                "category_child_company_identifier TEXT DEFAULT ''," +// 机构标识
                "category_channel_id INTEGER DEFAULT 0," +              // 隶属频道
                "category_parent_id INTEGER DEFAULT 0," +               // 隶属一级分类
                "category_name TEXT DEFAULT ''," +                      // 二级分类名称
                "category_book_count INTEGER DEFAULT 0," +              // 书籍总数
                "category_open_book_count INTEGER DEFAULT 0," +         //  开放书籍总数
                "category_order INTEGER DEFAULT 0," +                   // 排序
                "category_cover_url TEXT DEFAULT ''" +                  // 分类覆盖图
                ")";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    /**
     * Uses the same table and index names as createCategoryChild but leaves out the four company
     * and app columns. Calling either create a second time on the same database fails because the
     * table already exists.
     */
    public static void createCategoryChildLegacy(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    public static void addCategoryChildColumns(SQLiteDatabase sqLiteDatabase, int companyId,
                                               String companyIdentifier, String appIdentifier) {
        // ALTER TABLE ... ADD appends the column at the end, and rows already stored read the new
        // default, so every existing row gets this company; with companyId 12 the statement ends
        // in DEFAULT 12. Running this method twice fails on the duplicate column.
        sqLiteDatabase.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + companyId);
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, so a'b
        // becomes 'a''b' inside the statement.
        sqLiteDatabase.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // The full table defaults the app id to 0, but rows that come through this path default to
        // the fixed value 1624526228.
        sqLiteDatabase.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1624526228");
        sqLiteDatabase.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }
}
