/*
 * Process-wide singleton that lists image files from shared storage and holds one URI as the
 * current photo. getAlbumThumbnails asks the media store for JPEG and PNG entries, newest first by
 * date taken, and turns each stored file path into a file-scheme URI. The current photo path is
 * simply stored and returned; it is null until set.
 */
package com.peldanex.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryManager {

    private static GalleryManager galleryManager;
    private Uri mCurrentPhotoPath;

    private GalleryManager() {

    }

    public static GalleryManager getInstance() {
        if (galleryManager == null) {
            galleryManager = new GalleryManager();
        }
        return galleryManager;
    }

    /**
     * Returns an empty list when the query yields no cursor or no rows. Entries with an empty
     * path, or whose built URI has no path, are skipped.
     */
    public List<Uri> getAlbumThumbnails(Context context) {
        List<Uri> result = new ArrayList<>();

        String[] projection;
        String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Uri images;
        String[] mimeTypes = {"image/jpeg", "image/png"};

        images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        String selection = MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?";

        Cursor cursor = context.getContentResolver().query(images, projection, selection, mimeTypes, orderBy);

        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(path)) {
                        // Prefixing "file:" to the encoded stored file path turns it into a file-scheme URI.
                        Uri uri = Uri.parse("file:" + Uri.encode(path, "/"));
                        if (!TextUtils.isEmpty(uri.getPath())) {
                            result.add(uri);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    public Uri getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public void setCurrentPhotoPath(Uri path) {
        mCurrentPhotoPath = path;
    }
}
