/*
 * Resolves and hands out file locations in the app's external storage for images grouped by type,
 * overlays, APNG sets, videos and temporary files, and deletes them again. The first getInstance
 * call computes the base paths once into static fields, and every other method reads those fields.
 * The create and getFile methods URL-encode the name, make the parent folder if it is missing and
 * return a File without creating the file. The lookup methods return a path string only when the
 * file already exists, and null otherwise.
 */
package com.peldanex.managers;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.UrlTypes;
import com.peldanex.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;

public class SDCardManager {

    /**
     * Lazily created single instance; creating it is also what fills the static path fields.
     */
    private static SDCardManager mSdCardManager;

    /**
     * Image root has no trailing slash, unlike the overlay, APNG, video and temp roots, so callers
     * add "/" before a type folder.
     */
    private static String EXTERNAL_STORAGE_PATH;

    private static String EXTERNAL_STORAGE_PATH_OVERLAY;

    private static String EXTERNAL_STORAGE_PATH_VIDEO;

    private static String EXTERNAL_STORAGE_PATH_TEMP;

    private static String EXTERNAL_STORAGE_PATH_APNG;

    private static final String TAG = "SdCardManager";

    private static String mDirectoryName = "/images";

    private static String mOverlayDirectoryName = "/.overlays";

    private static String mVideoDirectoryName = "/.videos";

    private static String mTempVideoDirectoryName = "/.tmp";

    private static String mApngDirectoryName = "/.apng";

    private SDCardManager() {

    }

    /**
     * Resolves all five roots on the first call only; later calls return the same object.
     */
    public static SDCardManager getInstance() {

        if (mSdCardManager == null) {

            mSdCardManager = new SDCardManager();

            // Index 0 is the primary external volume; when it is null, the image, overlay and APNG
            // roots stay null.
            File mediaStorageDir = ContextCompat.getExternalFilesDirs(BaseApplication.getInstance(), null)[0];

            if (mediaStorageDir != null) {

                EXTERNAL_STORAGE_PATH_OVERLAY = mediaStorageDir.getAbsolutePath() + mOverlayDirectoryName + "/";

                EXTERNAL_STORAGE_PATH = mediaStorageDir.getAbsolutePath() + mDirectoryName;

                EXTERNAL_STORAGE_PATH_APNG = mediaStorageDir.getAbsolutePath() + mApngDirectoryName + "/";
            }

            // Videos and temp files prefer the external cache dir, falling back to the files dir
            File cacheDir = ContextCompat.getExternalCacheDirs(BaseApplication.getInstance())[0];

            if (cacheDir != null) {
                mediaStorageDir = cacheDir;
            }

            // If both the cache dir and the files dir are null, the video and temp roots stay
            // null.
            if (mediaStorageDir != null) {

                EXTERNAL_STORAGE_PATH_VIDEO = mediaStorageDir.getAbsolutePath() + mVideoDirectoryName + "/";

                EXTERNAL_STORAGE_PATH_TEMP = mediaStorageDir.getAbsolutePath() + mTempVideoDirectoryName + "/";
            }
        }

        return mSdCardManager;
    }

    public String getExternalStoragePath() {
        return EXTERNAL_STORAGE_PATH;
    }

    /**
     * Gives a File inside the type's folder under the image root, for example "a b.png" becomes
     * <root>/images/<type>/a+b.png; only the folders are created.
     */
    public File getFile(UrlTypes.TYPE type, String fileName) {

        // Encoding turns slashes into %2F and spaces into +, so the name does not add subfolders.
        fileName = URLEncoder.encode(fileName);

        File mediaStorageDir = new File(SDCardManager.getInstance().getExternalStoragePath() + "/" + type.toString());

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        return new File(mediaStorageDir, fileName);
    }

    /**
     * Each APNG set gets its own folder; with isTmp the encoded name gains ".tmp", so "f 1.png"
     * becomes f+1.png.tmp next to the final name.
     */
    public File createApngFile(String apngFileName, String fileName, boolean isTmp) {

        fileName = URLEncoder.encode(fileName);

        File mediaStorageDir = new File(EXTERNAL_STORAGE_PATH_APNG + apngFileName);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        if (isTmp) {
            fileName = fileName + ".tmp";
        }

        return new File(mediaStorageDir, fileName);
    }

