/*
 * Chooses, loads and displays ads from AdMob, DFP (Google Publisher) and Facebook Audience
 * Network, using an ad configuration parsed from JSON that comes from preferences or from a
 * bundled raw resource. One shared instance comes from getInstance, and onCreate must run before
 * the other calls: it records a start time, parses the config, requests consent info and builds
 * the interstitial object. Banner and native loads put a label into the static adRequests set, and
 * a loaded ad is attached to its container only while that label is still present. Interstitials
 * are throttled by elapsed time since mLastAdShownTime. After a first load failure, the
 * interstitial is rebuilt once on the other network, under the fallback flag.
 */
package com.peldanex.util.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.AdsConfig;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.util.Utils;
import com.peldanex.util.constants.Constants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AdLoader {

    /**
     * Minimum milliseconds since mLastAdShownTime before an interstitial may show. It starts at 30
     * seconds and is later replaced by the config's delay or time gap, converted from seconds.
     */
    private long mThresholdTime = 30*1000;

    /**
     * Cooldown applied once an interstitial closes or auto-shows, taken from the config's time gap
     * times 1000. The default is 180 seconds.
     */
    private long mNextThresholdTime = 180*1000;

    /**
     * Counts showInterstitialAd calls that pass the ad-enabled and null checks, whether or not an
     * ad actually shows. destroy resets it.
     */
    private int mInterAdShownInSession = 0;

    private int mBackClickCounter = 0;

    /**
     * Wall-clock millis of the last close, session start or timer reset. The value -1 set by
     * destroy blocks the auto-show in onAdLoaded, but in checkAndShowInterstitialAd it makes the
     * elapsed time larger than any threshold.
     */
    private long mLastAdShownTime = -1;

    /**
     * Parsed config. The getters here return null while it is null.
     */
    private AdsConfig mConfig;

    private static AdLoader mLoader;

    /**
     * Labels of banner and native requests still awaiting a result. It is static, so it outlives
     * destroy. A success removes its label, and the label's presence gates both attaching the view
     * and banner fallback.
     */
    private static Set<String> adRequests = new HashSet<>();

    /**
     * Set by init and cleared by destroy. adListener casts it to Activity, so init must be given
     * an Activity.
     */
    private Context context;

    /**
     * Holds a Google InterstitialAd, a PublisherInterstitialAd or a Facebook InterstitialAd, typed
     * as Object so one field can hold any network's type. Every use dispatches on instanceof. It
     * is null when ads are disabled or the config has no "inter" entry.
     */
    private Object interstitialAd;

    /**
     * True while an interstitial retry on the other network is pending. It is set on the first
     * failure and cleared on load, on close and on back click, so each failure chain switches
     * networks at most once.
     */
    private boolean fallback;

    /**
     * Feed slots filled by setValues from the "feed" ads whose order is 1, 2 or 3.
     */
    private AdsConfig.Ads firstFeedAd;

    private AdsConfig.Ads secondFeedAd;

    private AdsConfig.Ads thirdFeedAd;

    /**
     * Listener shared by interstitials of every network. Facebook interstitials forward into it
     * through wrapper listeners, with errors reported as code -1.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            // Clearing fallback lets the next failure retry the other network, and the singleton's
            // onAdClosed starts the longer cooldown.
            fallback = false;
            AdLoader.getInstance().onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // Runs only on a first failure in the chain. With fallback already true,
            // initInterstitialAd picks the other network; the new object is unloaded, so the check
            // below starts its load if the cooldown has elapsed.
            if (context != null && Utils.isAlive((Activity) context) && !fallback) {
                fallback = true;
                interstitialAd = initInterstitialAd(context, adListener);
                checkAndShowInterstitialAd();
            }
        }

        @Override
        public void onAdLoaded() {
            // The singleton's onAdLoaded shows the ad immediately only when the cooldown has
            // already elapsed, so a load finishing early just leaves the ad ready for the next
            // check.
            super.onAdLoaded();
            fallback = false;
            AdLoader.getInstance().onAdLoaded(interstitialAd);
        }

    };

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static AdLoader getInstance(){
        if(mLoader == null) {
            mLoader = new AdLoader();
        }
        return mLoader;
    }

    /**
     * Stored JSON takes priority over the bundled resource. When the stored timestamp is more than
     * one day old (86,400,000 ms), refresh runs, and a missing timestamp defaults to 0, which
     * always counts as stale.
     */
    private void init(final Context ctx){
        context = ctx;
        String strVal = DeviceResourceManager.getStringPreferences(WobbleApplication.getInstance(), "PREFF_AD_CONFIG_V4");
        if(TextUtils.isEmpty(strVal)){
            initLocally();
            refresh();
        }else{
            setValues(strVal);
            long refreshTime = DeviceResourceManager.getLongPreferences(WobbleApplication.getInstance(), "PREFF_AD_CONFIG_TIMESTAMP", 0);
            if(System.currentTimeMillis() > refreshTime + 1*24*60*60*1000) {
                refresh();
            }
        }

        // mConfig must be non-null here, which needs either the stored or the bundled JSON to
        // parse.
        ArrayList<String> adIds = mConfig.getAdMobAds();
        String[] admobAdIds = adIds.toArray(new String[adIds.size()]);
        // Asks the consent SDK to update its status for these publisher ids. The result is ignored
        // here, and setEuInformation later reads the EEA location flag from the same
        // ConsentInformation.
        ConsentInformation consentInformation = ConsentInformation.getInstance(WobbleApplication.getInstance());
        ConsentInfoUpdateListener consentInfoUpdateListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        };
        consentInformation.requestConsentInfoUpdate(admobAdIds, consentInfoUpdateListener);
        // Built after the config is parsed because initInterstitialAd reads the "inter" entry and
        // sets both thresholds from it.
        interstitialAd = initInterstitialAd(ctx, adListener);
    }

    /**
     * Any exception, such as a missing resource or bad JSON, is printed and leaves mConfig
     * unchanged.
     */
    private void initLocally() {
        try {
            InputStream stream = WobbleApplication.getInstance().getResources().openRawResource(R.raw.ads_config);
            String json = Utils.inputStreamToString(stream);
            setValues(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the Ads entry by editorLabel and passes that same label on as the placement.
     */
    public void load(Context context,  ViewGroup containerView, String recentAdLabel, String editorLabel) {
        AdsConfig.Ads ads = getAd(editorLabel);
        load(context, containerView, recentAdLabel, ads, editorLabel);
    }

    /**
     * With null ads nothing loads. For a banner, height -1 selects SMART_BANNER, and any other
     * value uses width x height, e.g. 320 x 50. The network comes from Constants: the home default
     * for placement "home" and the edit default otherwise. Native ads always use the edit default.
     * An unknown type or network loads nothing.
     */
    public void load(final Context context, final ViewGroup containerView, final String recentAdLabel, final AdsConfig.Ads ads, final String adPlacement) {
        if (ads != null) {
            String type = ads.getAdType();
            if ("banner".equals(type)) {
                int height = ads.getHeight();
                int width = ads.getWidth();
                AdSize adMobBannerSize = null;
                if (height == -1) {
                    adMobBannerSize = AdSize.SMART_BANNER;
                } else {
                    adMobBannerSize = new AdSize(width, height);
                }
                String adNetwork = Constants.DEFAULT_ADNETWORK_EDIT;
                if (!TextUtils.isEmpty(adPlacement)) {
                    if ("home".equals(adPlacement)) {
                        adNetwork = Constants.DEFAULT_ADNETWORK_HOME;
                    }
                }

                if ("admob".equals(adNetwork)) {
                    loadAdMobBannerAd(context, containerView, ads, adMobBannerSize, recentAdLabel, false);
                } else if ("fb".equals(adNetwork)) {
                    loadFacebookBannerAd(context, containerView, ads, adMobBannerSize, recentAdLabel, false);
                } else if ("dfp".equals(adNetwork)) {
                    loadDFPBannerAd(context, containerView, ads.getAdCode(), adMobBannerSize, recentAdLabel, false);
                }
            } else if ("native".equals(type)) {
                String adNetwork = Constants.DEFAULT_ADNETWORK_EDIT;
                if ("fb".equals(adNetwork)) {
                    loadFacebookNativeAd(context, containerView, recentAdLabel, ads, false);
                } else if ("admob".equals(adNetwork)) {
                    loadAdMobNativeAd(context, containerView, recentAdLabel, ads, false);
                }
            }
        }
    }

    /**
     * Loads only while ads are enabled. A failure is only passed to the superclass, so the label
     * stays in adRequests and no other network is tried.
     */
    private void loadDFPBannerAd(final Context context, final ViewGroup containerView, String adCode, AdSize adSize, final String recentAdLabel, final boolean fallback) {
        if(PurchaseManager.getInstance().isAdEnabled()) {
            adRequests.add(recentAdLabel);
            final PublisherAdView adView = new PublisherAdView(context);
            if (adView.getAdUnitId() == null) {
                adView.setAdUnitId(adCode);
            }
            adView.setAdSizes(adSize);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // The label check drops results for requests that were cancelled or
                        // already filled under the same label.
                        if (adRequests.contains(recentAdLabel)) {
                            adRequests.remove(recentAdLabel);
                            if (containerView != null) {
                                // Clearing the container first leaves exactly one ad view in it,
                                // even after repeated loads.
                                containerView.removeAllViews();
                                containerView.setVisibility(View.VISIBLE);
                                containerView.addView(adView);
                            }
                        }
                    }catch (Exception e) {

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
            // setEuInformation returns the same builder typed as Object, so it is cast back before
            // build.
            PublisherAdRequest.Builder builder = (PublisherAdRequest.Builder) setEuInformation(new PublisherAdRequest.Builder());
            final PublisherAdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Requires a non-empty Facebook ad code. The view is always 50 dp high, and adSize is used
     * only when falling back to AdMob.
     */
    private void loadFacebookBannerAd(final Context context, final ViewGroup containerView, final AdsConfig.Ads ads, final AdSize adSize,  final String recentAdLabel, final boolean fallback) {
        if(PurchaseManager.getInstance().isAdEnabled() && !TextUtils.isEmpty(ads.getAdCode())) {
            adRequests.add(recentAdLabel);
            final AdView adView = new AdView(context, ads.getAdCode(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            com.facebook.ads.AdListener adViewListener = new com.facebook.ads.AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Falls back only on the first attempt and while the request is still pending.
                    // Passing true stops the chain after one switch, and the label stays in the
                    // set so the fallback's success can attach.
                    if(!fallback && adRequests.contains(recentAdLabel)) {
                        loadAdMobBannerAd(context, containerView, ads, adSize, recentAdLabel, true);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        if (adRequests.contains(recentAdLabel)) {
                            adRequests.remove(recentAdLabel);
                            if (containerView != null) {
                                containerView.removeAllViews();
                                containerView.setVisibility(View.VISIBLE);
                                containerView.addView(adView);
                            }
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            adView.setAdListener(adViewListener);
            adView.loadAd();
        }
    }

    /**
     * Mirrors the Facebook banner: needs a non-empty AdMob code, and a first failure switches to
     * Facebook with the fallback flag set.
     */
    private void loadAdMobBannerAd(final Context context, final ViewGroup containerView, final AdsConfig.Ads ads, final AdSize adSize, final String recentAdLabel, final boolean fallback) {
        if(PurchaseManager.getInstance().isAdEnabled() && !TextUtils.isEmpty(ads.getAdMobCode())) {
            adRequests.add(recentAdLabel);
            final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            if (adView.getAdUnitId() == null) {
                adView.setAdUnitId(ads.getAdMobCode());
            }
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        if (adRequests.contains(recentAdLabel)) {
                            adRequests.remove(recentAdLabel);
                            if (containerView != null) {
                                containerView.removeAllViews();
                                containerView.setVisibility(View.VISIBLE);
                                containerView.addView(adView);
                            }
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) { //Fires when ad fails to load.
                    super.onAdFailedToLoad(errorCode);
                    // Because the Facebook load is called with fallback true, its own error will
                    // not bounce back here.
                    if(!fallback && adRequests.contains(recentAdLabel)) {
                        loadFacebookBannerAd(context, containerView, ads, adSize, recentAdLabel, true);
                    }
                }

                @Override
                public void onAdOpened() {
                    //Fires when an expanded overlay opens.
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    //Fires when a link results in a user leaving the application.
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    //Fires when the open overlay closes.
                    super.onAdClosed();
                }
            });
            AdRequest.Builder builder = (AdRequest.Builder) setEuInformation(new AdRequest.Builder());
            final AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * The size comes straight from the config's width and height. A failure keeps the label in the
     * set and triggers no fallback.
     */
    private void loadAdMobNativeAd(Context context, final ViewGroup containerView, final String recentAdLabel, AdsConfig.Ads ads, boolean fallback) {
        if(PurchaseManager.getInstance().isAdEnabled()) {
            adRequests.add(recentAdLabel);
            final NativeExpressAdView adView = new NativeExpressAdView(context);
            if (adView.getAdUnitId() == null) {
                adView.setAdUnitId(ads.getAdMobCode());
            }
            adView.setAdSize(new AdSize(ads.getWidth(), ads.getHeight()));
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        if (adRequests.contains(recentAdLabel)) {
                            adRequests.remove(recentAdLabel);
                            if (containerView != null) {
                                containerView.removeAllViews();
                                containerView.setVisibility(View.VISIBLE);
                                containerView.addView(adView);
                            }
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) { //Fires when ad fails to load.
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    //Fires when an expanded overlay opens.
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    //Fires when a link results in a user leaving the application.
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    //Fires when the open overlay closes.
                    super.onAdClosed();
                }
            });
            AdRequest.Builder builder = (AdRequest.Builder) setEuInformation(new AdRequest.Builder());
            final AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Facebook native ad. Errors are ignored, so a failed request leaves its label in adRequests.
     */
    public void loadFacebookNativeAd(final Context context, final ViewGroup containerView, final String recentAdLabel,  final AdsConfig.Ads ads, boolean fallback) {
        if(PurchaseManager.getInstance().isAdEnabled()) {
            adRequests.add(recentAdLabel);
            final NativeAd nativeAd = new NativeAd(context, ads.getAdCode());
            NativeAdListener nativeAdListener = new NativeAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        if (adRequests.contains(recentAdLabel)) {
                            adRequests.remove(recentAdLabel);
                            // Height 400 selects HEIGHT_400. Every other height, including 120 and
                            // 300, ends at HEIGHT_300.
                            NativeAdView.Type adType = NativeAdView.Type.HEIGHT_300;
                            int height = ads.getHeight();
                            if (height == 120) {
                                adType = NativeAdView.Type.HEIGHT_300;
                            } else if (height == 300) {
                                adType = NativeAdView.Type.HEIGHT_300;
                            } else if (height == 400) {
                                adType = NativeAdView.Type.HEIGHT_400;
                            }
                            if (containerView != null) {
                                containerView.removeAllViews();
                                containerView.setVisibility(View.VISIBLE);
                                // The ad is rendered with the SDK's template view for the chosen
                                // type rather than a custom layout.
                                View adView = NativeAdView.render(context, nativeAd, adType);
                                containerView.addView(adView);
                            }
                        }
                    } catch (Exception e1) {

                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }
            };
            nativeAd.setAdListener(nativeAdListener);
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }
    }

    /**
     * Parses the JSON with Gson and then fills the feed slots from the "feed" placement.
     */
    private void setValues(String strVal) {
        Gson gson = new Gson();
        mConfig = gson.fromJson(strVal, AdsConfig.class);
        if (mConfig != null) {
            // Goes through getInstance, which is this same object once the singleton exists.
            // Orders other than 1 to 3 are skipped, a duplicate order keeps the last entry, and
            // slots absent from a new config keep their earlier ad.
            ArrayList<AdsConfig.Ads> ads = AdLoader.getInstance().getAllAds("feed");
            if (ads != null) {
                for (AdsConfig.Ads ad : ads) {
                    int order = ad.getOrder();
                    if (order == 1) {
                        firstFeedAd = ad;
                    } else if (order == 2) {
                        secondFeedAd = ad;
                    } else if (order == 3) {
                        thirdFeedAd = ad;
                    }
                }
            }
        }
    }

    /**
     * Returns null until a config has been parsed, and otherwise delegates the placement lookup to
     * AdsConfig.
     */
    public AdsConfig.Ads getAd(String adPlacement){
        if(mConfig != null)
        {
            return mConfig.getAd(adPlacement);
        }
        return null;
    }

    public ArrayList<AdsConfig.Ads> getAllAds(String placement){
        if(mConfig != null)
        {
            return mConfig.getAllAds(placement);
        }
        return null;
    }

    /**
     * Restarts the cooldown from now using the "inter" entry. For example, with a time gap of 120
     * and a delay of 30: a current threshold of 30,000 equals the delay and stays 30,000, while
     * the default 180,000 differs and becomes 120,000. The next threshold becomes 120,000 in both
     * cases.
     */
    public void resetTimer(){
        if(!PurchaseManager.getInstance().isAdEnabled()){
            return;
        }
        AdsConfig.Ads ads = getAdsByType("inter");
        if(ads != null) {
            long newVal = 1000 * ads.getTimeGap();
            long delay = 1000 * ads.getDelay();
            mNextThresholdTime = newVal;
        if(mThresholdTime != delay)
            mThresholdTime = newVal;
        else
            mThresholdTime = delay;
            mLastAdShownTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns null until a config has been parsed; the first entry of the given type comes from
     * AdsConfig.
     */
    private AdsConfig.Ads getAdsByType(String type){
        if(mConfig != null)
        {
            return mConfig.getAdByType(type);
        }
        return null;
    }

    /**
     * Returns true only when an ad is actually shown. The elapsed time must exceed the threshold:
     * for example, last shown at 100,000, now 140,000 and threshold 30,000 gives 40,000, which
     * passes. When the ad is not ready, Google types start a load only if none is in progress,
     * while the Facebook type re-requests on every call. A load that finishes later may then be
     * shown by onAdLoaded.
     */
    public boolean checkAndShowInterstitialAd(){
        if(!BaseApplication.getInstance().isGoodSession() || !PurchaseManager.getInstance().isAdEnabled()) {
            return false;
        }
        long start = System.currentTimeMillis() - mLastAdShownTime;
        if(interstitialAd != null && start > mThresholdTime) {
            if(interstitialAd != null ) {
                if(interstitialAd instanceof com.google.android.gms.ads.InterstitialAd) {
                    if(((com.google.android.gms.ads.InterstitialAd) interstitialAd).isLoaded()){
                        return showInterstitialAd(interstitialAd);
                    }else {
                        if(!((com.google.android.gms.ads.InterstitialAd) interstitialAd).isLoading()) {
                            requestNewInterstitial(interstitialAd);
                        }
                    }
                }else if(interstitialAd instanceof PublisherInterstitialAd) {
                    if(((PublisherInterstitialAd) interstitialAd).isLoaded()){
                        return showInterstitialAd(interstitialAd);
                    }else {
                        if(!((PublisherInterstitialAd) interstitialAd).isLoading()) {
                            requestNewInterstitial(interstitialAd);
                        }
                    }
                }else if(interstitialAd instanceof InterstitialAd) {
                    if(((InterstitialAd) interstitialAd).isAdLoaded()){
                        return showInterstitialAd(interstitialAd);
                    }else {
                        requestNewInterstitial(interstitialAd);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starting the clock now means no interstitial shows during the first mThresholdTime of the
     * session. init must run here because the other methods depend on the context, config and
     * interstitial it sets.
     */
    public void onCreate(final Context context) {
        mLastAdShownTime = System.currentTimeMillis();
        init(context);
    }

    /**
     * Clears per-session state. mConfig, the feed slots, adRequests and fallback are kept.
     */
    public void destroy(){
        mLastAdShownTime = -1;
        mBackClickCounter = 0;
        mInterAdShownInSession = 0;
        context = null;
        interstitialAd = null;
    }

    /**
     * The counter rises before the loaded check. The last class name is recorded before show, and
     * mLastAdShownTime changes only later, in onAdClosed.
     */
    public boolean showInterstitialAd(Object interstitialAd) {
        if(!PurchaseManager.getInstance().isAdEnabled() || interstitialAd == null){
            return false;
        }
        mInterAdShownInSession++;
        if (interstitialAd != null) {
            if(interstitialAd instanceof com.google.android.gms.ads.InterstitialAd) {
                if(((com.google.android.gms.ads.InterstitialAd)interstitialAd).isLoaded()){
                    WobbleApplication.getInstance().setLastClassName("InterstitialAd");
                    ((com.google.android.gms.ads.InterstitialAd)interstitialAd).show();
                    return true;
                }
            }
            if(interstitialAd instanceof PublisherInterstitialAd) {
                if(((PublisherInterstitialAd)interstitialAd).isLoaded()){
                    WobbleApplication.getInstance().setLastClassName("InterstitialAd");
                    ((PublisherInterstitialAd)interstitialAd).show();
                    return true;
                }
            }
            if(interstitialAd instanceof InterstitialAd) {
                if(((InterstitialAd)interstitialAd).isAdLoaded()){
                    WobbleApplication.getInstance().setLastClassName("InterstitialAd");
                    ((InterstitialAd) interstitialAd).show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Google types load with the EU extras. For the Facebook type, a new listener that forwards
     * into adListener is attached on every call before loading, replacing the one set in
     * initInterstitialAd.
     */
    public void requestNewInterstitial(final Object interstitialAd) {
        if(!PurchaseManager.getInstance().isAdEnabled() || interstitialAd == null){
            return;
        }
        if(interstitialAd instanceof com.google.android.gms.ads.InterstitialAd) {
            AdRequest.Builder builder = (AdRequest.Builder) setEuInformation(new AdRequest.Builder());
            AdRequest adRequest = builder.build();
            ((com.google.android.gms.ads.InterstitialAd) interstitialAd).loadAd(adRequest);
        }else if(interstitialAd instanceof PublisherInterstitialAd) {
            PublisherAdRequest.Builder builder = (PublisherAdRequest.Builder) setEuInformation(new PublisherAdRequest.Builder());
            PublisherAdRequest adRequest = builder.build();
            ((PublisherInterstitialAd) interstitialAd).loadAd(adRequest);
        }else if(interstitialAd instanceof InterstitialAd) {
            ((InterstitialAd) interstitialAd).setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if(adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if(adListener != null) {
                        adListener.onAdFailedToLoad(-1);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if(adListener != null) {
                        adListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            ((InterstitialAd) interstitialAd).loadAd();
        }

    }

    /**
     * Returns an unloaded object, or null when ads are disabled, the "inter" entry is missing, or
     * the network is neither admob nor fb. It also resets mThresholdTime to the delay and
     * mNextThresholdTime to the time gap, each times 1000. With fallback set, a current Google
     * interstitial switches to fb and a Facebook one to admob, while any other type keeps the
     * default.
     */
    public Object initInterstitialAd(final Context context, final AdListener listener){

        if(!PurchaseManager.getInstance().isAdEnabled()){
            return null;
        }
        AdsConfig.Ads ads = getAdsByType("inter");
        if(ads != null) {
            long newVal = 1000 * ads.getTimeGap();
            mNextThresholdTime = newVal;
            long currentVal = 1000 * ads.getDelay();
            String adNetwork = Constants.DEFAULT_ADNETWORK_INTER;
            if (fallback) {
                if (interstitialAd != null) {
                    if (interstitialAd instanceof com.google.android.gms.ads.InterstitialAd) {
                        adNetwork = "fb";
                    } else if (interstitialAd instanceof InterstitialAd) {
                        adNetwork = "admob";
                    }
                }
            }
            mThresholdTime = currentVal;
            if (adNetwork.equals("admob")) {
                com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(context);
                ad.setAdUnitId(ads.getAdMobCode());
                ad.setAdListener(listener);
                return ad;
            } else if (adNetwork.equals("fb")) {
                InterstitialAd ad = new InterstitialAd(context, ads.getAdCode());
                ad.setAdListener(new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Facebook callbacks are translated into the Google AdListener callbacks,
                        // with errors as code -1, so one listener handles both networks.
                        listener.onAdClosed();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        listener.onAdFailedToLoad(-1);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                return ad;
            }
        }
        return null;
    }

    /**
     * Clearing fallback lets a failure during this attempt switch networks once more before trying
     * to show.
     */
    public void incrementBackClickCounter() {
        mBackClickCounter++;
        fallback = false;
        checkAndShowInterstitialAd();
    }

    /**
     * The cooldown restarts at close time with the longer gap. For example, closed at 500,000 with
     * a gap of 180,000, the next show is allowed after 680,000.
     */
    public void onAdClosed() {
        mLastAdShownTime = System.currentTimeMillis();
        mThresholdTime = mNextThresholdTime;
    }

    /**
     * Auto-shows only when the session is active (time above -1) and the cooldown has elapsed. The
     * threshold is raised to the next value before showing.
     */
    public void onAdLoaded(Object interstitialAd) {
        if(PurchaseManager.getInstance().isAdEnabled() && mLastAdShownTime > -1) {
            long start = System.currentTimeMillis() - mLastAdShownTime;
            if(interstitialAd != null && start > mThresholdTime) {
                mThresholdTime = mNextThresholdTime;
                showInterstitialAd(interstitialAd);
            }
        }
    }

    /**
     * Returns the order-1 feed ad, or null when none was configured.
     */
    public AdsConfig.Ads getFirstFeedAd() {
        if(firstFeedAd != null) {
            return firstFeedAd;
        }
        return null;
    }

    /**
     * Returns -1 when there is no first feed ad.
     */
    public int getFirstFeedAdPos() {
        if(firstFeedAd != null) {
            return firstFeedAd.getGap();
        }
        return -1;
    }

    public AdsConfig.Ads getSecondFeedAd() {
        if(secondFeedAd != null) {
            return secondFeedAd;
        }
        return null;
    }

    /**
     * Falls back to the previous slot's gap. For example, with only a first ad of gap 5, all three
     * positions report 5.
     */
    public int getSecondFeedAdPos() {
        if(secondFeedAd != null) {
            return secondFeedAd.getGap();
        }
        return getFirstFeedAdPos();
    }

    public AdsConfig.Ads getThirdFeedAd() {
        if(thirdFeedAd != null) {
            return thirdFeedAd;
        }
        return null;
    }

    /**
     * Chains through getSecondFeedAdPos, so it may end at the first slot's gap or at -1.
     */
    public int getThirdFeedAdPos() {
        if(thirdFeedAd != null) {
            return thirdFeedAd.getGap();
        }
        return getSecondFeedAdPos();
    }

    /**
     * Removing the label stops a pending load from attaching its view and stops a banner failure
     * from falling back.
     */
    public void cancelAdRequest(String recentAdLabel) {
        adRequests.remove(recentAdLabel);
    }

    /**
     * Reloads the bundled config only when none has been parsed, so a stored config is left as it
     * is.
     */
    private void refresh(){
        if(mConfig == null) {
            initLocally();
        }

    }

    /**
     * When the location is in the EEA or unknown, adds npa=1 extras for AdMobAdapter to either
     * builder type. The same builder is returned, and other types pass through unchanged.
     */
    private Object setEuInformation(Object builder) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(WobbleApplication.getInstance());
        // Requests non-personalized ads when the user is in the EEA or the location is unknown.
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if(builder instanceof PublisherAdRequest.Builder) {
                ((PublisherAdRequest.Builder) builder).addNetworkExtrasBundle(
                        AdMobAdapter.class, extras);
            }else if(builder instanceof AdRequest.Builder) {
                ((AdRequest.Builder) builder).addNetworkExtrasBundle(
                        AdMobAdapter.class, extras);
            }
        }
        return builder;
    }

}
