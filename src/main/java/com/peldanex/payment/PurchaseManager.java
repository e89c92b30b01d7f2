/*
 * Single shared entry point for billing state that hands most calls to the BillingClientLifecycle
 * instance. Premium status combines two sources: the billing client's live pro flag and a flag
 * cached in preferences, which initializeVerificationData loads. The subscription SKU id is kept
 * in memory and saved to preferences by setSubscription, and initializeVerificationData reads it
 * back. The SKU lists are filled once in the constructor, and callers receive the live list
 * objects.
 */
package com.peldanex.payment;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingFlowParams;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.purchase.SingleLiveEvent;
import com.peldanex.purchase.billing.BillingClientLifecycle;
import com.peldanex.util.constants.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseManager {

    /**
     * Public and non-final, so it is read when the constructor copies it into skuIdList; a change
     * made after the singleton exists does not reach that list.
     */
    public static String SKU_SUBS_MONTHLY = "wobble_monthly";
    private static String SKU_INAPP_ADS_FREE = "wobble_inapp_1";
    private static PurchaseManager mPurchaseManager;
    private BillingClientLifecycle billingClientLifecycle;
    private List<String> skuIdList = new ArrayList<>();
    private List<String> inAppSKU = new ArrayList<>();
    private Application context;
    private String subscriptionSkuId;
    private boolean mIsPremium = false;

    /**
     * Needs WobbleApplication.getInstance() to be ready, because both the context and the billing
     * client come from it.
     */
    private PurchaseManager() {
        context = WobbleApplication.getInstance();
        billingClientLifecycle = com.peldanex.purchase.billing.BillingClientLifecycle.Companion.getInstance(context);
        skuIdList.add(SKU_SUBS_MONTHLY);
        inAppSKU.add(SKU_INAPP_ADS_FREE);
    }

    /**
     * Lazy singleton: the first call builds the instance, and every later call returns that same
     * object.
     */
    public static PurchaseManager getInstance() {
        if (mPurchaseManager == null) {
            mPurchaseManager = new PurchaseManager();
        }
        return mPurchaseManager;
    }

    /**
     * True only when the user is not premium and the Constants.BLOCK_PREMIUM switch is on.
     */
    public boolean blockPremium() {
        return !isPremium() && Constants.BLOCK_PREMIUM;
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return billingClientLifecycle;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes what the manager holds.
     */
    public List<String> getInAppSKU() {
        return inAppSKU;
    }

    public MutableLiveData<Boolean> getPurchaseState() {
        return billingClientLifecycle.getPurchasestate();
    }

    public SingleLiveEvent<List<Purchase>> getPurchaseUpdate() {
        return billingClientLifecycle.getPurchaseUpdateEvent();
    }

    public MutableLiveData<List<Purchase>> getPurchases() {
        return billingClientLifecycle.getPurchases();
    }

    /**
     * Returns the field itself, so callers share the manager's list and any change they make to
     * it.
     */
    public List<String> getSkuList() {
        return skuIdList;
    }

    public LiveData<Map<String, SkuDetails>> getSkusWithSkuDetails() {
        return billingClientLifecycle.getSkusWithSkuDetails();
    }

    public String getSubscrptionSkuId() {
        return subscriptionSkuId;
    }

    /**
     * Until this runs, mIsPremium is false and subscriptionSkuId is null, so isPremium depends
     * only on the billing client.
     */
    public void initializeVerificationData() {
        mIsPremium = DeviceResourceManager.getBooleanPreference(WobbleApplication.getInstance(), "PREF_CHECK_PURCHASE", false);
        subscriptionSkuId = DeviceResourceManager.getStringPreferences(WobbleApplication.getInstance(), "PREF_IS_SUBSCRIPTION");
    }

    public boolean isAdEnabled() {
        return !isPremium();
    }

    /**
     * Either source is enough. For example, if billing reports not-pro but the cached preference
     * is true, the result is true.
     */
    public boolean isPremium() {
        return billingClientLifecycle.isProUser() || mIsPremium;
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params, String offerToken) {
        billingClientLifecycle.launchBillingFlow(activity, params, offerToken);
    }

    public void setPurchaseIntent(String activeSku, String type) {

    }

    /**
     * Writes the same value to memory and to preferences, so a later initializeVerificationData
     * restores it.
     */
    public void setSubscription(String sku) {
        this.subscriptionSkuId = sku;
        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREF_IS_SUBSCRIPTION", sku);
    }

    public interface PurchaseListener {
        public void onPurchaseFinished(int productId);
    }

}
