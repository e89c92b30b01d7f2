/*
 * Keeps animation posts as rows of an SQLite "uploads" table, with each post's image and mask
 * stored as PNG files in an "uploads" folder on external storage. Public methods compute a numeric
 * id, write or copy the two files named from that id, then insert or update the row inside a
 * transaction. Metadata objects are saved as URI-encoded Gson JSON and decoded the same way on
 * read. The files are written before the row, so a failed file step leaves the table untouched.
 * Errors are logged and reported as null or false rather than thrown.
 */
package com.peldanex.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.peldanex.managers.SDCardManager;
import com.peldanex.models.AnimItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class WobbleDBHelper extends BaseDBHelper {

    public WobbleDBHelper(Context context) {
        super(context);
    }

    /**
     * Copies an existing file in the uploads folder to a new name there and returns its file Uri,
     * or null if the copy throws. Any file already at the target name is deleted first.
     */
    private Uri copy(String newfileName, String oldFileName) {
        String path = SDCardManager.getInstance().getExternalStoragePath();
        File cacheDir = new File(path + "/uploads");
        cacheDir.mkdirs();

        File file = new File(cacheDir, newfileName);

        if (file.exists())
            file.delete();
        File oldFile = new File(cacheDir, oldFileName);
        try {
            copyAndSave(oldFile, file);

            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Streams in 1024-byte chunks until read returns -1, which stops the loop. The nested finally
     * blocks close the output before the input, even when a write fails.
     */
    private void copyAndSave(File fileFrom, File fileTo) throws IOException {
        InputStream from = new FileInputStream(fileFrom);
        try {
            OutputStream to = new FileOutputStream(fileTo);
            try {
                byte[] buffer = new byte[1024];
                for (int read; (read = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, read);
                }
            } finally {
                to.close();
            }
        } finally {
            from.close();
        }
    }

    /**
     * Writes the bitmap as a PNG at maximum quality to the uploads folder, replacing any file of
     * that name. Returns the file Uri, or null if opening, compressing or closing throws.
     */
    private Uri getImageUriFromBitmap(Bitmap bitmap, String fileName) {
        String path = SDCardManager.getInstance().getExternalStoragePath();
        File cacheDir = new File(path + "/uploads");
        cacheDir.mkdirs();

        File file = new File(cacheDir, fileName);

        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses the string form of getMetadata(Metadata): it URI-decodes the column text, then
     * parses it as JSON.
     */
    private AnimItem.Metadata getMetadata(String dbMetadata) {
        Gson gson = new Gson();
        return gson.fromJson(Uri.decode(dbMetadata), AnimItem.Metadata.class);
    }

    /**
     * Deletes both files first and then the row whose col_image equals the item's content Uri
     * string. A failed file delete is only logged. Returns true when the row delete runs without
     * throwing, even if no row matched, and false when the content Uri is empty.
     */
    public boolean delete(AnimItem animItem) {
        SQLiteDatabase db = getDB();
        String imagePath = animItem.getContentUrl();
        String subImagePath = animItem.getSubContentUrl();

        try {
            if(!TextUtils.isEmpty(imagePath))
                delete(Uri.parse(imagePath));

            if(!TextUtils.isEmpty(subImagePath))
                delete(Uri.parse(subImagePath));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if (!TextUtils.isEmpty(imagePath)) {
            db.beginTransaction();
            try {
                db.delete("uploads", "col_image=?", new String[]{imagePath});
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Copies an existing post to a new draft with the next free id. If the largest col_id is 4,
     * the copies are content5.png and subcontent5.png, and both col_id and col_post_id become 5.
     * An empty table gives id 0. Returns null if either copy fails; an insert error is only
     * logged, and the item is still returned.
     */
    public AnimItem duplicate(AnimItem result) {
        int id = 0;
        String imagePath = Uri.parse(result.getContentUrl()).getLastPathSegment();
        String subImagePath = Uri.parse(result.getSubContentUrl()).getLastPathSegment();

        SQLiteDatabase db = getDB();
        Cursor c = null;
        AnimItem newAnimItem = new AnimItem();
        try {
            String sql = "SELECT * FROM uploads ORDER BY col_id DESC LIMIT 1";
            c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {    //just add 1 to last id and create new names accodingly
                int idIndex = c.getColumnIndex("col_id");
                id = c.getInt(idIndex);
                id++;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // The source files are found by the names in the item's file Uris, whether or not the
        // file number equals the post id.
        Uri uri = copy("content"+id+".png", imagePath);
        Uri subUri = copy("subcontent"+id+".png", subImagePath);
        if (uri != null && subUri != null) {
            ContentValues cv = new ContentValues();
            cv.put("col_id", id);
            cv.put("col_metadata", getMetadata(result.getMetadata()));
            cv.put("col_image", uri.toString());
            cv.put("col_mask_image", subUri.toString());
            cv.put("col_timestamp", System.currentTimeMillis());
            cv.put("col_module", 0);
            cv.put("col_post_type", WobbleHelper.UploadType.draft.ordinal());
            cv.put("col_post_id", id);

            newAnimItem.setPostId(String.valueOf(id));
            newAnimItem.setMetadata(result.getMetadata());
            newAnimItem.setFeature("Wobble");
            newAnimItem.setUpdatedDate(System.currentTimeMillis());
            newAnimItem.setContentUrl(uri.toString());
            newAnimItem.setSubContentUrl(subUri.toString());

            db.beginTransaction();
            try {
                db.insert("uploads", null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return newAnimItem;
        }

        return null;
    }

    /**
     * Builds items for every row of the given post type, newest timestamp first. The col_module
     * text becomes the item's feature, and the metadata column is decoded back into an object. If
     * a query or read throws, the items built so far are returned.
     */
    public ArrayList<AnimItem> getAllPosts(int uploadType) {
        SQLiteDatabase db = getDB();
        ArrayList<AnimItem> postList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM uploads WHERE col_post_type = " + uploadType + " ORDER BY col_timestamp DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AnimItem animItem = new AnimItem();
                    animItem.setPostId(cursor.getString(cursor.getColumnIndex("col_post_id")));
                    animItem.setFeature(cursor.getString(cursor.getColumnIndex("col_module")));
                    animItem.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("col_timestamp")));
                    animItem.setContentUrl(cursor.getString(cursor.getColumnIndex("col_image")));
                    animItem.setSubContentUrl(cursor.getString(cursor.getColumnIndex("col_mask_image")));
                    animItem.setMetadata(getMetadata(cursor.getString(cursor.getColumnIndex("col_metadata"))));
                    postList.add(animItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return postList;
    }

    /**
     * When a row already has this postId, that row is reused: its col_id names the files, so the
     * old PNGs are overwritten and the row is updated. Otherwise the id is the largest col_id plus
     * one (0 for an empty table), and a new row is inserted. In that case col_post_id is the given
     * postId when present, or else the new id. fileId is not read here.
     */
    public AnimItem insert(Bitmap image, Bitmap maskImage, AnimItem.Metadata metadata, int uploadType, String title, String postId, String fileId) {
        SQLiteDatabase db = getDB();
        boolean isNew = true;

        AnimItem result = new AnimItem();
        Cursor c = null;
        int id = 0;
        try {
            if (!TextUtils.isEmpty(postId)) {
                c = db.rawQuery("SELECT * FROM uploads WHERE col_post_id = ?", new String[]{postId});
                if (c != null && c.moveToFirst()) {   //So its update existing draft
                    int idIndex = c.getColumnIndex("col_id");
                    id = c.getInt(idIndex);
                    isNew = false;
                }
            }

            // A cursor left from the postId lookup, which matched no row, is closed before the
            // cursor is reused.
            if (isNew) {    //just add 1 to last id and create new names accodingly
                if (c != null) {
                    c.close();
                }
                String sql = "SELECT * FROM uploads ORDER BY col_id DESC LIMIT 1";
                c = db.rawQuery(sql, null);
                if (c != null && c.moveToFirst()) {
                    int idIndex = c.getColumnIndex("col_id");
                    id = c.getInt(idIndex);
                    id++;
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        Uri uri = getImageUriFromBitmap(image, "content"+id+".png");
        Uri subUri = getImageUriFromBitmap(maskImage, "subcontent"+id+".png");
        if (uri != null && subUri != null) {
            ContentValues cv = new ContentValues();
            cv.put("col_id", id);
            // Fills in an empty metadata name before encoding, so the returned item below carries
            // that same name.
            cv.put("col_metadata", getMetadata(metadata));
            cv.put("col_image", uri.toString());
            cv.put("col_mask_image", subUri.toString());
            cv.put("col_timestamp", System.currentTimeMillis());
            cv.put("col_module", title);
            cv.put("col_post_type", uploadType);
            if (!TextUtils.isEmpty(postId)) {
                cv.put("col_post_id", postId);
                result.setPostId(postId);
            } else {
                cv.put("col_post_id", id);
                result.setPostId(String.valueOf(id));
            }

            result.setMetadata(metadata);
            result.setFeature(title);
            result.setUpdatedDate(System.currentTimeMillis());
            result.setContentUrl(uri.toString());
            result.setSubContentUrl(subUri.toString());

            db.beginTransaction();
            try {
                if (!isNew)
                    db.update("uploads", cv, "col_post_id=?", new String[]{postId});
                else
                    db.insert("uploads", null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                db.endTransaction();
            }
            return result;
        }

        return null;
    }

    /**
     * Sets the new name on the passed metadata object and writes the re-encoded metadata to the
     * row with this postId. It returns that same object. If no row has the postId, the update
     * changes nothing.
     */
    public AnimItem.Metadata rename(AnimItem.Metadata metadata, String name, String postId) {
        SQLiteDatabase db = getDB();
        Cursor c = null;

        int id = 0;
        try {
            if (!TextUtils.isEmpty(postId)) {
                c = db.rawQuery("SELECT * FROM uploads WHERE col_post_id = ?", new String[]{postId});
                if (c != null && c.moveToFirst()) {   //So its update existing draft
                    int idIndex = c.getColumnIndex("col_id");
                    id = c.getInt(idIndex);
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        metadata.name = name;

        ContentValues cv = new ContentValues();
        cv.put("col_id", id);
        cv.put("col_metadata", getMetadata(metadata));
        cv.put("col_post_id", postId);

        db.beginTransaction();
        try {
            db.update("uploads", cv, "col_post_id=?", new String[]{postId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return metadata;
    }

    /**
     * Uses the current local time, formatted like "05 Mar 24 14:30", as the name when none is set.
     * This changes the caller's object.
     */
    private String getMetadata(AnimItem.Metadata metaData) {
        if(TextUtils.isEmpty(metaData.name))
            metaData.name = DateFormat.format("dd MMM yy HH:mm", new Date(System.currentTimeMillis())).toString();
        return getMetadata(metaData, metaData.name);
    }

    /**
     * Overwrites the name, serializes to JSON and URI-encodes it for storage in col_metadata.
     */
    private String getMetadata(AnimItem.Metadata metaData, String name) {
        metaData.name = name;
        Gson gson = new Gson();
        return Uri.encode(gson.toJson(metaData));
    }

    /**
     * Only the Uri's path is used, which matches the file Uris built by Uri.fromFile in this
     * class. A missing file is ignored.
     */
    public void delete(Uri uri) {
        File file = new File(uri.getPath());
        if(file.exists())
            file.delete();
    }
}
