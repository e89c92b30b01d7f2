/*
 * Entry screen. When WobbleApplication.libraryLoaded is set, it inflates the drawer layout,
 * records any incoming deeplink and picks the first page. If the launch counts as a first launch,
 * it installs the security provider and initialises ads. It then shows onboarding on session 0 or
 * the project home otherwise, increments and saves the session counter and starts the force-update
 * check. Other launches go straight to the home page. When the library flag is false, it starts
 * PlayCoreMissingSplitsActivity and finishes.
 */
package com.peldanex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.DeeplinkManager;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.fragments.LeftFragment;
import com.peldanex.ui.fragments.ProjectFragment;
import com.peldanex.util.ForceUpdateChecker;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;
import com.peldanex.util.constants.Constants;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

public class LauncherActivity extends BaseActivity implements ForceUpdateChecker.OnUpdateNeededListener, PurchaseManager.PurchaseListener {

    /**
     * Stays null until loadHome adds the drawer, so notifyOnResume and refreshBackground check it
     * first.
     */
    private LeftFragment mLeftDrawerFragment;
    private DrawerLayout mDrawerLayout;
    /**
     * Read from the IS_FIRST_LAUNCH extra, which defaults to true when the extra is absent.
     */
    private boolean isFirstLaunch;

    /**
     * Updates the device's security provider if required.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * Puts LeftFragment into llleft_drawer; loadHome calls it after unlocking the start drawer.
     */
    @Override
    protected void addLeftDrawer() {

        mLeftDrawerFragment = new LeftFragment();
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.llleft_drawer, mLeftDrawerFragment);
        fragmentTransaction.commit();

    }

    /**
     * Checks each side separately; closeDrawers closes every open drawer.
     */
    @Override
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawers();
            }
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            }
        }
    }

    /**
     * mDrawerLayout is never set when the library flag is false, hence the null check.
     */
    @Override
    public void hideLeftDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

    }

    public void hideRightDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    /**
     * The drawer stays locked while onboarding shows (OnBoardFragment calls hideLeftDrawer) and is
     * unlocked here, once it holds the left menu. The link checked in onCreate is handled here, so a
     * page link stays pending through onboarding for the editor.
     */
    void loadHome() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        addLeftDrawer();
        ProjectFragment launcherFragment = new ProjectFragment();
        changeFragment(launcherFragment);
        DeeplinkManager.getInstance().handleDeeplink(this);
    }

    @Override
    public void notifyOnResume() {
        super.notifyOnResume();
        if (mLeftDrawerFragment != null) {
            mLeftDrawerFragment.refresh();
        }
    }

    /**
     * Finishes directly instead of popping fragments from the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WobbleApplication.libraryLoaded) {
            setContentView(R.layout.activity_main);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
            DeeplinkManager.getInstance().checkDeeplink(getIntent());
            Intent intent = getIntent();
            if (intent != null) {
                // Without the extra, the launch is treated as a first launch.
                isFirstLaunch = intent.getBooleanExtra("IS_FIRST_LAUNCH", true);
            }

            if (isFirstLaunch) {
                updateAndroidSecurityProvider();
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                AdLoader.getInstance().onCreate(LauncherActivity.this);
                // The counter is read before the increment below. Example: if PRO_PAGE_INTERVAL
                // were 3, a non-premium user sees the pro page one second after launches with
                // counter 3, 6, 9 and so on.
                if (BaseApplication.mSessionCounter > 0) {
                    loadHome();
                    if (!PurchaseManager.getInstance().isPremium() && BaseApplication.mSessionCounter % Constants.PRO_PAGE_INTERVAL == 0) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchProPage();
                            }
                        }, 1000);
                    }
                } else {
                    // Session 0 shows onboarding instead of home, and the PREF_CAMERRAFX_SHOWN
                    // preference is set to true.
                    changeFragment(new OnBoardFragment());
                    DeviceResourceManager.writeToPreferences(this, "PREF_CAMERRAFX_SHOWN", true);
                }
                WobbleApplication.getInstance().mIsHomeCoachmarkShown = false;
                // Pre-increment updates the static counter before it is written. Example: counter
                // 0 shows onboarding and saves 1, so the next first launch goes to home.
                DeviceResourceManager.writeToPreferences(LauncherActivity.this,
                        "PREFF_SESSION_COUNTER", ++BaseApplication.mSessionCounter);

                // Registers this activity as the listener before running the update check.
                ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
            } else {
                loadHome();
            }
            // Runs for every launch that passes the library check, first launch or not.
            FirebaseAnalyticsManager.getInstance().sendAnalyticsOnAppLaunch();
        } else {
            // CLEAR_TOP is added before the handoff, and finish removes the launcher from the
            // stack.
            Intent offlineProcessCheckIntent = new Intent(this, PlayCoreMissingSplitsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(offlineProcessCheckIntent);
            finish();
        }
    }

    @Override
    public void onPurchaseFinished(int result) {

    }

    @Override
    public void onUpdateNeeded(String forceUpdate, String metaUrl, String updateStatus) {

    }

    /**
     * Opens the end-side drawer only when it is not already open.
     */
    public void openDrawer() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void openLeftDrawer() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Forwarded only after loadHome has created the drawer fragment.
     */
    public void refreshBackground(boolean instant) {
        if (mLeftDrawerFragment != null)
            mLeftDrawerFragment.refreshBackground(instant);
    }

    /**
     * Applies to every drawer: any non-negative value locks all of them closed, and a negative
     * value unlocks them. Example: 0 locks and -1 unlocks.
     */
    @Override
    public void setDrawerMode(int lockMode) {
        if (lockMode >= 0)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
}
