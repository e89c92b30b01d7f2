/*
 * Sends catalogue and image-search requests through HttpManager and ImageSearch to the local
 * server from TestServer, whose URL replaces UrlConstants.SERVER_URL before each test. Both
 * listeners write into one shared slot, so a test finds there either the parsed response or a
 * VolleyError. await() polls that slot while draining the main looper, where Volley delivers
 * results. The tests cover parsing into OverlaysList and Categories, the cache entry's lifetime, a
 * query containing "&", and a 404 reaching the error listener.
 */
package com.peldanex.util.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldanex.application.BaseApplication;
import com.peldanex.managers.ImageSearch;
import com.peldanex.models.Categories;
import com.peldanex.models.OverlaysList;
import com.peldanex.ui.feed.FeedParams;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.util.constants.UrlConstants;

import com.peldanex.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;

/** Catalogue fetches through HttpManager against the replacement server: parsing, the fixed-lifetime cache, errors. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HttpManagerTest {
    /**
     * One slot shared by both listeners. A test must reset it to null before a second request, or
     * await() returns the old answer at once.
     */
    private final Object[] result = new Object[1];
    private final Response.Listener<Object> listener = response -> result[0] = response;
    private final Response.ErrorListener errorListener = error -> result[0] = error;

    @Before
    public void pointAtServer() throws Exception {
        AppProcess.start();
        UrlConstants.SERVER_URL = TestServer.start();
    }

    private Object await() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // Volley's delivery runs on the test thread.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    @Test
    public void catalogueIsParsedAndCachedForItsLifetime() throws Exception {
        String url = "https://config.example/o/png_config.json?alt=media";
        FeedParams params = new FeedParams(url, OverlaysList.class, listener, errorListener);
        // A 30-minute cache lifetime, checked below against the stored entry's ttl.
        params.setCachingTimeInMins(30);
        // Taken before queueing, so it gives the lower bound for the ttl.
        long before = System.currentTimeMillis();
        HttpManager.getInstance().queueJob(params);

        OverlaysList catalogue = (OverlaysList) await();
        // The first group must be Shapes with two items; its second item is a premium Lottie item.
        Overlays group = (Overlays) catalogue.getLayerLists().get(0);
        assertEquals("Shapes", group.getDisplayName());
        assertEquals(2, group.getItemCount());
        Overlay dot = (Overlay) group.getItems().get(1);
        assertTrue(dot.isLottie() && dot.isPremium());

        // The server sends no cache headers: the entry lives the 30 minutes the request asked for.
        Cache.Entry entry = BaseApplication.getInstance().getRequestQueue().getCache().get(UrlConstants.getUrl(url));
        assertNotNull(entry);
        assertTrue(new String(entry.data, StandardCharsets.UTF_8).contains("\"overlaysList\""));
        // ttl is an absolute time in milliseconds: 30 × 60,000 = 1,800,000 ms after the moment of
        // caching, so it falls between before + 30 minutes and now + 30 minutes.
        assertTrue(entry.ttl >= before + 30 * 60_000L && entry.ttl <= System.currentTimeMillis() + 30 * 60_000L);
        // softTtl equal to ttl means the entry stays fresh for the whole 30 minutes, with no
        // earlier refresh point.
        assertEquals(entry.ttl, entry.softTtl);
    }

    @Test
    public void searchQueryIsAnsweredFromTheServersImages() throws Exception {
        // Asks for page 1 of the query; the server's single match has a 320×180 preview.
        ImageSearch.getInstance().search("orange sea", 1, listener, errorListener);

        Categories categories = (Categories) await();
        assertEquals(1, categories.getArrlistItem().size());
        Categories.Category hit = categories.getArrlistItem().get(0);
        assertTrue(hit.getImgUrl().endsWith("/orange-sunset-sea.jpg"));
        assertEquals(320, hit.getPreviewWidth());
        assertEquals(180, hit.getPreviewHeight());

        // "&" is part of the query text: both words must match, and no image holds both.
        result[0] = null;
        // With the slot cleared, await() waits for this answer instead of returning the first
        // search's result.
        ImageSearch.getInstance().search("forest & sea", 1, listener, errorListener);
        assertTrue(((Categories) await()).getArrlistItem().isEmpty());
    }

    @Test
    public void missingFileReachesTheErrorListener() throws Exception {
        FeedParams params = new FeedParams("https://config.example/o/missing_config.json?alt=media", String.class, listener, errorListener);
        // The request skips the cache, and the error's networkResponse carries the server's 404
        // status.
        params.setShouldCache(false);
        HttpManager.getInstance().queueJob(params);

        VolleyError error = (VolleyError) await();
        assertEquals(404, error.networkResponse.statusCode);
    }
}
