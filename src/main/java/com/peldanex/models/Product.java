package com.peldanex.models;

import android.text.TextUtils;

import com.peldanex.payment.SkuDetails;
import com.google.gson.r.c_2;

/**
 * Store product. skuDetails and mProductPrice carry no c_2 annotation and are only set through
 * their setters.
 */
public class Product extends BusinessObject{

    private static final long serialVersionUID = 1L;

    @c_2("price")
    private String price;

    @c_2("defaultPrice")
    private double defaultPrice;

    @c_2("desc")
    private String desc;

    @c_2("displayName")
    private String displayName;

    @c_2("lifeTime")
    private int lifeTime;

    @c_2("primaryCategoryId")
    private String primaryCategoryId;

    @c_2("primaryCategoryName")
    private String primaryCategoryName;

    @c_2("productId")
    private int productId;

    @c_2("subscriptionType")
    private String subscriptionType;

    @c_2("currency")
    private String currency;

    @c_2("thumbUrl")
    private String thumbUrl;

    @c_2("tenureMonths")
    private int tenureMonths;

    @c_2("version")
    private String version;

    @c_2("skuId")
    private String skuId;

    @c_2("gaName")
    private String gaName;

    @c_2("itemType")
    private String itemType;

    @c_2("updatedTimestamp")
    private long updatedTimestamp;

    @c_2("discount")
    private double discount;

    @c_2("listPrice")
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

    /**
     * productId is an int, so a missing value gives "0".
     */
    @Override
    public String getId() {
        return String.valueOf(productId);
    }

    /**
     * Takes the type from skuDetails when present, otherwise always "inapp"; the itemType field is
     * not consulted.
     */
    public String getItemType() {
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

    /**
     * A non-empty sku from skuDetails wins over skuId. Example: skuDetails sku "a" and skuId "b"
     * give "a"; an empty sku falls back to "b".
     */
    public String getSkuId() {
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

    /**
     * Only the value 1 counts; 0, 2 or any other value returns false.
     */
    public boolean isLifeTime() {
        return lifeTime == 1;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * Kept separately from price and is null until set.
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