    /**
     * Same scheme under the overlay root; the overlay name itself is not encoded, so a "/" in it
     * still nests folders.
     */
    public File createOverlayFile(String overlayName, String fileName, boolean isTmp) {

        fileName = URLEncoder.encode(fileName);

        File mediaStorageDir = new File(EXTERNAL_STORAGE_PATH_OVERLAY + overlayName);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        if (isTmp) {
            fileName = fileName + ".tmp";
        }

        return new File(mediaStorageDir, fileName);
    }

    /**
     * Videos sit directly in the video root, which is under the external cache dir when one
     * exists.
     */
    public File createVideoFile(String fileName) {

        fileName = URLEncoder.encode(fileName);

        File mediaStorageDir = new File(EXTERNAL_STORAGE_PATH_VIDEO);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        return new File(mediaStorageDir, fileName);
    }


    /**
     * Uses mkdir, which creates only the last folder, so it needs the image root to exist; the
     * path is returned either way.
     */
    public String getPath(UrlTypes.TYPE type) {

        String path = SDCardManager.getInstance().getExternalStoragePath() + "/" + type.toString();

        File file = new File(path);

        if (!file.exists()) {
            file.mkdir();
        }

        return path;
    }

    /**
     * Returns a path only if the overlay folder and the encoded file both exist, otherwise null.
     */
    public String getOverlayFilePath(String overlayName, String fileName) {

        fileName = URLEncoder.encode(fileName);

        File mediaStorageDir = new File(EXTERNAL_STORAGE_PATH_OVERLAY + overlayName + "/");

        if (mediaStorageDir.exists()) {

            File file = new File(mediaStorageDir, fileName);

            if (file.exists()) {

                return EXTERNAL_STORAGE_PATH_OVERLAY + overlayName + "/" + fileName;
            }
        }

        return null;
    }

    /**
     * Same existence check as getOverlayFilePath, applied under the APNG root.
     */
    public String getApngFilePath(String apngName, String fileName) {

        fileName = URLEncoder.encode(fileName);

        File mediaStorageDir = new File(EXTERNAL_STORAGE_PATH_APNG + apngName + "/");

        if (mediaStorageDir.exists()) {

            File file = new File(mediaStorageDir, fileName);

            if (file.exists()) {

                return EXTERNAL_STORAGE_PATH_APNG + apngName + "/" + fileName;
            }
        }

        return null;
    }

    public String getVideoFilePath(String fileName) {

        fileName = URLEncoder.encode(fileName);

        // isEmpty is true for null, so an unresolved video root returns null without probing the
        // file system.
        if (!TextUtils.isEmpty(EXTERNAL_STORAGE_PATH_VIDEO)) {

            File mediaStorageDir = new File(EXTERNAL_STORAGE_PATH_VIDEO);

            File file = new File(mediaStorageDir, fileName);

            if (file.exists()) {

                // The video root ends with "/", so plain concatenation forms the path.
                return EXTERNAL_STORAGE_PATH_VIDEO + fileName;
            }
        }

        return null;
    }

    /**
     * Removes one file or an empty folder; File.delete leaves a non-empty folder in place.
     */
    public void delete(String path) {

        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes the overlay root itself too; later create calls rebuild folders with mkdirs.
     */
    public void deleteOverlays() {

        File file = new File(EXTERNAL_STORAGE_PATH_OVERLAY);

        if (file.exists()) {
            deleteRecursive(file);
        }
    }

    /**
     * Children are deleted before their parent because File.delete only removes empty folders.
     */
    void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            for (File child : fileOrDirectory.listFiles()) {

                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    public String getDestinationPath() {
        return EXTERNAL_STORAGE_PATH_TEMP;
    }

    /**
     * Any exception from the recursive delete is caught and dropped, so callers never see it.
     */
    public void deleteTemp() {

        try {

            File file = new File(EXTERNAL_STORAGE_PATH_TEMP);

            if (file.exists()) {
                deleteRecursive(file);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Removes one overlay's folder and its contents, leaving other overlays.
     */
    public void deletedDownload(String overlayName) {

        File file = new File(EXTERNAL_STORAGE_PATH_OVERLAY + overlayName + "/");

        if (file.exists()) {
            deleteRecursive(file);
        }
    }
}
