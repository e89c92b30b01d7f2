/*
 * Models a profile-and-posts response whose fields all sit inside the "body" object. Getters guard
 * against a missing body: counts come back as 0, text fields as an empty string and the post list
 * as null. Among the setters, only setArrayListItem creates a Body when none exists. The count
 * setters do nothing until a body has been deserialized or created that way.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PostList extends Base {
    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private Body body;

    @Override
    public ArrayList<AnimItem> getArrayList() {
        if (body != null) {
            return body.arrayList;
        }
        return null;
    }

    /**
     * The raw server int is passed through; 0 comes back both for a missing body and for an absent
     * key.
     */
    public int getFollowStatus() {
        if (body != null)
            return body.followStatus;
        else
            return 0;
    }

    public int getFollowerCount() {
        if (body != null)
            return body.followerCount;
        else
            return 0;
    }

    public int getFollowingCount() {
        if (body != null)
            return body.followingCount;
        else
            return 0;
    }

    public String getName() {
        if (body != null)
            return body.name;
        else
            return "";
    }

    public int getPostCount() {
        if (body != null)
            return body.postCount;
        else
            return 0;
    }

    public String getProfilePicUrl() {
        if (body != null)
            return body.profilePicUrl;
        else
            return "";
    }

    public String getSystemRefKey() {
        if (body != null)
            return body.systemRefKey;
        else
            return "";
    }

    public String getUserName() {
        if (body != null)
            return body.username;
        else
            return "";
    }

    public void setArrayListItem(ArrayList<AnimItem> arrayList) {
        // Creating the body here lets posts be attached to an object that was never deserialized;
        // the other Body fields keep their defaults of 0 or null.
        if (body == null)
            body = new Body();
        body.arrayList = arrayList;
    }

    /**
     * Silently does nothing when body is null, unlike setArrayListItem; the same holds for the
     * other two count setters.
     */
    public void setFollowersCount(int count) {
        if (body != null)
            body.followerCount = count;
    }

    public void setFollowingCount(int count) {
        if (body != null)
            body.followingCount = count;
    }

    public void setPostCount(int count) {
        if (body != null)
            body.postCount = count;
    }

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("name")
        private  String name;

        /**
         * SerializedName lists posts as an alternate to postList.
         */
        @SerializedName(value = "postList", alternate = {"posts",})
        private  ArrayList<AnimItem> arrayList;

        @SerializedName("followerCount")
        private  int followerCount;

        @SerializedName("followingCount")
        private  int followingCount;

        @SerializedName("postCount")
        private  int postCount;

        @SerializedName("followStatus")
        private  int followStatus;

        @SerializedName("profilePicUrl")
        private  String profilePicUrl;

        @SerializedName("username")
        private String username;

        @SerializedName("systemRefKey")
        private String systemRefKey;
    }
}
