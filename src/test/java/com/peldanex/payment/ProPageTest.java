/*
 * Runs the pro page and premium status against the app's real billing client. Store replies are
 * fed by calling its listener callbacks directly, and the main looper is idled so posted updates
 * reach PurchaseManager. Purchases and SKU details are built from JSON that the billing library
 * parses. After each test the user is reset to owning nothing, because PurchaseManager is a
 * singleton whose state would otherwise carry into the next test.
 */
package com.peldanex.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.purchase.billing.BillingClientLifecycle;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.fragments.PlusFragment;
import com.peldanex.util.adapter.ProFeatureAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Pro page, purchase flow and premium status over the real billing client (no store on this host). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProPageTest {

    /**
     * One OK result, reused for every callback.
     */
    public static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    @Before
    public void startApp() {
        AppProcess.start();
    }

    @After
    public void userOwnsNothing() {
        // An empty purchase list returns the shared PurchaseManager to the unpaid state before the
        // next test.
        billing().onPurchasesUpdated(OK, Collections.<Purchase>emptyList());
        idle();
    }

    private static BillingClientLifecycle billing() {
        return PurchaseManager.getInstance().getBillingClientLifecycle();
    }

    private static void idle() {
        // Runs the tasks queued on the main thread, where the billing updates are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase as Play reports it: raw purchaseState 0 is purchased, 4 is pending. */
    public static Purchase purchase(int rawState) throws Exception {
        // purchaseState is spliced in raw; the empty second argument is the signature.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.peldanex\",\"productId\":\"wobble_monthly\","
                + "\"purchaseTime\":1,\"purchaseState\":" + rawState + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
    }

    private GenericActivity openProPage() {
        GenericActivity host = (GenericActivity) AppProcess.launch(new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class));
        // launchProPage starts GenericActivity for result with the ProPage id. The test checks
        // that intent and then launches it itself to get the page.
        host.launchProPage();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(R.id.ProPage, intent.getIntExtra("bundle_key_deeplink", 0));
        return (GenericActivity) AppProcess.launch(intent);
    }

    @Test
    public void proPageOpensFromLaunchProPageAndShowsTheFeatureCarousel() {
        GenericActivity page = openProPage();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PlusFragment);
        RecyclerView carousel = page.findViewById(R.id.autoscrollRecycler);
        ProFeatureAdapter features = (ProFeatureAdapter) carousel.getAdapter();
        // 80 items are expected in the carousel.
        assertEquals(80, features.getItemCount());
        assertEquals(R.raw.onboard1, features.getRawData(10));
        RecyclerView.Adapter adapter = features;
        // The slide is created and bound by hand at position 0, so its message text can be read
        // without depending on layout.
        RecyclerView.ViewHolder slide = adapter.createViewHolder(carousel, 0);
        adapter.bindViewHolder(slide, 0);
        assertEquals(page.getString(R.string.purchase_desc_1), ((TextView) slide.itemView.findViewById(R.id.tvMessage)).getText().toString());
        // The carousel advances by itself every 500 ms.
        assertTrue(carousel.getChildCount() > 0);
        // After setup, the first visible child is past position 0, so the carousel has already
        // moved.
        assertTrue(carousel.getChildAdapterPosition(carousel.getChildAt(0)) > 0);
        // No store answers here: no plan rows and no Continue button.
        assertEquals(View.GONE, page.findViewById(R.id.btnContinue).getVisibility());
    }

    @Test
    public void buyingOnThisHostLeavesTheUserUnpaid() throws Exception {
        GenericActivity page = openProPage();
        // The store's answer to the SKU query, handed to the billing listener as Play would.
        billing().onSkuDetailsResponse(OK, Arrays.asList(new SkuDetails("{\"productId\":\"wobble_monthly\",\"type\":\"subs\","
                + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"Monthly\","
                + "\"subscriptionPeriod\":\"P1M\"}")));
        idle();
        RecyclerView plans = page.findViewById(R.id.product_plan_recycler);
        // Measured and laid out by hand so the plan row exists as a child.
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 1080, 800);
        // The row shows the price, a slash and the localized month string.
        assertEquals("$1.99/" + page.getString(R.string.string_month), ((TextView) plans.getChildAt(0).findViewById(R.id.tvDiscount)).getText().toString());
        View buy = page.findViewById(R.id.btnContinue);
        assertEquals(View.VISIBLE, buy.getVisibility());

        // With no store on this host, the click leaves the purchase state false, ads on, and the
        // page open.
        buy.performClick();
        idle();
        assertEquals(Boolean.FALSE, PurchaseManager.getInstance().getPurchaseState().getValue());
        assertFalse(PurchaseManager.getInstance().isPremium());
        assertTrue(PurchaseManager.getInstance().isAdEnabled());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPurchaseFromBillingMakesThePremiumUserAndAPendingOneDoesNot() throws Exception {
        assertFalse(PurchaseManager.getInstance().isPremium());
        // Raw state 4, a pending purchase, must not grant premium.
        billing().onPurchasesUpdated(OK, Collections.singletonList(purchase(4)));
        idle();
        assertFalse(PurchaseManager.getInstance().isPremium());

        List<Purchase> bought = Collections.singletonList(purchase(0));
        // Raw state 0 grants premium, turns ads off, lifts the premium block, and publishes the
        // same list through getPurchases.
        billing().onPurchasesUpdated(OK, bought);
        idle();
        assertTrue(PurchaseManager.getInstance().isPremium());
        assertFalse(PurchaseManager.getInstance().isAdEnabled());
        assertFalse(PurchaseManager.getInstance().blockPremium());
        assertEquals(bought, PurchaseManager.getInstance().getPurchases().getValue());
    }
}
