package com.peldanex.models;

import com.google.gson.r.c_2;

import java.io.Serializable;
import java.util.ArrayList;

public class Videos extends BusinessObject{

    @c_2("hits")
    private ArrayList<Video> mVideos;

    @Override
    public ArrayList<Video> getArrlistItem() {
        return mVideos;
    }
    
    public static class Video extends BusinessObject {
        @c_2("picture_id")
        private String picture_id;

        @c_2("videos")
        private VideoTag videoTags;

        /**
         * Thumbnail at a fixed 295x166 size built from picture_id. Example: picture_id "123" gives
         * a path ending in "123_295x166.jpg"; a null id gives "null_295x166.jpg".
         */
        @Override
        public String getThumbUrl() {
            return "https://i.vimeocdn.com/video/" + picture_id + "_" + "295x166" + ".jpg";
        }

        public String getPictureId() {
            return picture_id;
        }

        /**
         * Each size getter reads videoTags directly and returns null when that size is missing.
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

    /**
     * Holds up to four renditions of one video, keyed tiny, small, medium and large.
     */
    public static class VideoTag implements Serializable {
        @c_2("tiny")
        private Tag tiny;

        @c_2("small")
        private Tag small;

        @c_2("medium")
        private Tag medium;

        @c_2("large")
        private Tag large;
    }
    
    public static class Tag implements Serializable {
        @c_2("url")
        private String url;

        @c_2("width")
        private int width;

        @c_2("height")
        private int height;

        @c_2("size")
        private int size;

        public String getUrl() {
            return url;
        }
    }
}
