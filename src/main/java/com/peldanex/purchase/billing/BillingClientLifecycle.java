/*
 * Holds one Play billing client for the process and turns its callbacks into LiveData. Creating it
 * starts the connection. A successful setup queries subscription and in-app SKU details, which are
 * merged into one map keyed by SKU, and then the owned purchases. Purchase-flow results and
 * owned-purchase queries both pass through processPurchases. It replaces the owned list, records
 * bought subscription SKUs with PurchaseManager and acknowledges unacknowledged purchases. All
 * LiveData is updated with postValue, so callbacks on any thread reach main-thread observers.
 */
package com.peldanex.purchase.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.purchase.SingleLiveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide owner of the Play BillingClient. It connects once when created, then loads the
 * details of the subscription and in-app SKUs and the purchases the user owns. Pro status comes
 * only from those purchases: a user is pro while one of them is in the PURCHASED state.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "BillingLifecycle";

    /**
     * Static holder, so callers reach the singleton through Companion.getInstance.
     */
    public static final Companion Companion = new Companion();

    /**
     * volatile, so a thread that sees a non-null INSTANCE also sees it fully constructed.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    private final BillingClient billingClient;

    /** True once a purchase flow ends with a purchase, false when it is cancelled or fails. */
    private final MutableLiveData<Boolean> purchasestate = new MutableLiveData<>();

    /** The purchases of each finished purchase flow, delivered once. */
    private final SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();

    /** Purchases the user owns (subscriptions and in-app items). */
    private final MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    /**
     * Accumulates details from both SKU queries and is guarded by its own lock in
     * onSkuDetailsResponse.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    private final MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    private BillingClientLifecycle(Application app) {
        // enablePendingPurchases lets the client report purchases that are not yet paid; these
        // reach processPurchases but are neither counted nor acknowledged there.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public BillingClientLifecycle getInstance(Application app) {
            // Double-checked locking: the outer check skips the lock once the client exists, and
            // the inner one stops two threads from both building a client. Only the first caller's
            // Application is used.
            if (INSTANCE == null) {
                synchronized (BillingClientLifecycle.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new BillingClientLifecycle(app);
                    }
                }
            }
            return INSTANCE;
        }
    }

    public MutableLiveData<Boolean> getPurchasestate() {
        return purchasestate;
    }

    public SingleLiveEvent<List<Purchase>> getPurchaseUpdateEvent() {
        return purchaseUpdateEvent;
    }

    public MutableLiveData<List<Purchase>> getPurchases() {
        return purchases;
    }

    public LiveData<Map<String, SkuDetails>> getSkusWithSkuDetails() {
        return skusWithSkuDetails;
    }

    public boolean isProUser() {
        // Reads the value already delivered on the main thread; a postValue not yet dispatched is
        // not seen.
        List<Purchase> owned = purchases.getValue();
        if (owned != null) {
            for (Purchase purchase : owned) {
                // Pending purchases do not count.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts Play's purchase screen. The result arrives in onPurchasesUpdated; with no store the
     * client answers at once with an error and nothing is bought.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params, String from) {
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "launchBillingFlow from " + from + ": " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Both detail queries report to onSkuDetailsResponse, in whichever order they answer.
            querySkuDetails(BillingClient.SkuType.SUBS, PurchaseManager.getInstance().getSkuList());
            querySkuDetails(BillingClient.SkuType.INAPP, PurchaseManager.getInstance().getInAppSKU());
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void querySkuDetails(String type, List<String> skus) {
        // The SKU list is copied before it is handed to the builder.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(new ArrayList<>(skus)).build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            // Locked so the merge and the snapshot taken for postValue cannot interleave with
            // another response.
            synchronized (skuDetails) {
                for (SkuDetails details : skuDetailsList) {
                    skuDetails.put(details.getSku(), details);
                }
                // Posts a copy, so later merges do not change a map observers already hold.
                // Example: if subscriptions answer first, the posted map holds only them, and the
                // in-app answer then posts both.
                skusWithSkuDetails.postValue(new HashMap<>(skuDetails));
            }
        } else {
            Log.d(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /** Reads the owned subscriptions, then the owned in-app items, and publishes both together. */
    private void queryPurchases() {
        // Nested so the in-app query starts only after the subscription answer, and a single
        // combined list is posted.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, final List<Purchase> subs) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult inAppResult, List<Purchase> inApp) {
                        List<Purchase> owned = new ArrayList<>(subs);
                        owned.addAll(inApp);
                        processPurchases(owned);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // A null list is treated as empty, which makes purchasestate false.
            List<Purchase> bought = purchasesList == null ? new ArrayList<Purchase>() : purchasesList;
            processPurchases(bought);
            purchaseUpdateEvent.postValue(bought);
            // True only when at least one purchase came back.
            purchasestate.postValue(!bought.isEmpty());
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Refreshes the owned purchases instead of posting a state, so purchasestate is left
            // unchanged.
            queryPurchases();
        } else {
            // Cancellation and every other error code report false.
            purchasestate.postValue(false);
        }
    }

    private void processPurchases(List<Purchase> purchasesList) {
        // Replaces the whole owned list: after a flow that returns one purchase, purchases holds
        // only that one until the next query.
        purchases.postValue(purchasesList);
        for (Purchase purchase : purchasesList) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // A bought plan is recorded, so the drawer can offer to manage that subscription.
            for (String sku : purchase.getSkus()) {
                // Only SKUs that appear in the subscription list are recorded; in-app SKUs are
                // skipped.
                if (PurchaseManager.getInstance().getSkuList().contains(sku)) PurchaseManager.getInstance().setSubscription(sku);
            }
            if (!purchase.isAcknowledged()) {
                // Purchases already acknowledged are skipped, so running the query again does not
                // acknowledge them twice.
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
    }

    /** Play refunds a purchase that is not acknowledged within three days. */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The outcome is only logged.
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }
}
