/*
 * Process-wide singleton that builds image search API requests and hands them to the shared
 * HttpManager queue. Each request parses its response as Categories and delivers it or an error to
 * the caller's listeners. Caching is turned on for every request, so repeated queries may be
 * answered from cache.
 */
package com.peldanex.managers;

import com.android.volley.Response;
import com.peldanex.models.Categories;
import com.peldanex.util.feed.HttpManager;
import com.peldanex.util.feed.Pramas;

import java.net.URLEncoder;

public class ImageSearch {

    private static ImageSearch imageSearch;
    private static final int mRefreshIntervalInMinutes = 240;

    public static ImageSearch getInstance(){
        if (imageSearch == null){
            imageSearch = new ImageSearch();
        }
        return imageSearch;
    }

    /**
     * Fixed query for trending popular photos: the first page, with 150 per page.
     */
    public void getDefaultImages( Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        String defPath = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&image_type=photo&order=popular&response_group=fullHDURL&trending=true&page=1&per_page=150&safesearch=true";

        Pramas request = new Pramas(defPath, Categories.class, listener, errorListener);
        request.setShouldCache(true);

        HttpManager.getInstance().queueJob(request);
    }

    public void search(  final String path, final int page, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        String url = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&order=popular&image_type=photo&response_group=fullHDURL&q=<category>&page=<page>&per_page=150&safesearch=true";

        // The category text is form-encoded, so "red car" on page 2 becomes q=red+car and page=2.
        url = url.replace("<category>", URLEncoder.encode(path)).replace("<page>", String.valueOf(page));

        Pramas request = new Pramas(url, Categories.class, listener, errorListener);
        request.setShouldCache(true);

        HttpManager.getInstance().queueJob(request);
    }
}
