/*
 * Tests the home screen's left drawer, each test on its own home activity from
 * LauncherActivityTest.launchHome. The menu button opens the drawer, and the share, rate and
 * feedback rows send their intents. The tutorial and walkthrough rows open GenericActivity with a
 * deeplink id. The premium row's label and target follow the purchase state, reread only when the
 * screen is left and resumed.
 */
package com.peldanex.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.payment.ProPageTest;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.activities.LauncherActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeftDrawerViewTest {

    /**
     * Set at the start of each test; tap reads its views and its shadow's started-activity queue.
     */
    private FragmentActivity home;

    /**
     * Clicks a row by id and pops the intent it started, so each call returns only that row's
     * launch.
     */
    private Intent tap(int row) {
        home.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuButtonOpensTheDrawer() {
        home = LauncherActivityTest.launchHome();
        home.findViewById(R.id.btnSettings).performClick();
        // The drawer slides in as frames are drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        // Thirty passes of 20 ms advance the main looper clock by 600 ms. Each pass draws the
        // whole window, so the drawer's slide keeps moving until it rests open.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }

        assertTrue(((DrawerLayout) home.findViewById(R.id.DrawerLayout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void shareRateAndFeedbackRowsSendTheirIntents() {
        home = LauncherActivityTest.launchHome();

        Intent share = tap(R.id.LeftMenuShareApp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so the shared text is
        // read from the inner intent.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        Intent rate = tap(R.id.LeftMenuRateApp);
        // Rating goes to the store through a market: URI.
        assertEquals("market", rate.getData().getScheme());

        Intent feedback = tap(R.id.LeftMenuFeedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@mail.example", feedback.getData().toString());
    }

    @Test
    public void tutorialsAndWalkthroughRowsOpenTheirPages() {
        home = LauncherActivityTest.launchHome();

        Intent tutorials = tap(R.id.LeftMenuTutorials);
        assertEquals(GenericActivity.class.getName(), tutorials.getComponent().getClassName());
        // The tutorials row passes its own view id as the deeplink, while the walkthrough row
        // passes R.id.WalkThrough.
        assertEquals(R.id.LeftMenuTutorials, tutorials.getIntExtra("bundle_key_deeplink", 0));
        assertEquals(R.id.WalkThrough, tap(R.id.LeftMenuWalkthrough).getIntExtra("bundle_key_deeplink", 0));
    }

    @Test
    public void premiumRowFollowsThePurchaseStateOnResume() throws Exception {
        home = LauncherActivityTest.launchHome();
        View row = home.findViewById(R.id.LeftMenuPremium);
        TextView text = row.findViewById(R.id.text);

        // Free user: upgrade, which opens the pro page.
        assertEquals(home.getString(R.string.wobble_plus), text.getText().toString());
        // A free user's row opens GenericActivity on the ProPage deeplink.
        assertEquals(R.id.ProPage, tap(R.id.LeftMenuPremium).getIntExtra("bundle_key_deeplink", 0));

        // A plan bought through billing (only test code can hand it one): manage that subscription in the store.
        PurchaseManager.getInstance().getBillingClientLifecycle().onPurchasesUpdated(ProPageTest.OK, Collections.singletonList(ProPageTest.purchase(0)));
        // settle lets the purchase update finish. leaveAndReturn then runs the pause and resume
        // cycle, during which the row is refreshed.
        AppProcess.settle();
        AppProcess.leaveAndReturn();
        assertEquals(home.getString(R.string.subscription_manage), text.getText().toString());
        // A subscriber's row opens the store's manage page for the bought plan's sku.
        assertTrue(tap(R.id.LeftMenuPremium).getData().toString().contains("sku=wobble_monthly"));

        // Premium without a subscription: no row.
        DeviceResourceManager.writeToPreferences(home, "PREF_IS_SUBSCRIPTION", "");
        PurchaseManager.getInstance().initializeVerificationData();
        AppProcess.leaveAndReturn();
        assertEquals(View.GONE, row.getVisibility());
    }
}
