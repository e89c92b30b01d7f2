/*
 * Maps a response whose "hits" array holds Video entries; each entry has a picture_id and a
 * "videos" object with four Tag renditions. Video builds its thumbnail address from picture_id at
 * a fixed 295x166 size. Its size getters read through the nested VideoTag. Tag exposes only the
 * url; width, height and size are mapped but have no accessor.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Videos extends BusinessObject{

    @SerializedName("hits")
    private ArrayList<Video> mVideos;

    @Override
    public ArrayList<Video> getArrlistItem() {
        return mVideos;
    }
    
    public static class Video extends BusinessObject {
        @SerializedName("picture_id")
        private String picture_id;

        @SerializedName("videos")
        private VideoTag videoTags;

        @Override
        public String getThumbUrl() {
            // A missing picture_id puts the text "null" into the address, because string
            // concatenation prints a null reference that way.
            return "https://i.vimeocdn.com/video/" + picture_id + "_" + "295x166" + ".jpg";
        }

        public String getPictureId() {
            return picture_id;
        }

        /**
         * Callers need the "videos" object present, since videoTags is dereferenced directly; each
         * of the four getters can still return null when its size key is absent.
         */
        public Tag getLarge() {
            return videoTags.large;
        }

        public Tag getMedium() {
            return videoTags.medium;
        }

        public Tag getSmall() {
            return videoTags.small;
        }

        public Tag getTiny() {
            return videoTags.tiny;
        }
    }

    public static class VideoTag implements Serializable {
        @SerializedName("tiny")
        private Tag tiny;

        @SerializedName("small")
        private Tag small;

        @SerializedName("medium")
        private Tag medium;

        @SerializedName("large")
        private Tag large;
    }
    
    public static class Tag implements Serializable {
        @SerializedName("url")
        private String url;

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("size")
        private int size;

        public String getUrl() {
            return url;
        }
    }
}
