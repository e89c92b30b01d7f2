/*
 * Hosts one page inside content_frame, chosen by the int extra bundle_key_deeplink, which is
 * matched against resource ids. An optional toolbar shows an ActionBarGeneric titled from the
 * intent. changeFragment stacks fragments with add plus addToBackStack and counts them in mCount.
 * onBackPressed decrements that count to choose between the current fragment's own back handling
 * and finishing. Activity results and resume notices go to the most recently added fragment.
 */
package com.peldanex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.peldanex.R;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.actionbar.ActionBarGeneric;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.fragments.CustomWebViewFragment;
import com.peldanex.ui.fragments.PlusFragment;
import com.peldanex.ui.fragments.ProjectFragment;
import com.peldanex.ui.fragments.TutorialFragment;

public class GenericActivity extends BaseActivity {

    private int type;

    /**
     * Unknown ids, including the default 0, leave f null, so nothing is added and the frame stays
     * empty. For WebPage the URL comes from the string extra bundle_key_deeplink_extraparam1.
     */
    private void initFragment(int type) {
        BaseFragment f = null;

        switch (type) {
            case R.id.DraftPage:
                f = new ProjectFragment();
                break;
            case R.id.LeftMenuTutorials:
                f = new TutorialFragment();
                break;
            case R.id.WalkThrough:
                f = new OnBoardFragment();
                break;
            case R.id.ProPage:
                f = new PlusFragment();
                break;
            case R.id.WebPage:
                f = new CustomWebViewFragment();
                ((CustomWebViewFragment) f).setWebUrl(getIntent().getStringExtra("bundle_key_deeplink_extraparam1"));
                break;
        }
        if (f != null)
            changeFragment(f);
    }

    /**
     * Number of fragments passed to changeFragment; onBackPressed uses it to decide when to
     * finish.
     */
    private int mCount = 0;

    /**
     * tag is always empty, so the fragment's class name becomes both the transaction tag and the
     * back-stack name. add keeps earlier fragments under the new one. The counter and mFragment
     * are updated before the commit is attempted, and an IllegalStateException from commit is
     * swallowed.
     */
    @Override
    public void changeFragment(AppBaseFragment fragment) {
        mCount++;
        mFragment = fragment;
        String tag = "";
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getName();
        }
        try {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.content_frame, fragment, tag);
            beginTransaction.addToBackStack(tag);
            beginTransaction.commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Tells the fragment whether premium status has changed since the last check, then stores the
     * new status. Example: purchaseStatus false and isPremium now true passes true and stores
     * true, so the next resume passes false.
     */
    @Override
    public void notifyOnResume() {
        if (mFragment != null) {
            mFragment.notifyOnResume(purchaseStatus != PurchaseManager.getInstance().isPremium());
            purchaseStatus = PurchaseManager.getInstance().isPremium();
        }

    }

    /**
     * The result is offered to the current fragment first and reaches super only when
     * handleActivityResult returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mFragment.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Pre-decrement: with one fragment added, mCount goes 1 to 0 and the activity finishes; with
     * two, it goes 2 to 1 and the fragment's onBackPressed runs instead.
     */
    @Override
    public void onBackPressed() {
        if (--mCount > 0) {
            mFragment.onBackPressed();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_wobble_fragment);
        Toolbar parent = (Toolbar) findViewById(R.id.toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setContentInsetsAbsolute(0, 0);
        type = getIntent().getIntExtra("bundle_key_deeplink", 0);
        // The toolbar is shown only when bundle_show_actionbar is true and the title is non-empty;
        // its existing children are replaced by the ActionBarGeneric view.
        if (getIntent().getBooleanExtra("bundle_show_actionbar", false)) {
            String title = getIntent().getStringExtra("bundle_actionbar_title");
            if (!TextUtils.isEmpty(title)) {
                View actionBarGeneric = new ActionBarGeneric(this, title);
                parent.removeAllViews();
                parent.addView(actionBarGeneric);
                parent.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        initFragment(type);

        hideLeftDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
