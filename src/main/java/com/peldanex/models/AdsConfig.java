/*
 * Holds an ad configuration list read from the "body" JSON array and answers lookups over it. It
 * can return the first entry or all entries whose page string contains a keyword, the first entry
 * of a given ad type, or the ad codes of entries served by AdMob. Each Ads entry carries
 * per-placement settings such as size, delay, frequency and a placement string from which an order
 * digit and a gap digit are parsed. A caller-set timestamp records a last-update time; nothing in
 * this class reads or compares it.
 */
package com.peldanex.models;

import android.text.TextUtils;

import com.peldanex.application.GLApplication;
import com.peldanex.util.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsConfig extends Base {

    /**
     * Null until deserialization supplies a "body" array; each lookup below checks for null and
     * then returns null or an empty list instead of iterating.
     */
    @SerializedName("body")
    private ArrayList<Ads> mArrlist;
    private long lastUpdatedTimeStamp;

    /**
     * Returns the first entry, in list order, whose page contains keyword as a substring, so
     * "home" matches a page of "home_feed". Entries with a null page are skipped. Returns null
     * when nothing matches or the list is absent.
     */
    public Ads getAd(String keyword) {
        if (mArrlist != null) {
            for (Ads ads : mArrlist) {
                String page = ads.getPage();
                if (page != null && page.contains(keyword)) {
                    return ads;
                }
            }
        }
        return null;
    }

    /**
     * Returns the field reference itself, possibly null, so changes a caller makes to this list
     * show up in later lookups.
     */
    public ArrayList<Ads> getAllAds() {
        return mArrlist;
    }

    public long getLastUpdatedTimeStamp() {
        return lastUpdatedTimeStamp;
    }

    public void setLastUpdatedTimeStamp(long timeStamp) {
        lastUpdatedTimeStamp = timeStamp;
    }

    /**
     * Uses the same substring match as getAd but collects every matching entry, in list order,
     * into a new list. It never returns null; with no match or no list the result is empty.
     */
    public ArrayList<Ads> getAllAds(String keyword) {
        ArrayList<Ads> nestedAdList = new ArrayList<>();
        if (mArrlist != null) {
            for (Ads ads : mArrlist) {
                String page = ads.getPage();
                if (page != null && page.contains(keyword)) {
                    nestedAdList.add(ads);
                }
            }
        }
        return nestedAdList;
    }

    /**
     * Matches ignoring case, so "Banner" finds an entry whose adType is "banner". The argument is
     * the receiver of equalsIgnoreCase, so entries with a null type simply fail to match.
     */
    public Ads getAdByType(String adType) {
        if (mArrlist != null) {
            for (Ads ads : mArrlist) {
                if (adType.equalsIgnoreCase(ads.getAdType())) {
                    return ads;
                }
            }
        }
        return null;
    }

    /**
     * Collects the adCode field, not adMobCode, of each entry whose adServer equals "admob"
     * ignoring case. It reads the nested class's private field directly and returns an empty list
     * when nothing qualifies.
     */
    public ArrayList<String> getAdMobAds() {

        ArrayList<String> mAdIds = new ArrayList<>();

        if(mArrlist != null) {
            for (Ads ads : mArrlist) {
                if ("admob".equalsIgnoreCase(ads.getAdServer())) {
                    mAdIds.add(ads.adCode);
                }
            }
        }

        return mAdIds;
    }

    /**
     * One configuration entry. Every value comes from its JSON key; int fields stay 0 and strings
     * stay null when the key is absent.
     */
    public static class Ads extends Base {
        @SerializedName("appName")
        private String appName;

        @SerializedName("version")
        private String version;

        @SerializedName("platform")
        private String platform;

        @SerializedName("page")
        private String page;

        @SerializedName("adType")
        private String adType;

        @SerializedName("delay")
        private int delay;

        @SerializedName("timeGap")
        private int timeGap;

        @SerializedName("freq")
        private int freq;

        @SerializedName("adServer")
        private String adServer;

        @SerializedName("adId")
        private String adId;

        @SerializedName("adCode")
        private String adCode;

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("status")
        private int status;

        @SerializedName("placement")
        private String placement;

        @SerializedName("adMobCode")
        private String adMobCode;

        public String getAdCode() {
            return adCode;
        }

        public String getAdId() {
            return adId;
        }

        public String getAdMobCode() {
            // Release builds return the configured adMobCode. Otherwise the case-sensitive check
            // sends adType "banner" to the first fixed unit and every other type, including
            // "Banner", to the second.
            if(GLApplication.getInstance().isRelease()){
                return adMobCode;
            } else {
                // Non-release builds use the AdMob test units
                if(adType.equals("banner")) {
                    return "ca-app-pub-3940256099942544/6300978111";
                } else{
                    return "ca-app-pub-3940256099942544/8691691433";
                }
            }
        }

        public String getAdServer() {
            return adServer;
        }

        public String getAdType() {
            return adType;
        }

        public String getAppName() {
            return appName;
        }

        public int getDelay() {
            return delay;
        }

        public int getFreq() {
            return freq;
        }

        public int getHeight() {
            return height;
        }

        public String getPage() {
            return page;
        }

        public String getPlatform() {
            return platform;
        }

        public int getStatus() {
            return status;
        }

        public int getTimeGap() {
            return timeGap;
        }

        public String getVersion() {
            return version;
        }

        public int getWidth() {
            return width;
        }

        public String getPlacement() {
            return placement;
        }

        // Second digit of the placement's numerics, or -1
        public int getGap() {
            // Returns -1 for a null or empty placement. It also returns -1 whenever the numerics
            // string has fewer than two characters or its second character is not a digit, because
            // substring or Integer.valueOf throws and the catch falls through. If the numerics
            // were "31", getOrder would give 3 and this method 1.
            try {
                if (!TextUtils.isEmpty(placement)) {
                    return Integer.valueOf(Utils.getNumerics(placement).substring(1, 2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        // First digit of the placement's numerics, or -1
        public int getOrder() {
            // Reads the first character instead of the second, so a one-character numerics string
            // such as "5" gives 5 here while getGap returns -1.
            try {
                if (!TextUtils.isEmpty(placement)) {
                    return Integer.valueOf(Utils.getNumerics(placement).substring(0, 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
    }
}
