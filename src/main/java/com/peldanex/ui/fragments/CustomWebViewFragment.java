/*
 * Fragment showing one web page in a WebView, with a progress bar that hides when loading
 * finishes. The caller sets the URL, and optionally the title, before the view is built;
 * onCreateView inflates the layout and, when a URL is present, configures the WebView and loads
 * it. Back presses walk the WebView history before falling back to BaseFragment, and pause, resume
 * and view destruction are passed on to the WebView.
 */
package com.peldanex.ui.fragments;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.peldanex.R;
import com.peldanex.ui.actionbar.ActionBarGeneric;

public class CustomWebViewFragment extends BaseFragment {
    /**
     * Private field apart from BaseFragment's mView; the layout is inflated once per view and kept
     * for reuse until onDestroyView.
     */
    private View mView;
    /**
     * Read only when the view is first built, so setting it afterwards loads nothing.
     */
    private String webUrl;
    private WebView webView;
    private ProgressBar progressBar;
    private String actionBarTitle;

    private void populateView() {
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        webView = (WebView) mView.findViewById(R.id.webView);
        if (!TextUtils.isEmpty(webUrl)) {
            setWebView();
        }
    }

    @Override
    public void initUiFirstTime() {

    }

    private void setWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        // With a client set, links load inside this WebView; shouldOverrideUrlLoading returning
        // false keeps every navigation here.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never load a page whose certificate failed validation.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(webUrl);
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A kept view is reused as is; if it still has a parent it is detached first, since a view
        // can be added to only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.view_custom_web, container, false);
            populateView();
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    public void onDestroyView() {
        if (webView != null) {
            // Nulling webView after destroy makes canGoBack, onPause and onResume skip it.
            webView.destroy();
            webView = null;
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers applies to all WebViews in the process, so onResume must call
            // resumeTimers to restore them.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void setActionBar() {
        // Falls back to the app name once and stores it, so later resumes reuse it.
        if (TextUtils.isEmpty(actionBarTitle)) {
            actionBarTitle = mContext.getString(R.string.app_name);
        }

        setActionBar(new ActionBarGeneric(mContext, actionBarTitle));
    }

    public void setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
    }

}
