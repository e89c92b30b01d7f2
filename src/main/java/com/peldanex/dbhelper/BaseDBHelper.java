/*
 * SQLite helper for the Wobbledb database at schema version 2, creating four tables (uploads,
 * likes, following, downloads) from the names in Table. All instances share one static connection.
 * getDB opens it lazily under a class-wide lock and reopens it after closeDB, so closing through
 * any helper affects every helper until its next getDB call.
 */
package com.peldanex.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDBHelper extends SQLiteOpenHelper {

    /**
     * Static, so the connection is shared by every BaseDBHelper instance rather than held per
     * object.
     */
    private static SQLiteDatabase mDB;
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "Wobbledb";

    public BaseDBHelper(Context pContext) {
        super(pContext, DB_NAME, null, DB_VERSION);
    }

    public void closeDB() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
    }

    public SQLiteDatabase getDB() {
        synchronized (BaseDBHelper.class) {
            // Reopens when the shared connection was closed by closeDB, so a close is recovered on
            // the next call.
            if (mDB == null || !mDB.isOpen()) {
                mDB = this.getWritableDatabase();
            }
            return mDB;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createUploadTable(db);
        createLikeTable(db);
        createFollowingTable(db);
        createDownloadTable(db);
    }

    private void createUploadTable(SQLiteDatabase db) {
        /**
         * create upload table
         */
        String TABLE_UPLOAD = "CREATE TABLE IF NOT EXISTS " + Table.Upload.TABLE_NAME + " (" +
                Table.Upload.COL_ID + " INTEGER , " +
                Table.Upload.COL_POST_ID + " TEXT , " +
                Table.Upload.COL_COMP_ID + " TEXT , " +
                Table.Upload.COL_MODULE + " TEXT , " +
                Table.Upload.COL_METADATA + " TEXT , " +
                Table.Upload.COL_IMAGE_PATH + " TEXT , " +
                Table.Upload.COL_MASK_IMAGE_PATH + " TEXT , " +
                Table.Upload.COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP , " +
                Table.Upload.COL_SYS_REF_KEY + " TEXT, " +
                Table.Upload.COL_POST_TYPE + " INTEGER DEFAULT 0, " +
                "PRIMARY KEY('" + Table.Upload.COL_ID + "','" + Table.Upload.COL_POST_TYPE + "') ON CONFLICT REPLACE" +
                ")";
        // The primary key is the pair (col_id, col_post_type) with replace on conflict: rows with
        // id 5 and types 0 and 1 coexist, but a second insert of id 5 with type 0 replaces the
        // first.
        db.execSQL(TABLE_UPLOAD);
    }

    private void createLikeTable(SQLiteDatabase db) {
        /**
         * crete like table
         */
        String TABLE_LIKE = "CREATE TABLE IF NOT EXISTS " + Table.Like.TABLE_NAME + " (" +
                Table.Like.COL_ID + " INTEGER , " +
                Table.Like.COL_POST_ID + " TEXT UNIQUE ON CONFLICT REPLACE, " +
                Table.Like.COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP , " +
                Table.Like.COL_LIKE_STATUS + " INTEGER DEFAULT 0, " +
                Table.Like.COL_SYNC_STATUS + " INTEGER DEFAULT 0, " +
                "PRIMARY KEY('" + Table.Like.COL_ID + "') ON CONFLICT REPLACE" +
                ")";
        // Both col_id and col_post_id replace on conflict, so inserting a like for a post that
        // already has a row replaces that row instead of failing.
        db.execSQL(TABLE_LIKE);
    }

    private void createFollowingTable(SQLiteDatabase db) {
        /**
         * crete following table
         */
        String TABLE_LIKE = "CREATE TABLE IF NOT EXISTS " + Table.Following.TABLE_NAME + " (" +
                Table.Following.COL_ID + " INTEGER , " +
                Table.Following.COL_USER_ID + " TEXT UNIQUE ON CONFLICT REPLACE, " +
                Table.Following.COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP , " +
                Table.Following.COL_FOLLOW_STATUS + " INTEGER DEFAULT 0, " +
                Table.Following.COL_SYNC_STATUS + " INTEGER DEFAULT 0, " +
                "PRIMARY KEY('" + Table.Following.COL_ID + "') ON CONFLICT REPLACE" +
                ")";
        // Same shape as the like table but unique on col_user_id, so each user keeps at most one
        // following row.
        db.execSQL(TABLE_LIKE);
    }

    private void createDownloadTable(SQLiteDatabase db) {
        /**
         * crete download table
         */
        String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS " + Table.Download.TABLE_NAME + " (" +
                Table.Download.COL_ID + " INTEGER , " +
                Table.Download.COL_STICKER_ID + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                Table.Download.COL_DATA + " TEXT , " +
                Table.Download.COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP , " +
                Table.Download.COL_DOWNLOAD_STATUS + " INTEGER DEFAULT 0, " +
                "PRIMARY KEY('" + Table.Download.COL_ID + "') ON CONFLICT REPLACE" +
                ")";
        // col_sticker_id is unique with replace, so a second insert for the same sticker id
        // overwrites its earlier data and status.
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only an upgrade from version 1 does work, creating the three non-upload tables; IF NOT
        // EXISTS keeps this harmless if any already exist, and the uploads table is left
        // untouched.
        if (oldVersion == 1) {
            createFollowingTable(db);
            createLikeTable(db);
            createDownloadTable(db);
        }
    }
}
