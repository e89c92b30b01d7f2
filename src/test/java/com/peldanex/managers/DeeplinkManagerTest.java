/*
 * Checks the DeeplinkManager singleton with a GenericActivity host built by Robolectric. A link
 * goes through two steps. checkDeeplink reads an intent's data or its url extra and stores what it
 * found. handleDeeplink then starts the matching activity from the host, and the test reads that
 * intent back from the activity's shadow. Links that name an editor page are only stored until
 * handled, and the last test runs the same path through LauncherActivity.
 */
package com.peldanex.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peldanex.R;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.activities.LauncherActivity;

import com.peldanex.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

/** Each kind of deep link is routed where the code sends it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeeplinkManagerTest {
    private GenericActivity activity;
    /**
     * A singleton, so its stored link would outlive a test unless cleared.
     */
    private final DeeplinkManager manager = DeeplinkManager.getInstance();

    @Before
    public void setUp() {
        AppProcess.start();
        activity = Robolectric.buildActivity(GenericActivity.class).setup().get();
        // Clearing after the host is built keeps a link recorded by an earlier test from leaking
        // into this one.
        manager.clear();
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Fails at once if the link is not recognized. Otherwise it returns the next activity the host
     * started, or null if none was started.
     */
    private Intent follow(String url) {
        assertTrue(manager.checkDeeplink(link(url)));
        manager.handleDeeplink(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void videoLinkPlaysTheTutorial() {
        assertTrue(manager.checkDeeplink(link("https://studio-links.example/video/v10ZtmzkQB8")));
        assertTrue(manager.handleDeeplink(activity));
        // No YouTube app here: the watch page opens in the app's web page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(R.id.WebPage, started.getIntExtra("bundle_key_deeplink", 0));
        // The video id, the link's last path segment, becomes the v parameter of the watch page
        // passed as the first extra parameter.
        assertEquals("http://www.youtube.com/watch?v=v10ZtmzkQB8", started.getStringExtra("bundle_key_deeplink_extraparam1"));
    }

    @Test
    public void purchaseLinkOpensTheProPage() {
        Intent started = follow("https://studio-links.example/purchase");
        assertEquals(GenericActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.id.ProPage, started.getIntExtra("bundle_key_deeplink", 0));
    }

    @Test
    public void rateAndUpdateLinksOpenTheStore() {
        // Both kinds must end in an ACTION_VIEW intent with the market scheme.
        for (String kind : new String[]{"rate", "update"}) {
            Intent started = follow("https://studio-links.example/" + kind);
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("market", started.getData().getScheme());
        }
    }

    @Test
    public void otherWebLinkFromTheExtrasOpensTheWebPage() {
        // No data Uri here: the link and its message come only from the url and message extras.
        Intent intent = new Intent().putExtra("url", "https://site.example/news").putExtra("message", "New effects");
        assertTrue(manager.checkDeeplink(intent));
        assertEquals("New effects", manager.getMessage());
        manager.handleDeeplink(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(R.id.WebPage, started.getIntExtra("bundle_key_deeplink", 0));
        assertEquals("https://site.example/news", started.getStringExtra("bundle_key_deeplink_extraparam1"));
        // The message is consumed by handling and reads null afterwards.
        assertNull(manager.getMessage());
    }

    @Test
    public void pageLinkIsKeptForTheEditorUntilHandled() {
        // The same path under a custom scheme is rejected; only the web form is recognized.
        assertFalse(manager.checkDeeplink(link("wobble://overlay/7")));
        assertTrue(manager.checkDeeplink(link("https://studio-links.example/overlay/7")));
        assertEquals(R.id.drawer_overlay, manager.getPage());
        assertEquals("7", manager.getPageParams());
        // A page link starts nothing and handleDeeplink returns false, yet handling still clears
        // the stored page back to -1.
        assertFalse(manager.handleDeeplink(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(-1, manager.getPage());
    }

    @Test
    public void launcherKeepsAPageLinkThroughOnboardingAndHandlesLinksWhenHomeLoads() {
        // After the first launch the page link is still stored, even though onboarding comes
        // first.
        AppProcess.launch(new Intent(activity, LauncherActivity.class).setData(Uri.parse("https://studio-links.example/overlay/7")));
        assertEquals(R.id.drawer_overlay, DeeplinkManager.getInstance().getPage());
        // The second launch carries its link in the url extra. The store intent is read from the
        // activity that launch returns, and the page stored by the first launch is gone
        // afterwards.
        Activity home = AppProcess.launch(new Intent(activity, LauncherActivity.class).putExtra("url", "https://studio-links.example/rate"));
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
        assertEquals(-1, DeeplinkManager.getInstance().getPage());
    }
}
