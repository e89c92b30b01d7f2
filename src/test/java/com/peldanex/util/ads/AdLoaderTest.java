/*
 * Checks AdLoader's banner requests per placement by reading the log lines tagged Ads or
 * FBAudienceNetwork, one for each request that is not filled. Each test launches a
 * GenericActivity, passes it to AdLoader.onCreate, and clears the log so only its own requests
 * count. The home placement asks the FB unit and then falls back once to the AdMob unit. The edit
 * placement asks the AdMob unit, and a cancel stops any fallback. An active subscription stops
 * every request.
 */
package com.peldanex.util.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.peldanex.AppProcess;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.GenericActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Banner loading by placement: the ad stand-ins are asked for the configured units, never for a premium user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdLoaderTest {

    /**
     * A shared OK result for reporting purchase updates as successful.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    private GenericActivity activity;
    private FrameLayout container;

    @Before
    public void loadConfig() {
        AppProcess.start();
        activity = (GenericActivity) AppProcess.launch(new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class));
        container = new FrameLayout(activity);
        AdLoader.getInstance().onCreate(activity);
        // Clearing after setup drops the log lines from launch and onCreate, so asked() sees only
        // the test's own requests.
        ShadowLog.clear();
    }

    /** What the ad stand-ins were asked for, in order (they log each request they cannot fill). */
    private static List<String> asked() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Other tags are ignored. The list keeps ShadowLog's recording order, so index 0 is
            // the first unit asked.
            if (item.tag.equals("Ads") || item.tag.equals("FBAudienceNetwork")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void homeBannerAsksFacebookThenFallsBackToAdMobOnce() {
        AdLoader.getInstance().load(activity, container, "ProjectFragment", "home");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> asked = asked();
        assertEquals(2, asked.size());
        assertTrue(asked.get(0).endsWith("YOUR_FB_HOME_BANNER_ID"));
        assertTrue(asked.get(1).endsWith("YOUR_ADMOB_HOME_BANNER_ID"));
        // Both requests go unfilled, so no banner view is added to the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void cancelledRequestGetsNoFallback() {
        AdLoader.getInstance().load(activity, container, "EditFragment", "edit");
        // Cancelling right after load, before the looper runs, leaves a single logged request for
        // the AdMob edit unit, and no later unit is tried.
        AdLoader.getInstance().cancelAdRequest("EditFragment");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> asked = asked();
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).endsWith("YOUR_ADMOB_EDIT_BANNER_ID"));
    }

    @Test
    public void premiumUserIsShownNoAd() throws Exception {
        // An acknowledged purchase of the wobble_monthly product, built from its JSON with an
        // empty signature, is fed in through the billing lifecycle's update callback.
        Purchase purchase = new Purchase("{\"productId\":\"wobble_monthly\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
        PurchaseManager.getInstance().getBillingClientLifecycle().onPurchasesUpdated(OK, Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Clearing again drops any log lines the purchase update produced, so the empty check
            // below covers only the two loads.
            ShadowLog.clear();
            AdLoader.getInstance().load(activity, container, "ProjectFragment", "home");
            AdLoader.getInstance().load(activity, container, "EditFragment", "edit");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(asked().isEmpty());
            assertEquals(0, container.getChildCount());
        } finally {
            // Reporting an empty purchase list in finally keeps the premium state from leaking
            // into later tests, which share the PurchaseManager singleton.
            PurchaseManager.getInstance().getBillingClientLifecycle().onPurchasesUpdated(OK, Collections.<Purchase>emptyList());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
