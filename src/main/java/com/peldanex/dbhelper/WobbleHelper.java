/*
 * Provides a lazily created single entry point over WobbleDBHelper. delete, duplicate and insert
 * run the database and file work on a new background thread, then post the listener callback to
 * the main looper. getAllPosts and rename run on the caller's thread. insertDummyDrafts seeds demo
 * drafts from raw resources once, using two boolean preferences to track what has already been
 * inserted.
 */
package com.peldanex.dbhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.AnimItem;
import com.peldanex.models.PostList;
import com.peldanex.util.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WobbleHelper {
    /**
     * The ordinals are stored in col_post_type (saved 0, uploaded 1, draft 2), so reordering these
     * values would change the meaning of existing rows.
     */
    public enum UploadType {
        saved, uploaded, draft
    }

    public enum Module {
        WOBBLE
    }

    private static WobbleHelper instance;
    private WobbleDBHelper dbHelper;

    private WobbleHelper() {
        dbHelper = new WobbleDBHelper(BaseApplication.getInstance());
    }

    /**
     * The first call creates the instance and its database helper from the application context.
     * Later calls return that same object.
     */
    public static WobbleHelper getInstance() {
        if (instance == null) {
            instance = new WobbleHelper();
        }
        return instance;
    }

    /**
     * The listener is called on the main thread after the delete finishes, whether or not the
     * delete succeeded.
     */
    public void delete(final AnimItem  animItem, final Interfaces.iProcessingCompleteListener processingCompleteListener) {
        new Thread() {
            @Override
            public void run() {
                dbHelper.delete(animItem);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (processingCompleteListener != null) {
                            processingCompleteListener.onProcessingCompleted();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The listener gets the new draft, or null if copying the files failed.
     */
    public void duplicate(final AnimItem  animItemOld, final Interfaces.IDraftOperationListener processingCompleteListener) {
        new Thread() {
            @Override
            public void run() {
                final AnimItem animItem = dbHelper.duplicate(animItemOld);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (processingCompleteListener != null) {
                            processingCompleteListener.onProcessingCompleted(animItem);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Runs the query on the calling thread.
     */
    public ArrayList<AnimItem> getAllPosts(UploadType uploadType) {
        return dbHelper.getAllPosts(uploadType.ordinal());
    }

    /**
     * The module's enum name is stored as the row's col_module text and the item's feature. The
     * listener gets null if writing a file or the database failed.
     */
    public void insert(final Bitmap bitmap, final Bitmap maskBitmap, final AnimItem.Metadata metadata, final UploadType uploadType, final Module module, final String postId, final String compId, final Interfaces.IDraftOperationListener processingCompleteListener) {
        new Thread() {
            @Override
            public void run() {
                final AnimItem animItem = dbHelper.insert(bitmap, maskBitmap, metadata, uploadType.ordinal(), module.name(), postId, compId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (processingCompleteListener != null) {
                            processingCompleteListener.onProcessingCompleted(animItem);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * On the first run, reads the draft config JSON and builds four drafts from its first four
     * metadata entries. Each draft gets its raw image, mask and localized name. Both preferences
     * are written only after every step succeeds, so an exception makes the next call try again.
     * If only the geometry flag is unset, the third config entry is inserted again, keeping the
     * name it has in the config.
     */
    public void insertDummyDrafts() {
        if (!DeviceResourceManager.getBooleanPreference(WobbleApplication.getInstance(), "PREFF_DUMMY_DRAFT", false)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Gson gson = new Gson();
                        String text;
                        try (InputStream config = WobbleApplication.getInstance().getResources().openRawResource(R.raw.draft_config)) {
                            text = Utils.inputStreamToString(config);
                        }
                        PostList postList = gson.fromJson(text, PostList.class);

                        Context context = WobbleApplication.getInstance();

                        AnimItem.Metadata metadata;
                        Bitmap image, maskImage;
                        metadata = postList.getArrayList().get(0).getMetadata();
                        image = decodeRawBitmap(R.raw.draft_image_1);
                        maskImage = decodeRawBitmap(R.raw.draft_mask_1);
                        metadata.name = context.getResources().getString(R.string.demo_project1);

                        AnimItem.Metadata metadata1;
                        Bitmap image1, maskImage1;
                        metadata1 = postList.getArrayList().get(1).getMetadata();
                        image1 = decodeRawBitmap(R.raw.draft_image_2);
                        maskImage1 = decodeRawBitmap(R.raw.draft_mask_2);
                        metadata1.name = context.getResources().getString(R.string.demo_project2);

                        AnimItem.Metadata metadata2;
                        Bitmap image2, maskImage2;
                        metadata2 = postList.getArrayList().get(2).getMetadata();
                        image2 = decodeRawBitmap(R.raw.draft_image_3);
                        maskImage2 = decodeRawBitmap(R.raw.draft_mask_3);
                        metadata2.name = context.getResources().getString(R.string.demo_project3);

                        AnimItem.Metadata metadata3;
                        Bitmap image3, maskImage3;
                        metadata3 = postList.getArrayList().get(3).getMetadata();
                        image3 = decodeRawBitmap(R.raw.draft_image_4);
                        maskImage3 = decodeRawBitmap(R.raw.draft_mask_4);
                        metadata3.name = context.getResources().getString(R.string.demo_project4);

                        // Inserted in reverse, so project 1 gets the highest id and the latest
                        // timestamp and comes first in getAllPosts' newest-first order, unless the
                        // timestamps tie.
                        dbHelper.insert(image3, maskImage3, metadata3, UploadType.draft.ordinal(), Module.WOBBLE.name(), null, null);
                        dbHelper.insert(image2, maskImage2, metadata2, UploadType.draft.ordinal(), Module.WOBBLE.name(), null, null);
                        dbHelper.insert(image1, maskImage1, metadata1, UploadType.draft.ordinal(), Module.WOBBLE.name(), null, null);
                        dbHelper.insert(image, maskImage, metadata, UploadType.draft.ordinal(), Module.WOBBLE.name(), null, null);

                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_DUMMY_DRAFT", true);
                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_DUMMY_DRAFT_GEOMETRY", true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        else {
            if(!DeviceResourceManager.getBooleanPreference(WobbleApplication.getInstance(), "PREFF_DUMMY_DRAFT_GEOMETRY", false)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            String text;
                            try (InputStream config = WobbleApplication.getInstance().getResources().openRawResource(R.raw.draft_config)) {
                                text = Utils.inputStreamToString(config);
                            }
                            PostList postList = gson.fromJson(text, PostList.class);

                            AnimItem.Metadata metadata;
                            Bitmap image, maskImage;
                            metadata = postList.getArrayList().get(2).getMetadata();
                            image = decodeRawBitmap(R.raw.draft_image_3);
                            maskImage = decodeRawBitmap(R.raw.draft_mask_3);

                            dbHelper.insert(image, maskImage, metadata, UploadType.draft.ordinal(), Module.WOBBLE.name(), null , null);
                            DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_DUMMY_DRAFT_GEOMETRY", true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Runs the update on the calling thread and returns the item's own metadata object, renamed in
     * place.
     */
    public AnimItem.Metadata rename(AnimItem animItem, String name) {
        return dbHelper.rename(animItem.getMetadata(), name, animItem.getPostId());
    }

    /**
     * The stream is closed even if decoding throws. An error on close is ignored, since the bitmap
     * has already been read.
     */
    private static Bitmap decodeRawBitmap(int resId) {
        InputStream is = WobbleApplication.getInstance().getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

}
