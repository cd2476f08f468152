/*
 * Defines the channel table once and provides the ALTER steps that bring an older channel table up
 * to that definition. The CREATE TABLE and index text come from two private helpers, so the plain
 * Android SQLiteDatabase and the SQLCipher database get identical schemas. Each add method appends
 * a group of columns with ALTER TABLE, which fails if any of them is already there. So each group
 * is applied once, and never to a table made by createChannel, which already holds every added
 * column.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ChannelMigration {
    /**
     * Creates the table first and then the index, because the index refers to the table's columns.
     */
    public static void createChannel(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(channelTableSql());
        sqLiteDatabase.execSQL(channelIndexSql());
    }

    /**
     * Runs the same two statements as createChannel through SQLCipher's SQLiteDatabase, which is a
     * separate type from Android's and so needs its own method.
     */
    public static void createChannelEncrypted(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(channelTableSql());
        sqLiteDatabase.execSQL(channelIndexSql());
    }

    /**
     * The index leads with channel_location, then channel_order and channel_id, so lookups by
     * location, optionally ordered by channel_order, can use it.
     */
    private static String channelIndexSql() {
        return "CREATE INDEX tbl_channel_l_o_ci ON channel(channel_location,channel_order,channel_id)";
    }

    /**
     * This is the single source of the full channel schema for both database types. A new column
     * must be added here and, for existing databases, through a matching ALTER method below.
     */
    private static String channelTableSql() {
        return "CREATE TABLE channel(" +
                "channel_id INTEGER DEFAULT 0," +   //频道id
                "channel_company INTEGER DEFAULT 0," +   // 机构id
                "channel_app_id INTEGER DEFAULT 0," +   // 服务ID
                "channel_app_identifier TEXT DEFAULT ''," + // 服务唯一标识
                "channel_company_identifier TEXT DEFAULT ''," + //机构服务唯一标识
                "channel_name TEXT DEFAULT ''," +   //频道名称
                "channel_show_type INTEGER DEFAULT 0," +    //频道展示样式
                "channel_show_in_client INTEGER DEFAULT 0," +   //手机端频道显示位置
                "channel_type INTEGER DEFAULT 0," + //频道类型id
                "channel_order INTEGER DEFAULT 0," +    //频道顺序
                "channel_series_id TEXT DEFAULT ''," +    //频道所关联的系列编号
                "channel_location INTEGER DEFAULT 0," +    //频道位置
                "channel_identifier TEXT DEFAULT ''," + // 频道唯一标识
                "channel_page_line_count INTEGER DEFAULT 0," +   // 显示行数
                "channel_second_name TEXT DEFAULT ''," +    //副标题
                "channel_inside_split INTEGER DEFAULT 0," +    //是否有内分割线
                "channel_top_split_phone INTEGER DEFAULT 0," +    //手机上边分割线
                "channel_top_split_pad INTEGER DEFAULT 0," +    //pad上边分割线
                "channel_top_split_pad_land INTEGER DEFAULT 0," +    //pad横屏上边分割线
                "channel_inside_split_phone INTEGER DEFAULT 0," +    //是否有内分割线手机
                "channel_inside_split_pad INTEGER DEFAULT 0," +    //是否有内分割线pad
                "channel_inside_split_pad_land INTEGER DEFAULT 0," +    //是否有内分割线pad横屏
                "view_count INTEGER DEFAULT 0," +    //单行显示个数
                "view_count_status INTEGER DEFAULT 0," +    //单行显示个数类型
                "channel_show_style INTEGER DEFAULT 0," +    //频道在手机端的展示样式
                "in_page INTEGER DEFAULT 0," +   //频道展示方式
                "top_split INTEGER DEFAULT 0," +   //是否有顶部分割线
                "model_pc INTEGER DEFAULT 0," +   //PC端模板类型
                "model_phone INTEGER DEFAULT 0," +   //手机端模板类型
                "color_phone INTEGER DEFAULT 0," +   //手机端底色颜色
                "picture_position INTEGER DEFAULT 0," +   //图片位置
                "logo_phone TEXT DEFAULT ''," + //手机端抽屉按钮图片连接
                "channel_org_id INTEGER DEFAULT 0," + //二级子组织id
                "channel_bg_img TEXT DEFAULT ''," +   // 二级子组织的频道管理背景图
                "channel_logo TEXT DEFAULT ''," +   // 二级子组织的频道管理抽屉按钮图片
                "channel_bg_color INTEGER DEFAULT 0," +   // 二级子组织的频道管理背景色
                "channel_view_style INTEGER DEFAULT 0," +   // 二级子组织的频道管理显示中图书的显示样式
                "channel_cover_radius INTEGER DEFAULT 0," +   // 书籍封面框角度
                "channel_slide_style INTEGER DEFAULT 0" +   // 频道内页滑动样式
                ")";
    }

    /**
     * Rows already stored read 0 for the new line count, as they do for every INTEGER column these
     * add methods append.
     */
    public static void addChannelPageLineCountColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_page_line_count INTEGER DEFAULT 0");
    }

    /**
     * Adds six page and template columns at once; existing rows read 0 for the five integer
     * columns and the empty string for logo_phone.
     */
    public static void addChannelPageColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD in_page INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD top_split INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD model_pc INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD model_phone INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD color_phone INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD logo_phone TEXT DEFAULT ''");
    }

    public static void addChannelPictureColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD picture_position INTEGER DEFAULT 0");
    }

    /**
     * Plain-database counterpart of addChannelOrgColumnsEncrypted; the two must add the same
     * columns or the two schemas diverge.
     */
    public static void addChannelOrgColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_org_id INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_bg_img TEXT DEFAULT ''");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_logo TEXT DEFAULT ''");
    }

    public static void addChannelViewColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_view_style INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_bg_color INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_cover_radius INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_slide_style INTEGER DEFAULT 0");
    }

    /**
     * Besides the split flags, this also adds the subtitle column channel_second_name.
     */
    public static void addChannelSplitColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_second_name TEXT DEFAULT ''");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_inside_split INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_top_split_phone INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_top_split_pad INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_top_split_pad_land INTEGER DEFAULT 0");
    }

    /**
     * Besides the three inside-split flags, this also adds view_count, view_count_status and
     * channel_show_style.
     */
    public static void addChannelInsideSplitColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_inside_split_phone INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_inside_split_pad INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_inside_split_pad_land INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD view_count INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD view_count_status INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_show_style INTEGER DEFAULT 0");
    }

    /**
     * Adds the same three columns as addChannelOrgColumns, for a SQLCipher database.
     */
    public static void addChannelOrgColumnsEncrypted(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_org_id INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_bg_img TEXT DEFAULT ''");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_logo TEXT DEFAULT ''");
    }

    /**
     * The parameter order here is appIdentifier, companyIdentifier, companyId, the reverse of the
     * category migrations, so arguments must not be copied across between them. Existing rows take
     * the given values as defaults; for example, companyId 3 and companyIdentifier x'y produce
     * DEFAULT 3 and DEFAULT 'x''y'.
     */
    public static void addChannelCompanyColumns(SQLiteDatabase sqLiteDatabase, String appIdentifier, String companyIdentifier, int companyId) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_company INTEGER  DEFAULT " + companyId);
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_company_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // Existing rows get app id 1624526228, while createChannel gives new tables 0.
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_app_id INTEGER  DEFAULT 1624526228");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_app_identifier TEXT  DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    /**
     * Adds the same four columns as addChannelViewColumns, for a SQLCipher database.
     */
    public static void addChannelViewColumnsEncrypted(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_view_style INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_bg_color INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_cover_radius INTEGER DEFAULT 0");
        sqLiteDatabase.execSQL("ALTER TABLE channel ADD channel_slide_style INTEGER DEFAULT 0");
    }
}
