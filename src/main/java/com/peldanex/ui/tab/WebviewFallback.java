/*
 * Opens a URI inside the app's own GenericActivity by passing the URL, a web page deep-link id and
 * an action bar title as intent extras.
 */
package com.peldanex.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peldanex.R;
import com.peldanex.ui.activities.GenericActivity;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
    /**
     * Set at construction and used as the action bar title of every URI this instance opens.
     */
    private String actionBarTitle;
    public WebviewFallback(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent Listingintent = new Intent(activity, GenericActivity.class);
        Listingintent.putExtra("bundle_key_deeplink", R.id.WebPage);
        // The full URL travels as the first extra parameter string.
        Listingintent.putExtra("bundle_key_deeplink_extraparam1", uri.toString());
        Listingintent.putExtra("bundle_actionbar_title", actionBarTitle);
        Listingintent.putExtra("bundle_show_actionbar", true);
        activity.startActivity(Listingintent);
    }
}
