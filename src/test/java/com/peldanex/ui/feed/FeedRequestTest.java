package com.peldanex.ui.feed;

import static org.junit.Assert.*;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.peldanex.models.Categories;

import com.peldanex.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;

/** FeedRequest's body rules: non-object bodies are wrapped, a single object stands for a list, bad JSON is a ParseError. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedRequestTest {

    @Before
    public void startApp() {
        AppProcess.start();
    }

    @Test
    public void bodiesAreWrappedAndSingleObjectsBecomeLists() {
        FeedRequest text = new FeedRequest(0, "u", String.class, null, null);
        Response<Object> wrapped = text.parseNetworkResponse(new NetworkResponse("[1,2]".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{data:[1,2]}", wrapped.result);

        // "hits" given as one object instead of an array still yields a list of one.
        FeedRequest search = new FeedRequest(0, "u", Categories.class, null, null);
        Response<Object> one = search.parseNetworkResponse(new NetworkResponse(
                "{\"hits\":{\"webformatURL\":\"w\",\"largeImageURL\":\"l\"}}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("l", ((Categories) one.result).getArrlistItem().get(0).getImgUrl());

        Response<Object> broken = search.parseNetworkResponse(new NetworkResponse("{\"hits\":[".getBytes(StandardCharsets.UTF_8)));
        assertTrue(broken.error instanceof ParseError);
    }
}
