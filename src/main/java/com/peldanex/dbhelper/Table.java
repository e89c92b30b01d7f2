/*
 * Holds the table and column name strings that BaseDBHelper concatenates into its CREATE TABLE
 * statements, one nested class per table. Several column strings (col_id, col_timestamp,
 * col_sync_status, col_post_id) repeat across tables and stay distinct only because each belongs
 * to its own table.
 */
package com.peldanex.dbhelper;

public class Table {
    public static class Upload {
        public static final String COL_ID = "col_id";      // primary key
        public static final String COL_POST_ID = "col_post_id";
        public static final String COL_COMP_ID = "col_comp_id";
        public static final String COL_MODULE = "col_module";
        public static final String COL_METADATA = "col_metadata";
        /**
         * The stored column string is col_image, so refer to it through this constant rather than
         * by its name.
         */
        public static final String COL_IMAGE_PATH = "col_image";     // image path
        public static final String COL_MASK_IMAGE_PATH = "col_mask_image";     // mask image path
        public static final String COL_TIMESTAMP = "col_timestamp";
        public static final String COL_SYS_REF_KEY = "col_sys_ref_key";
        public static final String COL_POST_TYPE = "col_post_type";    // post type
        public static final String TABLE_NAME = "uploads";
    }

    public static class Like {
        public static final String COL_ID = "col_id";      // primary key;
        public static final String COL_TIMESTAMP = "col_timestamp";
        public static final String COL_LIKE_STATUS = "col_like_status";
        public static final String COL_SYNC_STATUS = "col_sync_status";
        public static final String COL_POST_ID = "col_post_id";
        public static final String TABLE_NAME = "tb_like";

    }

    public static class Following {
        public static final String COL_ID = "col_id";      // primary key;
        public static final String COL_USER_ID = "col_user_id";
        public static final String COL_TIMESTAMP = "col_timestamp";
        /**
         * Same column string as Like.COL_LIKE_STATUS; the two are kept apart only by their tables,
         * so a query must name the right table.
         */
        public static final String COL_FOLLOW_STATUS = "col_like_status";
        public static final String COL_SYNC_STATUS = "col_sync_status";
        public static final String TABLE_NAME = "tb_following";

    }

    public static class Download {
        public static final String COL_ID = "col_id";      // primary key;
        public static final String COL_TIMESTAMP = "col_timestamp";
        /**
         * The column string is col_status, not col_download_status.
         */
        public static final String COL_DOWNLOAD_STATUS = "col_status";
        public static final String COL_STICKER_ID = "col_sticker_id";
        public static final String COL_DATA = "col_data";
        public static final String TABLE_NAME = "downloads";

    }
}
