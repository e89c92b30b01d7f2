/*
 * Builds the navigation drawer's menu view and handles taps on its rows: upgrade or manage
 * subscription, share, rate, feedback, tutorials and walkthrough. getPopulatedView inflates and
 * wires the layout once and caches it, so refresh, refreshBackground and updateHeader only work
 * after it has run. The premium row is decided from PurchaseManager both at build time and again
 * in refreshBackground, so the two rule sets must stay in step. setBlurredBitmap blurs the header
 * background off the main thread, caches it on the application object and posts updateHeader back
 * to the main looper.
 */
package com.peldanex.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.BlurBuilder;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;

public class LeftDrawerView extends LinearLayout implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    private View         mViewReference;
    private TextView     tvUserName;
    /**
     * Host activity. The constructor casts the given context, so it must be a BaseActivity or
     * construction throws ClassCastException. The tap handlers call BaseActivity methods through
     * it.
     */
    private BaseActivity mContext;
    private final static String PAGE = "Left Menu";

    public LeftDrawerView(Context context) {
        super(context);
        this.mContext = (BaseActivity) context;

    }

    /**
     * Opens the store's subscription page for the current sku and this app's package with a VIEW
     * intent. If no app can handle it, the exception is only printed and the tap has no visible
     * effect.
     */
    private void openPlayStoreAccount() {
        try {

            // 1. get package name of your App. using getPackageName method
            String packageName = mContext.getPackageName();
            // 2. Get active subscription id
            String sku = PurchaseManager.getInstance().getSubscrptionSkuId();
            // 3. Open the play store UI using the given URI
            mContext.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku
                            + "&package=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Shows the blurred bitmap cached on the application, or plain white when none exists yet. It
     * touches views, so it must run on the main thread and after getPopulatedView.
     */
    private void updateHeader() {
        //set blurred profile background
        if (WobbleApplication.getInstance().getProfileBlurBitmap() != null) {
            ((ImageView) mViewReference.findViewById(R.id.backgroundView)).setImageBitmap(WobbleApplication.getInstance().getProfileBlurBitmap());
        } else {
            ((ImageView) mViewReference.findViewById(R.id.backgroundView)).setImageDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    public View getPopulatedView() {

        // Inflated only once, and later calls return the same tree. Passing this as root with
        // attachToRoot false gives LinearLayout child layout params without adding the view here.
        if (mViewReference == null) {
            mViewReference = LayoutInflater.from(mContext).inflate(R.layout.left_drawer_layout, this,
                    false);

            tvUserName = mViewReference.findViewById(R.id.tvUserName);

            //Premium
            ViewGroup menuPremium = mViewReference.findViewById(R.id.LeftMenuPremium);
            TextView tvMenuPremium = menuPremium.findViewById(R.id.text);
            // The premium row has three states. Not premium shows the upgrade entry, premium with
            // a subscription sku shows the manage entry, and premium without a sku hides the row.
            // A click listener is attached only in the first two.
            if (!PurchaseManager.getInstance().isPremium()) {
                menuPremium.setVisibility(View.VISIBLE);
                ((ImageView) menuPremium.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pro_wobble);
                tvMenuPremium.setText(mContext.getResources().getString(R.string.wobble_plus));
                menuPremium.setOnClickListener(this);
            } else {
                if (!TextUtils.isEmpty(PurchaseManager.getInstance().getSubscrptionSkuId())) {
                    menuPremium.setVisibility(View.VISIBLE);
                    ((ImageView) menuPremium.findViewById(R.id.icon)).setImageResource(R.drawable.ic_pro_wobble);
                    tvMenuPremium.setText(mContext.getResources().getString(R.string.subscription_manage));
                    menuPremium.setOnClickListener(this);
                } else {
                    menuPremium.setVisibility(View.GONE);
                }
            }

            //Share App
            ViewGroup menuShareApp = mViewReference.findViewById(R.id.LeftMenuShareApp);
            ((ImageView) menuShareApp.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_share);
            TextView tvMenuShareApp = menuShareApp.findViewById(R.id.text);
            tvMenuShareApp.setText(mContext.getResources().getString(R.string.share_app));
            menuShareApp.setOnClickListener(this);

            //Rate App
            ViewGroup menuRateApp = mViewReference.findViewById(R.id.LeftMenuRateApp);
            ((ImageView) menuRateApp.findViewById(R.id.icon)).setImageResource(R.drawable.ic_rate_star);
            TextView tvMenuRateApp = menuRateApp.findViewById(R.id.text);
            tvMenuRateApp.setText(mContext.getResources().getString(R.string.rate_app));
            menuRateApp.setOnClickListener(this);

            //Feedback
            ViewGroup menuFeedback = mViewReference.findViewById(R.id.LeftMenuFeedback);
            ((ImageView) menuFeedback.findViewById(R.id.icon)).setImageResource(R.drawable.ic_feedback);
            TextView tvMenuFeedback = menuFeedback.findViewById(R.id.text);
            tvMenuFeedback.setText(mContext.getResources().getString(R.string.string_feedback));
            menuFeedback.setOnClickListener(this);

            //Tutorials
            ViewGroup menuTutorials = mViewReference.findViewById(R.id.LeftMenuTutorials);
            ((ImageView) menuTutorials.findViewById(R.id.icon)).setImageResource(R.drawable.ic_info_24px);
            TextView tvMenuTutorials = menuTutorials.findViewById(R.id.text);
            tvMenuTutorials.setText(mContext.getResources().getString(R.string.video_tutorials));
            menuTutorials.setOnClickListener(this);
            menuTutorials.setVisibility(VISIBLE);

            //WalkThrough
            ViewGroup menuWalkThrough = mViewReference.findViewById(R.id.LeftMenuWalkthrough);
            ((ImageView) menuWalkThrough.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_walkthrough);
            TextView tvMenuWalkThrough = menuWalkThrough.findViewById(R.id.text);
            tvMenuWalkThrough.setText(mContext.getResources().getString(R.string.walk_through));
            menuWalkThrough.setOnClickListener(this);

            //fonts
            FontUtils.setFont(mContext, FontUtils.Fonts.WOBBLE_FONT_REGULAR, new TextView[]{tvUserName});
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{tvMenuPremium, tvMenuShareApp, tvMenuRateApp, tvMenuFeedback, tvMenuTutorials, tvMenuWalkThrough});
            refresh();
        } else {

            // A View can have only one parent, so a cached view still inside an earlier container
            // is removed before it is returned. Adding it elsewhere while still attached would
            // throw IllegalStateException.
            ViewParent parent = mViewReference.getParent();
            if (parent != null) {
                ((ViewGroup) mViewReference.getParent()).removeView(mViewReference);

            }
        }
        return mViewReference;
    }


    @Override
    public void onClick(View v) {
        // Rows are told apart by their layout id, and any other id does nothing.
        switch (v.getId()) {
            case R.id.LeftMenuFeedback: {
                try {
                    Uri      uri   = Uri.parse("mailto:feedback@mail.example");
                    Intent   intent = new Intent(Intent.ACTION_SENDTO, uri);
                    String   SUBJECT = "Wobble Feedback - Android";
                    // The mail body starts with device name, OS version and app version in
                    // parentheses, then a blank line. Any failure, including having no mail app,
                    // is swallowed.
                    String   TEXT    = "(" + Utils.getDeviceName(mContext) + "/ " + Utils.getOsVersion(mContext) + "/ " + Utils.getVersionName(mContext) + ")\n\n";
                    intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                    intent.putExtra(Intent.EXTRA_TEXT, TEXT);
                    mContext.startActivity(intent);
                } catch (Exception e) {

                }

                break;
            }
            case R.id.LeftMenuPremium: {
                // Upgrading and managing both need the network, so connectivity is checked first
                // and an alert is shown when offline.
                if (Utils.hasInternetAccess()) {

                    // Premium users reach the store page only when a sku is known, matching the
                    // rule that decides the row's visibility.
                    if (!PurchaseManager.getInstance().isPremium()) {
                        mContext.launchProPage();
                    } else {
                        //manage subscription
                        if (!TextUtils.isEmpty(PurchaseManager.getInstance().getSubscrptionSkuId()))
                            openPlayStoreAccount();
                    }
                } else {
                    mContext.showNetworkErrorAlert();
                }
                break;
            }
            case R.id.LeftMenuRateApp: {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + "wobble.photoanimator.videomaker.loop.motion")));
                } catch (ActivityNotFoundException anfe) {
                }
                break;
            }
            case R.id.LeftMenuShareApp: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "Wobble Photo Animator";
                intent.putExtra(Intent.EXTRA_SUBJECT, shareBody);

                String shareContent = "Download Wobble Photo Animator\nhttps://play.google.com/store/apps/details?id=wobble.photoanimator.videomaker.loop.motion&utm_source=android_wobble&utm_medium=app&utm_campaign=share_app";
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);

                // A chooser makes the system ask which app to share with, instead of using a
                // default.
                mContext.startActivity(Intent.createChooser(intent, "Insert share chooser title here"));


                break;
            }
            case R.id.LeftMenuTutorials: {
                Intent intent = new Intent(mContext, GenericActivity.class);
                // The extra carries a resource id naming the screen to open. Tutorials passes its
                // own row id, while the walkthrough passes R.id.WalkThrough.
                intent.putExtra("bundle_key_deeplink", R.id.LeftMenuTutorials);
                mContext.startActivity(intent);
                break;
            }
            case R.id.LeftMenuWalkthrough: {
                Intent intent = new Intent(mContext, GenericActivity.class);
                intent.putExtra("bundle_key_deeplink", R.id.WalkThrough);
                mContext.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        mContext.hideDialog();
        // A Volley error's message can be null, so the error's toString is shown instead.
        Toast.makeText(mContext, error.getMessage() != null ? error.getMessage() : error.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only re-evaluates the premium row, by delegating to refreshBackground.
     */
    public void refresh() {
        refreshBackground(true);

    }

    /**
     * Re-applies the premium row's visibility and label from PurchaseManager, leaving the icon and
     * click listener from getPopulatedView as they were. mViewReference must already exist, so
     * this runs only after getPopulatedView.
     */
    public void refreshBackground(boolean render) {
        ViewGroup menuPremium = mViewReference.findViewById(R.id.LeftMenuPremium);
        TextView  tvMenuPremium = menuPremium.findViewById(R.id.text);
        if (PurchaseManager.getInstance().isPremium()) {
            if (!TextUtils.isEmpty(PurchaseManager.getInstance().getSubscrptionSkuId())) {
                menuPremium.setVisibility(View.VISIBLE);
                tvMenuPremium.setText(mContext.getResources().getString(R.string.subscription_manage));
            } else {
                menuPremium.setVisibility(View.GONE);
            }

        } else {
            menuPremium.setVisibility(View.VISIBLE);
            tvMenuPremium.setText(mContext.getResources().getString(R.string.wobble_plus));
        }
    }

    /**
     * If the application already holds a blurred bitmap, that bitmap is reused and the argument is
     * ignored. A null argument, or an SDK at or below KITKAT, leaves the header unchanged.
     */
    public void setBlurredBitmap(Bitmap blurredBitmap) {
        if (WobbleApplication.getInstance().getProfileBlurBitmap() != null) {
            updateHeader();
        } else if ((null != blurredBitmap) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    WobbleApplication.getInstance().setProfileBlurBitmap(BlurBuilder.blur(blurredBitmap));
                    // Views may only change on the main thread, so updateHeader is posted to the
                    // main looper once the cache is set.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateHeader();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    @Override
    public void onResponse(String response) {
        // After the activity's dialog is closed, the response text is shown directly as a toast.
        mContext.hideDialog();
        Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
    }
}
