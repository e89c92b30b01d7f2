/*
 * Supplies the URLs, query parameter names and header names used for outside requests. getUrl can
 * also redirect absolute http or https URLs to a single configured base. SERVER_URL is read from a
 * system property when the class loads. Because it is not final, it can be changed later, and
 * getUrl reads its current value on each call.
 */
package com.peldanex.util.constants;

import com.android.volley.UrlTypes;

public class UrlConstants extends UrlTypes {

    /**
     * Where the outside hosts are reached: null (the default) keeps each URL as the code names it;
     * a base such as "http://127.0.0.1:8765" (system property "wobble.server") sends
     * "https://host/path" to "http://127.0.0.1:8765/host/path" instead.
     */
    public static String SERVER_URL = System.getProperty("wobble.server");

    public static String getUrl(String url) {
        if (SERVER_URL == null || url == null || !url.matches("https?://.*")) {
            return url;
        }
        return SERVER_URL + "/" + url.substring(url.indexOf("//") + 2);
    }

    public static final String PARAMETER_APPNAME = "appname";
    public static final String PARAMETER_LOCALE = "locale";
    public static final String PARAMETER_APP_VERSION = "appVersion";
    public static final String PARAMETER_PLATFORM = "platform";
    public static final String ANDROID = "android";
    public static final String PARAMETER_LANGUAGE = "lang";

    /**
     * Ends with "v=", so a value appended directly becomes that query parameter.
     */
    public static final String YOUTUBE_URL = "http://www.youtube.com/watch?v=";

    public static final String URL_SETTINGS_TNC = "https://docs.google.com/document/d/e/2PACX-1vTPDcmkiraUTHtmzKnJcKEEAsrzhIukrR0S_J1CuC10SJe9zFCTHrKwOUDCnY7nAIw846vToPqeaxzD/pub";
    public static final String URL_SETTINGS_PRIVACY_POLICY = "https://docs.google.com/document/d/e/2PACX-1vTPDcmkiraUTHtmzKnJcKEEAsrzhIukrR0S_J1CuC10SJe9zFCTHrKwOUDCnY7nAIw846vToPqeaxzD/pub";

    public static final String info_camerafx = "v-Z4bvY2dVU";
    public static final String info_glitch = "ghT9PV_c-ME";
    public static final String info_motion = "v10ZtmzkQB8";
    public static final String info_full = "7mBjl4MkyfM";
    public static final String info_element = "JQD-gtptlHc";
    public static final String info_overlay = "2sPCFqMSjr0";
    public static final String info_geometry = "moM3fr7eEZk";

    public static final String EXTENTION_PNG = ".png";
    public static final String EXTENTION_SVG = ".svg";

    /**
     * IMAGE_SEARCH_URL contains a literal "<category>" token that must be replaced before use, or
     * it is sent as-is. The default URL has no q parameter and asks for trending results instead.
     * Both request page 1 with 150 results per page.
     */
    public static final String IMAGE_SEARCH_DEFAULT_URL = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&image_type=photo&order=popular&response_group=fullHDURL&trending=true&page=1&per_page=150&safesearch=true";
    public static final String IMAGE_SEARCH_URL = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&order=popular&image_type=photo&response_group=fullHDURL&q=<category>&page=1&per_page=150&safesearch=true";

    /**
     * The rating URL uses the "market" scheme, so getUrl never rewrites it. The two https URLs
     * differ only in their utm_campaign value.
     */
    public static final String APPSTORE_RATING_URL = "market://details?id=wobble.photoanimator.videomaker.loop.motion";
    public static final String APPSTORE_URL = "https://play.google.com/store/apps/details?id=wobble.photoanimator.videomaker.loop.motion&utm_source=android_wobble&utm_medium=app&utm_campaign=share_image";
    public static final String SHARE_APPSTORE_URL = "https://play.google.com/store/apps/details?id=wobble.photoanimator.videomaker.loop.motion&utm_source=android_wobble&utm_medium=app&utm_campaign=share_app";

    /**
     * HEADER_API_VERSION_VALUE is the value paired with HEADER_API_VERSION_KEY. The other
     * constants are header names only.
     */
    public static final String HEADER_REQUEST_TOKEN_KEY = "requestToken";
    public static final String HEADER_DEVICE_ID_KEY = "deviceId";
    public static final String HEADER_API_VERSION_KEY = "apiVersion";
    public static final String HEADER_API_VERSION_VALUE = "0.1";
    public static final String HEADER_REQUEST_TIME = "requestTime";
    public static final String HEADER_IP_ADDRESS = "ipAddress";
}
