/*
 * Application subclass that runs app-wide setup once per process and then acts as a shared holder
 * of state and services. onCreate bails out if required splits are missing. Otherwise it starts
 * crash reporting only after EU consent, applies memory and resolution limits, and restores the
 * subscription and ad settings saved in preferences. It then starts an asynchronous remote config
 * fetch that may override those settings and save them again for the next launch, and finally
 * loads the native libraries. Screens reach this object through getInstance() to share the gallery
 * delegate, GL view, cutout bitmap, last class name and a lazily built media cache.
 */
package com.peldanex.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.memory.MemoryCache;
import app.video.VideoProcessor;
import com.peldanex.JNILayer;
import com.peldanex.R;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.gl.anim.AnimationFilter;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.util.ResolutionConstants;
import com.peldanex.managers.AnimationController;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.managers.SplitManagerFactory;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.activities.GallaryActivity;
import com.peldanex.util.Utils;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.constants.Constants;
import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WobbleApplication extends BaseApplication implements CrashlyticsListener, VideoProcessor.ProgressListener {

    /**
     * Handed over by a gallery screen and read back by others through getDelegate(); the
     * application holds it until it is replaced.
     */
    private GallaryActivity.Delegate delegate;
    public boolean mIsHomeCoachmarkShown = false;
    public boolean mIsModuleCoachmarkShown = false;
    /**
     * Starts empty so the first setLastClassName call never resets the ad timer.
     */
    private String mLastClassName = "";

    private float mBackgroundRed = 0;   // 0
    private float mBackgroundGreen = 0;
    private float mBackgroundBlue = 0.0078431375f;  // 2 = 0.0078431375

    /**
     * Starts true and is cleared only by loadLibrary when a native library fails to load, so it
     * reads true before loading has been tried.
     */
    public static boolean libraryLoaded = true;
    public static boolean isOverlaySupported = true;

    private WobbleGLView mGLView;

    private Bitmap mCutoutBitmap;

    private SimpleCache simpleCache;

    /**
     * Returns the mInstance assigned in onCreate; when onCreate returned early, that assignment
     * never happened here.
     */
    public static WobbleApplication getInstance() {
        return (WobbleApplication) mInstance;
    }

    private void initRemoteConfig() {

        FirebaseApp.initializeApp(this);

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        // Only force_update gets a default here; the other keys read below fall back to Firebase's
        // own defaults (false, 0, empty string) when absent.
        defaults.put("force_update", false);
        firebaseRemoteConfig.setDefaults(defaults);

        // The fetch completes asynchronously, so these values land after onCreate has already
        // applied the saved preferences and can change settings mid-session.
        firebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activateFetched();
                    // Nothing is applied unless the fetched config sets result to true, so a
                    // missing key leaves the saved values in place.
                    if (firebaseRemoteConfig.getBoolean("result")) {
                        boolean value = firebaseRemoteConfig.getBoolean("ad_enabled");

                        boolean blockPremium = firebaseRemoteConfig.getBoolean("block_premium");
                        Constants.IS_AD_ENABLED = value;
                        Constants.BLOCK_PREMIUM = blockPremium;

                        long proPageFrequency = firebaseRemoteConfig.getLong("pro_page_frequency");

                        // Zero or negative values are ignored, keeping the interval read from
                        // preferences.
                        if (proPageFrequency > 0) {
                            Constants.PRO_PAGE_INTERVAL = proPageFrequency;
                            DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(),
                                    "PREFF_PRO_PAGE_LAUNCH_INTERVAL",
                                    Constants.PRO_PAGE_INTERVAL);
                        }

                        String subsId = firebaseRemoteConfig.getString("subs_id");
                        // An empty string keeps the current SKU; a non-empty one is also saved so
                        // the next onCreate restores it before any fetch.
                        if (!TextUtils.isEmpty(subsId)) {
                            PurchaseManager.SKU_SUBS_MONTHLY = subsId;
                            DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_SUBS_ID", PurchaseManager.SKU_SUBS_MONTHLY);
                        }

                        String adNetworkEdit = firebaseRemoteConfig.getString("default_adnetwork");
                        if (!TextUtils.isEmpty(adNetworkEdit)) {
                            Constants.DEFAULT_ADNETWORK_EDIT = adNetworkEdit;
                        }

                        String adNetworkHome = firebaseRemoteConfig.getString("default_adnetwork_home");
                        if (!TextUtils.isEmpty(adNetworkHome)) {
                            Constants.DEFAULT_ADNETWORK_HOME = adNetworkHome;
                        }

                        String adNetworkInter = firebaseRemoteConfig.getString("default_adnetwork_inter");
                        if (!TextUtils.isEmpty(adNetworkInter)) {
                            Constants.DEFAULT_ADNETWORK_INTER = adNetworkInter;
                        }

                        // Saved after the overrides above, so an empty remote string re-saves the
                        // value already in Constants rather than a blank.
                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_IS_AD_ENABLED", Constants.IS_AD_ENABLED);
                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_BLOCK_PREMIUM", Constants.BLOCK_PREMIUM);
                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_DEFAULT_ADNETWORK", Constants.DEFAULT_ADNETWORK_EDIT);
                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_DEFAULT_ADNETWORK_HOME", Constants.DEFAULT_ADNETWORK_HOME);
                        DeviceResourceManager.writeToPreferences(WobbleApplication.getInstance(), "PREFF_DEFAULT_ADNETWORK_INTER", Constants.DEFAULT_ADNETWORK_INTER);
                    }

                }

            }
        });
    }

    private void setWobbleResolution() {
        // totalMem is divided by 1,000,000 before the thresholds apply; e.g. a totalMem of
        // 3,900,000,000 gives 3900 and the 4GB constant, while 1,900,000,000 gives 1900 and the
        // 2GB constant.
        float ram = Utils.getRamSizeInMeg(this).totalMem / 1000000f;

        if (Utils.hasLollipop()) {
            // Values between 2048 and 3400 leave LOWER_PERMISSIBLE_RESOLUTION at whatever it
            // already holds.
            if (ram >= 3400) Constants.LOWER_PERMISSIBLE_RESOLUTION = Constants.LOWER_PERMISSIBLE_RESOLUTION_RAM_4GB;
            else if (ram <= 2048) Constants.LOWER_PERMISSIBLE_RESOLUTION = Constants.LOWER_PERMISSIBLE_RESOLUTION_RAM_2GB;
        } else {
            // Before Lollipop the lowest tier is used regardless of memory.
            Constants.LOWER_PERMISSIBLE_RESOLUTION = Constants.LOWER_PERMISSIBLE_RESOLUTION_RAM_2GB;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public String getAppname() {
        return "";
    }

    @Override
    public boolean isRelease() {
        return true;
    }

    @Override
    public int getMaxResolution() {
        return ResolutionConstants.getMaxSupportedResolution();
    }

    @Override
    public void crashlyticsDidDetectCrashDuringPreviousExecution() {
        // Called by Crashlytics through the listener registered in onCreate, so this flag is set
        // only when consent let Crashlytics start.
        mCrashedInLastSession = true;
    }

    @Override
    public void onCreate() {
        // If required splits are missing this returns before super.onCreate(), so none of the
        // setup below runs and mInstance is not assigned.
        boolean disabled  = SplitManagerFactory.create(this).disableAppIfMissingRequiredSplits();
        if (disabled) {
            return;
        }
        super.onCreate();

        // Assigned before initRemoteConfig because its completion callback reaches the application
        // through getInstance().
        mInstance = this;

        if (Utils.isEuConsentAccepted()) {     // check if the European Union Consent is accepted, If only it is started
            // Registering this object as the listener routes the previous-crash notice to
            // crashlyticsDidDetectCrashDuringPreviousExecution.
            CrashlyticsCore core = new CrashlyticsCore.Builder().listener(this).build();
            Fabric.with(this, new Crashlytics.Builder().core(core).build());
        }

        ViewTarget.setTagId(R.id.glide_tag);
        // 10 * 1024 * 1024 = 10,485,760.
        MemoryCache.setMaxSize(10 * 1024 * 1024);
        setWobbleResolution();

        // Restores a SKU saved by an earlier successful remote config fetch; before any such fetch
        // the preference is empty and the current SKU stays.
        String subsId = DeviceResourceManager.getStringPreferences(this, "PREFF_SUBS_ID");
        if (!TextUtils.isEmpty(subsId)) {
            PurchaseManager.SKU_SUBS_MONTHLY = subsId;
        }

        PurchaseManager.getInstance().initializeVerificationData();

        WobbleHelper.getInstance().insertDummyDrafts();

        // Each read falls back to the current constant when no preference exists, so a first
        // launch keeps the initial values in Constants.
        Constants.IS_AD_ENABLED = DeviceResourceManager.getBooleanPreference(this, "PREFF_IS_AD_ENABLED", Constants.IS_AD_ENABLED);
        Constants.BLOCK_PREMIUM = DeviceResourceManager.getBooleanPreference(this, "PREFF_BLOCK_PREMIUM", Constants.BLOCK_PREMIUM);
        Constants.PRO_PAGE_INTERVAL = DeviceResourceManager.getLongPreferences(this, "PREFF_PRO_PAGE_LAUNCH_INTERVAL", Constants.PRO_PAGE_INTERVAL);

        String adNetworkEdit = DeviceResourceManager.getStringPreferences(this, "PREFF_DEFAULT_ADNETWORK");
        String adNetworkHome = DeviceResourceManager.getStringPreferences(this, "PREFF_DEFAULT_ADNETWORK_HOME");
        String adNetworkInter = DeviceResourceManager.getStringPreferences(this, "PREFF_DEFAULT_ADNETWORK_INTER");

        if (!TextUtils.isEmpty(adNetworkEdit)) Constants.DEFAULT_ADNETWORK_EDIT = adNetworkEdit;
        if (!TextUtils.isEmpty(adNetworkHome)) Constants.DEFAULT_ADNETWORK_HOME = adNetworkHome;
        if (!TextUtils.isEmpty(adNetworkInter)) Constants.DEFAULT_ADNETWORK_INTER = adNetworkInter;

        // Started after the saved values are applied, so its asynchronous result overrides them
        // instead of being overwritten by them.
        initRemoteConfig();
        loadLibrary();
        AudienceNetworkAds.initialize(this);
        VideoProcessor.getInstance().initialize(this);
        // With empty callbacks, this object stays the listener until another one is set.
        VideoProcessor.getInstance().setListener(this);
    }

    /**
     * Default VideoProcessor listener while no export has set its own: there is nothing to show.
     */
    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public String getJNILayerString() {
        return JNILayer.syncNow();
    }

    @Override
    public boolean isAppInDataSaveMode() {
        return false;
    }

    public void setDelegate(GallaryActivity.Delegate delegate) {
        this.delegate = delegate;
    }

    public GallaryActivity.Delegate getDelegate() {
        return delegate;
    }

    @Override
    public Class<?> getMainActivity() {
        return EditorActivity.class;
    }

    public String getLastClassName() {
        return mLastClassName;
    }

    public void setLastClassName(String mString) {
        // The ad timer is reset only when a name was stored before and the new name equals it;
        // e.g. storing A then A resets it, A then B does not. mString must be non-null once a name
        // has been stored.
        if (!TextUtils.isEmpty(mLastClassName)) {
            if (mString.equals(mLastClassName)) AdLoader.getInstance().resetTimer();
        }

        mLastClassName = mString;
    }

    public void loadLibrary() {
        // Libraries load in order; if opencv_java3 fails, codec is not attempted.
        try {
            System.loadLibrary("opencv_java3");
            System.loadLibrary("codec");
        } catch (UnsatisfiedLinkError e) {
            // The error is recorded in the flag instead of rethrown, so startup continues.
            libraryLoaded = false;
            e.printStackTrace();
        }
    }

    public void setGLView(WobbleGLView glView) {
        mGLView = glView;
    }

    public WobbleGLView getGLView() {
        return mGLView;
    }

    @Override
    public float getRendererColor(int pos) {
        return 0.0F;
    }

    public void setCutoutBitmap(Bitmap mCutoutBitmap) {
        this.mCutoutBitmap = mCutoutBitmap;
    }

    public Bitmap getCutoutBitmap() {
        return mCutoutBitmap;
    }

    @Override
    public String getFileProviderPath() {
        return getString(R.string.app_fileprovider_auth);
    }

    @Override
    public void logCrashlyticsException(Exception e) {
        // Crashlytics is set up in onCreate only after EU consent, so without consent exceptions
        // are dropped instead of logged.
        if (Fabric.isInitialized()) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean isAnimationRecording() {
        return AnimationController.getInstance().isRecording();
    }

    @Override
    public AnimationFilter getAnimationFilter(int type) {
        return new AnimationFilter(type);
    }

    public SimpleCache getSimpleCache() {
        if (simpleCache == null) {
            // 100 * 1024 * 1024 = 104,857,600 bytes; once that size is exceeded, the evictor drops
            // the least recently used media.
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
            // Built once and kept in the field, since SimpleCache does not allow two instances
            // over the same folder (getCacheDir()/media).
            simpleCache = new SimpleCache(new File(getCacheDir(), "media"), evictor);
        }
        return simpleCache;
    }

}
