/*
 * Combines product fields mapped from JSON with billing data attached afterwards by the client.
 * getItemType and getSkuId prefer the attached SkuDetails and fall back to a fixed type or the
 * server skuId. Their results can therefore change once setSkuDetails is called. Products builds
 * its SKU list from getSkuId.
 */
package com.peldanex.models;

import android.text.TextUtils;

import com.peldanex.payment.SkuDetails;
import com.google.gson.annotations.SerializedName;

/**
 * Store product. skuDetails and mProductPrice carry no SerializedName annotation and are only set through
 * their setters.
 */
public class Product extends BusinessObject{

    private static final long serialVersionUID = 1L;

    @SerializedName("price")
    private String price;

    @SerializedName("defaultPrice")
    private double defaultPrice;

    @SerializedName("desc")
    private String desc;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("lifeTime")
    private int lifeTime;

    @SerializedName("primaryCategoryId")
    private String primaryCategoryId;

    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;

    @SerializedName("productId")
    private int productId;

    @SerializedName("subscriptionType")
    private String subscriptionType;

    @SerializedName("currency")
    private String currency;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    @SerializedName("tenureMonths")
    private int tenureMonths;

    @SerializedName("version")
    private String version;

    @SerializedName("skuId")
    private String skuId;

    @SerializedName("gaName")
    private String gaName;

    @SerializedName("itemType")
    private String itemType;

    @SerializedName("updatedTimestamp")
    private long updatedTimestamp;

    @SerializedName("discount")
    private double discount;

    @SerializedName("listPrice")
    private double listPrice;

    private SkuDetails skuDetails;
    private String mProductPrice;

    public String getCurrency() {
        return currency;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public String getDesc() {
        return desc;
    }

    public double getDiscount() {
        return discount;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public String  getGaName() {
        return gaName;
    }

    @Override
    public String getId() {
        // productId is an int, so a product whose JSON lacks the key reports the id "0".
        return String.valueOf(productId);
    }

    public String getItemType() {
        // Without SkuDetails the type is always "inapp"; the itemType field mapped from JSON plays
        // no part in this result.
        if (skuDetails != null)
            return skuDetails.getType();
        else
            return "inapp";
    }

    public double getListPrice() {
        return listPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getSkuId() {
        // The billing SKU wins only when it is non-empty; a null or zero-length SKU from
        // SkuDetails falls through to the server skuId, which may itself be null.
        if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getSku())) {
            return  skuDetails.getSku();
        }
        return skuId;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public int getTenureMonths() {
        return tenureMonths;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public String getVersion() {
        return version;
    }

    public boolean isLifeTime() {
        // Only the exact value 1 counts as lifetime; 0, which is also what a missing key yields,
        // and every other value give false.
        return lifeTime == 1;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Stores a client-side price string kept apart from the JSON "price" field, so getPrice and
     * getProductPrice can return different values.
     */
    public void setProductPrice(String mProductPrice) {
        this.mProductPrice = mProductPrice;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

}
