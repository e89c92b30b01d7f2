/*
 * Models an image search result: a "hits" array of Category entries, each exposing a thumbnail
 * URL, a full image URL and a preview size.
 */
package com.peldanex.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categories extends BusinessObject {

    /**
     * Null when the JSON has no "hits" key, and getArrlistItem then returns null as well.
     */
    @SerializedName("hits")
    private ArrayList<Category> mCategories;

    @Override
    public ArrayList<Category> getArrlistItem() {
        return mCategories;
    }

    public static class Category extends BusinessObject {
        @SerializedName("webformatURL")
        private String webformatURL;

        @SerializedName("largeImageURL")
        private String largeImageURL;

        @SerializedName("previewWidth")
        private int previewWidth;

        @SerializedName("previewHeight")
        private int previewHeight;

        @SerializedName("fullHDURL")
        private String fullHDURL;

        public String getImgUrl() {
            // Prefers fullHDURL and falls back to largeImageURL when full HD is null or empty.
            if(!TextUtils.isEmpty(fullHDURL)){
                return fullHDURL;
            } else {
                return largeImageURL;
            }
        }

        public int getPreviewHeight() {
            // Clamps a non-positive preview height to 1; an absent key (0) and -5 both give 1, so
            // the value returned is always at least 1.
            return previewHeight>0 ? previewHeight: 1;
        }

        public int getPreviewWidth() {
            // Applies the same clamp to width, so the result is at least 1.
            return previewWidth>0 ? previewWidth : 1;
        }

        @Override
        public String getThumbUrl() {
            return webformatURL;
        }
    }
}
