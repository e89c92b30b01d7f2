/*
 * Loads images from the device media store, groups them into buckets (albums) and serves bucket
 * lists and per-bucket item lists through one shared instance. reload clears every cache and
 * queries photos with an optional GIF filter through findPhoto. classifyContents then groups the
 * results by bucket ID, and constructAllInfo merges the photo and video buckets and puts a
 * synthetic "All" bucket at the front of each list. The getters return the live cached lists, so
 * their contents change on the next clear or reload. constructAllInfo needs collectPhotoInfo to
 * have run first and needs mDisplayNameForAllItem to be set already.
 */
package com.peldanex.gallary;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.peldanex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AlbumManager {

    // Media type
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    // Filter type
    public static final int FILTER_ALL = 0;
    public static final int FILTER_PHOTO_NO_GIF = 1;
    public static final int FILTER_PHOTO_GIF = 2;

    /**
     * Key of the synthetic bucket that holds every item of a type. It is added to the maps and
     * placed at index 0 of each bucket list after the real buckets are sorted.
     */
    public static final String ID_ALL = "All";

    // All the items
    private List<AlbumMediaItem> mAllItems = new ArrayList<>();

    // Photo items
    private List<AlbumMediaItem> mAllPhotoItems = new ArrayList<>();

    // Video items
    private List<AlbumMediaItem> mAllVideoItems = new ArrayList<>();

    // Buckets of all types
    private List<AlbumBucketInfo> mBucketListAll = new ArrayList<>();

    // Buckets of photos
    private List<AlbumBucketInfo> mBucketListPhoto = new ArrayList<>();

    // Buckets of videos
    private List<AlbumBucketInfo> mBucketListVideo = new ArrayList<>();

    // Items of all types, key is bucket ID
    private Map<String, List<AlbumMediaItem>> mMapBucket2AllItems = new Hashtable<>();

    // Photo items, key is bucket ID
    private Map<String, List<AlbumMediaItem>> mMapBucket2PhotoItems = new Hashtable<>();

    // Video items, key is bucket ID
    private Map<String, List<AlbumMediaItem>> mMapBucket2VideoItems = new Hashtable<>();

    // Map bucket ID to name
    private Map<String, String> mMapBucketID2Name = new Hashtable<>();

    // Map media ID to MediaItem
    private Map<Long, AlbumMediaItem> mMapID2Item = new Hashtable<>();


    private static final String[] PHOTO_QUERY_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
    };

    private static final String[] VIDEO_QUERY_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
    };

    /**
     * Created on the first call to instance(), after which every caller shares the same caches.
     */
    private static AlbumManager instance;
    private String mDisplayNameForAllItem;

    /**
     * getId is the lookup key into the per-type maps; the display name is used only for showing
     * and sorting.
     */
    public static class AlbumBucketInfo implements Serializable {

        private String mId, mDisplayName;

        public AlbumBucketInfo(String id, String displayName) {
            mId = id;
            mDisplayName = displayName;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public String getId() {
            return mId;
        }

        /**
         * Orders buckets by display name with the case-sensitive String.compareTo, so "Zoo" sorts
         * before "apple". findPhoto replaces a null bucket name with "unknown", so real buckets
         * have a name to compare.
         */
        public static class ComparatorName implements Comparator<AlbumBucketInfo> {

            @Override
            public int compare(AlbumBucketInfo lhs, AlbumBucketInfo rhs) {
                return lhs.mDisplayName.compareTo(rhs.mDisplayName);
            }
        }
    }

    /**
     * Returns the one cached manager, created on first use; its lists stay empty until reload
     * runs.
     */
    public static AlbumManager instance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    /**
     * Builds a fresh bucket on each call, with ID_ALL as its ID so getMediaList finds the merged
     * list. Its name is null until reload has read the string resource.
     */
    public AlbumBucketInfo albumForAll() {
        return new AlbumBucketInfo(ID_ALL, mDisplayNameForAllItem);
    }

    /**
     * Appends each item to its bucket's list, or creates the list the first time a bucket ID
     * appears. The name is recorded only at creation, so the first item seen names the bucket.
     * Null items and items without a bucket ID are skipped. Example: items in buckets A, B, A give
     * A→[1st, 3rd] and B→[2nd].
     */
    private void classifyContents(List<AlbumMediaItem> all, Map<String, List<AlbumMediaItem>> outMapID2List,
                                  Map<String, String> outBucketNames) {
        for (AlbumMediaItem item : all) {
            if (item != null && item.bucketID != null) {
                List<AlbumMediaItem> itemsInBucket;
                if (outMapID2List.containsKey(item.bucketID)) {
                    itemsInBucket = outMapID2List.get(item.bucketID);
                } else {
                    itemsInBucket = new ArrayList<AlbumMediaItem>();
                    outMapID2List.put(item.bucketID, itemsInBucket);
                    outBucketNames.put(item.bucketID, item.bucketDisplayName);
                }
                itemsInBucket.add(item);
            }
        }
    }

    /**
     * Empties the lists and maps in place, so bucket lists handed out earlier by getBucketList
     * become empty too.
     */
    public void clear() {
        mBucketListPhoto.clear();
        mBucketListVideo.clear();
        mBucketListAll.clear();

        mAllVideoItems.clear();
        mAllPhotoItems.clear();
        mAllItems.clear();

        mMapBucket2PhotoItems.clear();
        mMapBucket2VideoItems.clear();
        mMapBucket2AllItems.clear();
        mMapBucketID2Name.clear();
    }

    /**
     * Replaces mAllPhotoItems with a fresh query result, adds one bucket entry per distinct bucket
     * ID and sorts the entries by name.
     */
    private void collectPhotoInfo(Context context, String selection, String[] selectionArgs) {
        mAllPhotoItems = findPhoto(context, selection, selectionArgs);
        classifyContents(mAllPhotoItems, mMapBucket2PhotoItems, mMapBucketID2Name);
        for (String bucketID : mMapBucket2PhotoItems.keySet()) {
            mBucketListPhoto.add(new AlbumBucketInfo(bucketID, mMapBucketID2Name.get(bucketID)));
        }
        Collections.sort(mBucketListPhoto, new AlbumBucketInfo.ComparatorName());
    }

    private void constructAllInfo() {
        AlbumMediaItem.ComparatorRecent comparator = new AlbumMediaItem.ComparatorRecent();

        // Construct bucket list
        HashSet<String> allBucketIDs = new HashSet<>();
        allBucketIDs.addAll(mMapBucket2PhotoItems.keySet());
        allBucketIDs.addAll(mMapBucket2VideoItems.keySet());
        for (String bucketID : allBucketIDs) {
            mBucketListAll.add(new AlbumBucketInfo(bucketID, mMapBucketID2Name.get(bucketID)));
        }
        Collections.sort(mBucketListAll, new AlbumBucketInfo.ComparatorName());
        // Construct contents
        mAllItems.clear();
        mAllItems.addAll(mAllPhotoItems);
        mAllItems.addAll(mAllVideoItems);
        // Sorts newest first by addTime. Collections.sort is stable, so items with equal times
        // keep their photo-before-video order.
        Collections.sort(mAllItems, comparator);
        mMapBucket2AllItems.clear();
        for (String bucketID : allBucketIDs) {
            ArrayList<AlbumMediaItem> items = new ArrayList<AlbumMediaItem>();
            if (mMapBucket2PhotoItems.containsKey(bucketID)) {
                items.addAll(mMapBucket2PhotoItems.get(bucketID));
            }
            if (mMapBucket2VideoItems.containsKey(bucketID)) {
                items.addAll(mMapBucket2VideoItems.get(bucketID));
            }
            Collections.sort(items, comparator);
            mMapBucket2AllItems.put(bucketID, items);
        }

        // The "All" entries are inserted last, at index 0 and after the name sort, so they stay
        // first in every bucket list even when empty.
        mMapBucket2PhotoItems.put(ID_ALL, mAllPhotoItems);
        mBucketListPhoto.add(0, albumForAll());
        mMapBucket2VideoItems.put(ID_ALL, mAllVideoItems);
        mBucketListVideo.add(0, albumForAll());
        mMapBucket2AllItems.put(ID_ALL, mAllItems);
        mBucketListAll.add(0, albumForAll());
    }

    /**
     * Returns the live internal list for the type; an unknown type gets a new empty list, not
     * null.
     */
    public List<AlbumBucketInfo> getBucketList(int type) {
        if (type == TYPE_PHOTO) {
            return mBucketListPhoto;
        } else if (type == TYPE_VIDEO) {
            return mBucketListVideo;
        } else if (type == TYPE_ALL) {
            return mBucketListAll;
        } else {
            return new ArrayList<AlbumBucketInfo>();
        }
    }

    /**
     * Missing IDs and unknown types yield a new empty list, so callers can call size() without a
     * null check. A found list is shared cache state, not a copy.
     */
    public List<AlbumMediaItem> getMediaList(AlbumBucketInfo album, int type) {
        if (type == AlbumManager.TYPE_ALL) {
            if (mMapBucket2AllItems.containsKey(album.getId())) {
                return mMapBucket2AllItems.get(album.getId());
            }
        } else if (type == AlbumManager.TYPE_PHOTO) {
            if (mMapBucket2PhotoItems.containsKey(album.getId())) {
                return mMapBucket2PhotoItems.get(album.getId());
            }
        } else if (type == AlbumManager.TYPE_VIDEO) {
            if (mMapBucket2VideoItems.containsKey(album.getId())) {
                return mMapBucket2VideoItems.get(album.getId());
            }
        }
        return new ArrayList<>();
    }

    /**
     * FILTER_PHOTO_GIF keeps only rows whose MIME_TYPE equals the platform's MIME type for "gif",
     * and FILTER_PHOTO_NO_GIF keeps all other rows. FILTER_ALL and any unknown value pass a null
     * selection, which matches every image.
     */
    public void reload(Context context, int type, int filter) {
        clear();
        String selection = null;
        String[] selectionArgs = null;
        switch (filter) {
            case FILTER_ALL:
                break;
            case FILTER_PHOTO_GIF:
                selection = MediaStore.Images.Media.MIME_TYPE + " = ?";
                selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
                break;
            case FILTER_PHOTO_NO_GIF:
                selection = MediaStore.Images.Media.MIME_TYPE + " != ?";
                selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
                break;
            default:
                break;
        }

        // Must be set before constructAllInfo, because albumForAll reads it for each "All" bucket.
        mDisplayNameForAllItem = context.getResources().getString(R.string.sticker_tag_all);
        mMapBucketID2Name.put(ID_ALL, mDisplayNameForAllItem);
        collectPhotoInfo(context, selection, selectionArgs);

        constructAllInfo();
    }

    /**
     * Queries external images newest first by DATE_ADDED, looks up the column indexes once and
     * builds one item per row. A null cursor or zero rows gives an empty list. A missing bucket
     * name becomes "unknown", but a missing bucket ID stays null, and classifyContents later drops
     * such items.
     */
    public static ArrayList<AlbumMediaItem> findPhoto(Context context, String selection,
                                                      String[] selectionArgs) {
        ArrayList<AlbumMediaItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PHOTO_QUERY_PROJECTION,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndexID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int columnIndexPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int columnIndexDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int columnIndexDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int columnIndexBucketID = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int columnIndexBucketName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                do {
                    AlbumMediaItem item = new AlbumMediaItem();
                    item.id = cursor.getLong(columnIndexID);
                    item.path = cursor.getString(columnIndexPath);
                    item.addTime = cursor.getLong(columnIndexDate);
                    item.displayName = cursor.getString(columnIndexDisplayName);
                    item.bucketDisplayName = cursor.getString(columnIndexBucketName);

                    if (item.bucketDisplayName == null) {
                        item.bucketDisplayName = "unknown";
                    }
                    item.bucketID = cursor.getString(columnIndexBucketID);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }


        return items;
    }

    /**
     * Runs findPhoto with an _ID selection and returns the first match, or null when no row has
     * that ID.
     */
    public static AlbumMediaItem findPhotoByID(Context context, long id) {
        ArrayList<AlbumMediaItem> photos = findPhoto(context, MediaStore.Images.Media._ID + " = ?",
                new String[]{String.valueOf(id)});
        AlbumMediaItem item = null;
        if (photos.size() > 0) {
            item = photos.get(0);
        }
        return item;
    }


    /**
     * The lists are kept newest first, so this returns the bucket's most recent item, or null when
     * the list is empty.
     */
    public AlbumMediaItem getFirstMediaItem(AlbumBucketInfo album, int type) {
        List<AlbumMediaItem> mediaList = getMediaList(album, type);
        if (mediaList != null && mediaList.size() != 0) {
            return mediaList.get(0);
        } else {
            return null;
        }
    }
}
