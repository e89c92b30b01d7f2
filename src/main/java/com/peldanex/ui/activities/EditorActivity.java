/*
 * Hosts the photo editor: an EditFragment built from the launching intent's extras, plus the top,
 * bottom and two slider toolbars, the ad container and a brush-radius indicator. Fragments and
 * other callers reach these views through the getters and the brush pass-through methods. On each
 * resume the ad container is emptied when PurchaseManager reports ads disabled. Back presses go to
 * the active filter view first, then to the current fragment.
 */
package com.peldanex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peldanex.R;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.BaseView;
import com.peldanex.ui.view.BrushRadiusProgressView;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;

public class EditorActivity extends BaseActivity implements PurchaseManager.PurchaseListener
{
    private Toolbar mToolbar;
    private View dummyView;
    private Toolbar mBottomToolbar,mBottomToolbarSlider,mBottomToolbarSlider2;
    private LinearLayout mAdLayout;
    private BrushRadiusProgressView mBrushProgress = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wobble);

        // Logged on every creation of the activity, so recreation by the system counts as another
        // launch.
        FirebaseAnalyticsManager.getInstance().logFirebaseEvent("Editor", "Edit-Launch");
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mBottomToolbar = (Toolbar)findViewById(R.id.bottomToolbar);
        mBottomToolbarSlider = (Toolbar)findViewById(R.id.bottomToolbarSlider);
        mBottomToolbarSlider2 = (Toolbar)findViewById(R.id.bottomToolbarSlider2);
        mAdLayout = (LinearLayout) findViewById(R.id.llAdView);
        mBrushProgress = (BrushRadiusProgressView)findViewById(R.id.brushProgress);
        // Zero content insets let the custom views added to each toolbar use its full width.
        mToolbar.setContentInsetsAbsolute(0,0);
        mBottomToolbar.setContentInsetsAbsolute(0,0);
        mBottomToolbarSlider.setContentInsetsAbsolute(0,0);
        mBottomToolbarSlider2.setContentInsetsAbsolute(0,0);
        dummyView = findViewById(R.id.dummyView);
        setSupportActionBar(mToolbar);
        // Sets the inherited inflater field that other code in the activity's base can use.
        this.mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        handleIntent();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so ads already shown are cleared as soon as purchases turn them
        // off; the layout itself stays in place.
        if(!PurchaseManager.getInstance().isAdEnabled())
        {
            if(getAdView() != null)
                getAdView().removeAllViews();
        }
    }
    private void handleIntent() {
        final Fragment fragment = new EditFragment();
        final Intent extras = getIntent();
        // Intent extras, which may be null, become the fragment's arguments before changeFragment
        // attaches it.
        if (extras != null) {
            final Bundle args = extras.getExtras();
            fragment.setArguments(args);
        }
        changeFragment(fragment,"",false);
    }

    /**
     * These brush methods only forward to the brushProgress view from the layout; each call
     * assumes that view was found in onCreate.
     */
    public void showBrushProgress() {
        mBrushProgress.setVisibility(View.VISIBLE);
    }

    public void hideBrushProgress() {
        mBrushProgress.setVisibility(View.GONE);
    }

    public void setBrushProgressRadius(int radius) {
        mBrushProgress.setRadius(radius);
    }
    public void enableCircleMode(boolean enable,int radius) {
        mBrushProgress.enableCircleMode(enable, radius);
    }
    /**
     * Returns mAdLayout, or null when the layout has no llAdView; onResume checks for null before
     * clearing it.
     */
    public ViewGroup getAdView() {
        if (mAdLayout != null)
            return mAdLayout;
        else
            return null;
    }
    public Toolbar getBottomToolbar()
    {
        return mBottomToolbar;
    }
    public Toolbar getToolbar()
    {
        return mToolbar;
    }
    public Toolbar getBottomToolbarSlider()
    {
        return mBottomToolbarSlider;
    }
    public Toolbar getBottomToolbarSlider2()
    {
        return mBottomToolbarSlider2;
    }
    public View getDummyView()
    {
        return dummyView;
    }
    @Override
    public void onPurchaseFinished(int response) {

    }
    @Override
    public void onBackPressed()
    {
        // Any fragment other than EditFragment gets the back press directly. For EditFragment, the
        // fragment only gets it when there is no filter view or the filter view returns false.
        if(mFragment instanceof EditFragment)
        {
            BaseView baseFilterView = ((EditFragment)mFragment).getBaseFilterView();
            // Let the active filter view consume the back press first
            if (baseFilterView == null || !baseFilterView.onBackPressed()) {
                mFragment.onBackPressed();
            }
        }
        else
            mFragment.onBackPressed();
    }
}
