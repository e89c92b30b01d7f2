/*
 * Holds one product's billing details, parsed from its JSON string, and formats the subscription
 * and trial periods into display text. The constructor reads every field with opt* calls, so a
 * missing key becomes "" or 0 and does not throw. The private helpers strip the leading "P" from
 * period strings such as "P1M" or "P1W3D" and reshape what remains; the public getters call them
 * when asked.
 */
package com.peldanex.payment;

import android.text.TextUtils;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;
    private final String mSubscriptionPeriod;
    private final String mIntroductoryPrice;
    private final String mIntroductoryPricePeriod;
    private final int mIntroductoryPriceCycles;
    private final String mJson;
    private final String freeTrialPeriod;

    /**
     * The single-argument form sets the item type to "inapp".
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // A JSONException is thrown only when the whole string is not a valid JSON object; absent
        // keys fall back to the opt* defaults.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mSubscriptionPeriod = o.optString("subscriptionPeriod");
        freeTrialPeriod = o.optString("freeTrialPeriod");
        mIntroductoryPrice = o.optString("introductoryPrice");
        mIntroductoryPriceCycles = o.optInt("introductoryPriceCycles");
        mIntroductoryPricePeriod = o.optString("introductoryPricePeriod");
    }

    // converts a period of weeks and/or days (e.g. P1W3D, P2W, P3D) into a number of days, 1W = 7D
    private String getDurationInDays(String duration) {
        // Worked cases: "P1W3D" gives 1 week and 3 days, so 10; "P2W" gives 14; "P3D" gives 3.
        int weeks = 0;
        int days = 0;

        // String.split drops trailing empty strings, so "2W" splits to ["2"] and "1W3D" splits to
        // ["1","3D"]; array length is what tells weeks-only apart from weeks plus days.
        String[] first = duration.replace("P", "").split("W");
        if (first != null) {
            if (first.length > 1) {
                // this is a combination of weeks and days
                weeks = Integer.parseInt(first[0]);
                String durationWeek = first[1];
                String[] second = durationWeek.split("D");
                if (second != null && second.length > 0) {
                    days = Integer.parseInt(second[0]);
                }
            } else if (first.length > 0) {
                // For "3D" the split on W leaves the single element "3D". Because the length is 1,
                // control reaches the inner else branch, and splitting on D yields 3.
                if (first[0].contains("D")) {
                    // days only
                    if (first.length > 1) {
                        String second[] = first[1].split("D");
                        if (second != null && second.length > 0) {
                            days = Integer.parseInt(second[0]);
                        }
                    } else {
                        if (first.length > 0) {
                            String second[] = first[0].split("D");
                            if (second != null && second.length > 0) {
                                days = Integer.parseInt(second[0]);
                            }
                        }
                    }
                } else {
                    weeks = Integer.parseInt(first[0]);
                }
            }
        }
        // Weeks are turned into days at 7 each and added, e.g. 1W3D becomes 3 + 7 = 10.
        int finalDuration = days + (weeks * 7);

        return String.valueOf(finalDuration);
    }

    /**
     * Strips "P". A two-character result keeps only its first character, so "P1M" gives "1", while
     * "P12M" stays "12M".
     */
    private String parseDuration(String subscriptionPeriod) {
        String subActual = subscriptionPeriod.replace("P", "");
        if (subActual.length() == 2) {
            subActual = String.valueOf(subActual.charAt(0));
        }
        return subActual;
    }

    /**
     * Maps a two-character value that ends in M to "Month" ("P1M" gives "Month"); anything else,
     * such as "P1Y", is returned as "1Y".
     */
    private String parseDurationCycle(String durationCycle) {
        String subActual = durationCycle.replace("P", "");
        if (subActual.length() == 2 && subActual.endsWith("M")) {
            subActual = "Month";
        }
        return subActual;
    }

    /**
     * Same rule as parseDurationCycle, but the month label comes from the localized string
     * resource.
     */
    private String parseDurationCycleIntroductory(String durationCycle) {
        String subActual = durationCycle.replace("P", "");
        if (subActual.length() == 2 && subActual.endsWith("M")) {
            subActual = WobbleApplication.getInstance().getResources().getString(R.string.months);
        }
        return subActual;
    }

    public String getDescription() {
        return mDescription;
    }

    // this will return this duration in days, eg. 2W will be returned as 14 Days
    public String getFreeTrial() {
        // A null or empty trial period gives ""; otherwise "P1W" yields "7 Days Free Trial".
        if (TextUtils.isEmpty(freeTrialPeriod))
            return "";
        else
            return getDurationInDays(freeTrialPeriod) + " Days Free Trial";
    }

    public String getIntroductoryPeriod() {
        String period = mIntroductoryPricePeriod;
        // Joins count and unit, e.g. "P1M" gives "1 " plus the localized months string. An empty
        // period gives a single space.
        period = parseDuration(period) + " " + parseDurationCycleIntroductory(period);
        return period;
    }

    public String getIntroductoryPrice() {
        return mIntroductoryPrice;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    /**
     * Integer division drops the fraction: 4990000 micros returns 4.
     */
    public long getPriceDigits() {
        return mPriceAmountMicros / 1000000;
    }

    public String getSku() {
        return mSku;
    }

    public String getSubCycle() {
        String period = mSubscriptionPeriod;
        // No subscription period means the product is not a subscription.
        if (TextUtils.isEmpty(period))
            return "One-Time Purchase";
        else
            period = parseDurationCycle(period);
        return period;
    }

    /**
     * Returns only the count part, e.g. "P1M" gives "1". A missing period, stored as "", gives "".
     */
    public String getSubPeriod() {
        return parseDuration(mSubscriptionPeriod);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Shows the raw JSON that the object was built from.
        return "SkuDetails:" + mJson;
    }
}
