/*
 * Holds the data for one media entry; findPhoto fills the ID, path, addTime, display name and
 * bucket fields from a media store row.
 */
package com.peldanex.gallary;

import android.net.Uri;

import java.util.Comparator;

public class AlbumMediaItem {

    // Sorts the newest items first
    public static class ComparatorRecent implements Comparator<AlbumMediaItem> {

        @Override
        public int compare(AlbumMediaItem lhs, AlbumMediaItem rhs) {
            // Example: lhs.addTime 100 and rhs.addTime 200 return 1, which places lhs after rhs.
            if (rhs.addTime == lhs.addTime) {
                return 0;
            } else {
                return rhs.addTime > lhs.addTime ? 1 : -1;
            }
        }
    }

    public long id = -1;
    public String displayName;
    public String path;
    public long addTime;

    public int mediaType;
    public int index;
    public Uri uri;
    public String bucketID;
    public String bucketDisplayName;

    public int mDurationStatus = 1;

    public long duration;
}
