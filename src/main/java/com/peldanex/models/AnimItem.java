/*
 * Models a posted animation item as it arrives in JSON: identity, author, counters, competition
 * and ranking flags, media URLs, and a nested Metadata that describes how the animation is built.
 * Metadata keeps rendering parameters, several of them as strings (dimensions, points, wobble
 * type) that its getters convert on demand. It also holds a list of PNG layers, each with its own
 * path, points and blend settings. Items are compared and hashed by postId, so hash-based
 * collections treat two objects for the same post as one item. Setters let the app change social
 * state such as likes, superlike and follow status locally.
 */
package com.peldanex.models;

import com.dorroro.adjustment.Adjustment;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnimItem extends Base {
    private static final long serialVersionUID = 1L;

    @SerializedName("subContentUrl")
    private String subContentUrl;

    @SerializedName("postId")
    private String postId;
    @SerializedName("caption")
    private String caption;
    /**
     * Has no JSON mapping, so it stays true unless setTrimText changes it; trimText() reports the
     * current value.
     */
    private boolean trimText = true;
    @SerializedName("competitionHash")
    private String competitionHash;
    @SerializedName("competitionType")
    private int competitionType;
    @SerializedName("winnerMsg")
    private String winnerMsg;
    @SerializedName("viewCount")
    private int viewCount;
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("commentCount")
    private int commentCount;
    @SerializedName("postType")
    private int postType;
    @SerializedName("contentUrl")
    private String contentUrl;
    @SerializedName("feature")
    private String feature;
    @SerializedName("systemRefKey")
    private String systemRefKey;
    @SerializedName("metadata")
    private Metadata metadata;

    @SerializedName("profileId")
    private int profileId;
    @SerializedName("profilePicUrl")
    private String profilePicUrl;
    /**
     * Kept as an int: isSuperLiked treats only 1 as true, and setSuperlike writes 1 or 0.
     */
    @SerializedName("superlike")
    int superlike;
    /**
     * Stays -1 when the JSON omits the key, whereas the other int fields default to 0.
     */
    @SerializedName("followStatus")
    int followStatus = -1;
    @SerializedName("winner")
    private int winner;
    @SerializedName("viewerLike")
    private boolean viewerLike;
    @SerializedName("createdDate")
    private long createdDate;
    @SerializedName("updatedDate")
    private long updatedDate;
    @SerializedName("trending")
    private int trending;
    @SerializedName("postOfTheDay")
    private int postOfTheDay;
    @SerializedName("rank")
    private int rank;
    @SerializedName("approved")
    private int approved;
    @SerializedName("freeToEdit")
    private boolean freeToEdit;
    @SerializedName("username")
    private String username;
    @SerializedName("streamingUrl")
    String streamingUrl;

    /**
     * Two items with equal postId compare equal whatever their other fields hold. Otherwise it
     * falls back to Base's equals, which Base does not override, so identity decides.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof AnimItem) {

            if (((AnimItem) obj).getPostId().equals(postId)) {
                return true;
            }
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes by postId to agree with equals; an item without a postId uses the identity hash
        // instead.
        return postId != null ? postId.hashCode() : super.hashCode();
    }

    public int getApproved() {
        return approved;
    }

    /**
     * Reads the same likeCount field as getLikeCount, so setLikeCount updates both.
     */
    public int getCacheLikeCount() {
        return likeCount;
    }

    public int getCachedFollowStatus() {
        return followStatus;
    }

    public boolean getCachedViewerLike() {
        return viewerLike;
    }

    public String getCaption() {
        return caption;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCompetitionHash() {
        return competitionHash;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getFeature() {
        return feature;
    }

    /**
     * Parses the metadata's height string on every call, so "720" gives 720.0. Metadata must be
     * set, and Float.valueOf throws NumberFormatException for non-numeric text.
     */
    public float getHeight() {
        return Float.valueOf(metadata.height);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getPostId() {
        return postId;
    }

    public int getPostOfTheDay() {
        return postOfTheDay;
    }

    public int getPostType() {
        return postType;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public int getRank() {
        return rank;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public String getSubContentUrl() {
        return subContentUrl;
    }

    public String getSystemRefKey() {
        return systemRefKey;
    }

    public int getTrending() {
        return trending;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    public String getUsername() {
        return username;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Parses the metadata width the same way as getHeight, with the same need for metadata to be
     * set.
     */
    public float getWidth() {
        return Float.valueOf(metadata.width);
    }

    public String getWinnerMsg() {
        return winnerMsg;
    }

    /**
     * Unlike getWidth and getHeight, this returns false instead of touching a missing metadata.
     */
    public boolean hasAudio() {
        return (metadata != null && metadata.hasAudio());
    }

    public boolean isFreeToEdit() {
        return getProfileId() == 4 || freeToEdit;
    }

    public boolean isSuperLiked() {
        return superlike == 1;
    }

    public boolean isWinner() {
        return winner == 1;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setSubContentUrl(String subContentUrl) {
        this.subContentUrl = subContentUrl;
    }

    /**
     * Converts the boolean to the 1/0 encoding that the JSON field and isSuperLiked use.
     */
    public void setSuperlike(boolean superlike) {
        if (superlike) {
            this.superlike = 1;
        } else {
            this.superlike = 0;
        }
    }

    public void setTrimText(boolean trimText) {
        this.trimText = trimText;
    }

    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setViewerLike(boolean viewerLike) {
        this.viewerLike = viewerLike;
    }

    @Override
    public String toString() {
        // Returns postId, so the result is null until an id is set.
        return postId;
    }

    public boolean trimText() {
        return trimText;
    }

    /**
     * Rendering parameters for an item. Height, width, points, frame length and wobble type are
     * stored as strings and converted by getters where needed; the remaining fields are public and
     * read directly.
     */
    public static class Metadata implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("tilt")
        public float mTilt;

        @SerializedName("speed")
        public int mSpeed;

        @SerializedName("pngList")
        public List<PNG> pngList;

        @SerializedName("adjustment")
        public Adjustment adjustment;

        @SerializedName("height")
        private String height;
        @SerializedName("width")
        private String width;
        @SerializedName("dynamicInitialPoints")
        private String dynamicInitialPoints;
        @SerializedName("audio")
        private String audio;
        @SerializedName("frameLength")
        private String frameLength;
        @SerializedName("contentType")
        private String contentType;
        @SerializedName("wobbleType")
        private String wobbleType;
        @SerializedName("geometryPoints")
        private String geometryPoints;
        @SerializedName("staticPoints")
        private String staticPoints;
        @SerializedName("animationMode")
        public int animationMode;
        @SerializedName("glitchMode")
        public int glitchMode;
        @SerializedName("audioId")
        public String audioId;
        @SerializedName("audioPath")
        public String audioPath;
        @SerializedName("thumbPath")
        public String thumbPath;
        @SerializedName("overlayPath")
        public String overlayPath;
        @SerializedName("blendMode")
        public float blendMode;
        @SerializedName("transparency")
        public float transparency;
        @SerializedName("strength")
        public float strength;
        @SerializedName("selectedIndex")
        public int selectedIndex;
        @SerializedName("ptArray")
        public String ptArray;
        @SerializedName("name")
        public String name;

        public String getContentType() {
            return contentType;
        }

        public String getDynamicInitialPoints() {
            return dynamicInitialPoints;
        }

        public String getFrameLength() {
            return frameLength;
        }

        public String getGeometryPoints() {
            return geometryPoints;
        }

        public String getHeight() {
            return height;
        }

        public String getStaticPoints() {
            return staticPoints;
        }

        public String getWidth() {
            return width;
        }

        public int getWobbleType() {
            // Parses the stored string and returns 0 when it is absent. setWobbleType stores the
            // int back as its decimal string, so setWobbleType(3) followed by getWobbleType()
            // gives 3.
            return wobbleType != null ? Integer.parseInt(wobbleType) : 0;
        }

        public boolean hasAudio() {
            // Only the exact string "1" counts as having audio; "true" or "01" give false.
            return audio != null && audio.equals("1");
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setFrameLength(String frameLength) {
            this.frameLength = frameLength;
        }

        public void setGeometryPoints(String geometryPoints) {
            this.geometryPoints = geometryPoints;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setPNGList(List<PNG> pngList) {
            this.pngList = pngList;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setWobbleType(int wobbleType) {
            this.wobbleType = String.valueOf(wobbleType);
        }
    }

    /**
     * One image layer of an animation, with its path, points, thumbnail and blend, transparency,
     * strength and speed settings.
     */
    public static class PNG implements Serializable {
        @SerializedName("pngPath")
        public String pngPath;

        @SerializedName("pngPtArray")
        public String pngPtArray;

        @SerializedName("thumbPath")
        public String thumbPath;

        @SerializedName("blendMode")
        public float blendMode;

        @SerializedName("transparency")
        public float transparency;

        @SerializedName("strength")
        public float strength;

        @SerializedName("selectedIndex")
        public int selectedIndex;

        @SerializedName("speed")
        public int mSpeed;

        /**
         * Defaults to Layer.LOTTIE (1) when the JSON omits the key, using the same constants that
         * Layer uses for its own type.
         */
        @SerializedName("type")
        public int type = Layer.LOTTIE;

        public String getPngPtArray() {
            return pngPtArray;
        }

        public int getType() {
            return type;
        }

        public void setPNGPointArray(String pngPointsArray) {
            this.pngPtArray = pngPointsArray;
        }
    }
}
