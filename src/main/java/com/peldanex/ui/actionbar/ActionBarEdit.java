/*
 * Edit-screen action bar that inflates its layout, sends clicks to the owning EditFragment or
 * activity, and shows or hides upgrade prompts. The premium icon's visibility is set by
 * refreshView from PurchaseManager. The "pro" text is driven by update, which runs whenever the
 * application-wide pro observable changes. That callback is registered in the constructor,
 * registered again on attach and removed on detach. The export controls start in their disabled
 * look.
 */
package com.peldanex.ui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.peldanex.R;
import com.peldanex.application.GLApplication;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;

public class ActionBarEdit extends LinearLayout implements View.OnClickListener {

    private BaseActivity mContext;
    private TextView textPro, mShareButton;
    private EditFragment mFragment;
    private ImageView mExportImg;
    private Observable.OnPropertyChangedCallback mProCallback;

    public ActionBarEdit(Context context, EditFragment fragment, int color) {
        super(context);
        initialiseActionBar(context, context.getString(R.string.home), fragment);
    }

    private void initialiseActionBar(Context context, String title, EditFragment fragment) {
        mFragment = fragment;
        // The cast needs the context to be a BaseActivity; any other context throws
        // ClassCastException here.
        mContext = (BaseActivity) context;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);
        LayoutInflater.from(context).inflate(R.layout.actionbar_home_wobble, this);

        // The export text, export image, help, back and pro views all use this class as their
        // click listener.
        mShareButton = (TextView) findViewById(R.id.tvExport);
        mExportImg = (ImageView) findViewById(R.id.imgExport);
        textPro = (TextView) findViewById(R.id.textPro);
        mShareButton.setOnClickListener(this);


        findViewById(R.id.tvHelp).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.imgHelp).setOnClickListener(this);
        findViewById(R.id.imgExport).setOnClickListener(this);
        textPro.setOnClickListener(this);

        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textPro);

        // refreshView runs only here and when called from outside; the observable callback does
        // not re-run it, it updates only textPro.
        refreshView();

        // Changes only the icon and text color. The click listeners stay attached, so export taps
        // still reach onClick.
        enableShareAndUpload(false);


        // The callback is added to an application-wide observable and removed when this view is
        // detached; update() only touches views while Utils.isAlive(mContext) holds.
        mProCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                update();
            }
        };
        // Registering in the constructor means changes are seen even before the view is attached.
        GLApplication.getInstance().getProObservable().addOnPropertyChangedCallback(mProCallback);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when the view is attached again after
        // being detached.
        GLApplication.getInstance().getProObservable().removeOnPropertyChangedCallback(mProCallback);
        GLApplication.getInstance().getProObservable().addOnPropertyChangedCallback(mProCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the application-wide observable no longer refers to this view once it
        // leaves the window.
        GLApplication.getInstance().getProObservable().removeOnPropertyChangedCallback(mProCallback);
        super.onDetachedFromWindow();
    }

    public void enableShareAndUpload(boolean enable) {

        // true selects the normal save icon and theme color; false selects the disabled icon and
        // color.
        mExportImg.setImageResource(enable ? R.drawable.ic_action_save : R.drawable.ic_action_save_disabled);
        mShareButton.setTextColor(enable ? mContext.getResources().getColor(R.color.app_theme_color) :
                mContext.getResources().getColor(R.color.icon_color_disabled));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                mFragment.onBackPressed();
                break;

            case R.id.imgExport:
            case R.id.tvExport:
                mFragment.share();
                // Each export tap also writes false to the "PREFF_EDIT_STATUS" preference right
                // after share().
                DeviceResourceManager.writeToPreferences(mContext, "PREFF_EDIT_STATUS", false);
                break;

            case R.id.imgHelp:
            case R.id.tvHelp:
                Intent intent = new Intent(mContext, GenericActivity.class);
                // The deep-link extra tells GenericActivity to open the tutorials menu entry.
                intent.putExtra("bundle_key_deeplink", R.id.LeftMenuTutorials);
                mContext.startActivity(intent);
                break;

            // imgPremium gets this listener only in refreshView's non-premium branch.
            case R.id.imgPremium:
            case R.id.textPro:
                mContext.launchProPage();
                break;
        }
    }

    public void refreshView() {
        // Premium users get no upgrade icon. For others it is shown and made clickable.
        if (PurchaseManager.getInstance().isPremium()) {
            findViewById(R.id.imgPremium).setVisibility(View.GONE);
        } else {
            findViewById(R.id.imgPremium).setVisibility(View.VISIBLE);
            findViewById(R.id.imgPremium).setOnClickListener(this);
        }
    }

    public void update() {
        if (Utils.isAlive(mContext)) {
            boolean isShow = GLApplication.getInstance().getProObservable().get();
            // Shown only when the user is not premium and the observable holds true; for example,
            // a premium user sees it hidden even if the observable is true.
            textPro.setVisibility(!PurchaseManager.getInstance().isPremium() && isShow ? View.VISIBLE : View.GONE);
        }
    }


}
