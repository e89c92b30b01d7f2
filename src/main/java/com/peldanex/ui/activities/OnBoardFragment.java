/*
 * Runs an onboarding or walkthrough pager whose pages each play a muted, looping background video.
 * The adapter supplies page views, the indicator follows the ViewPager, and each page selection
 * stops the previous video and starts the one in the new page. The single scalableVideoView field
 * tracks whichever video is current and is paused, resumed and stopped with the fragment
 * lifecycle. Behaviour depends on the host: inside LauncherActivity, leaving the flow loads home
 * after 200 ms and back is ignored; any other host is simply finished, and the analytics screen
 * name differs the same way.
 */
package com.peldanex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.peldanex.R;
import com.peldanex.managers.DeeplinkManager;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.CirclePageIndicator;
import com.peldanex.util.FontUtils;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;
import com.peldanex.util.scalablevideo.ScalableVideoView;

public class OnBoardFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager = null;
    private CirclePageIndicator mPagerIndicator = null;
    private ViewPagerAdapter mViewPagerAdapter = null;
    private TextView txtNext,txtClose,txtWatchTutorial;
    /**
     * Points at the current page's video; null until the first page's video is looked up.
     */
    private ScalableVideoView scalableVideoView;


    @Override
    public void setActionBar() {
    }



    /**
     * Loading home is deferred 200 ms, and nothing happens unless the host is a LauncherActivity.
     */
    private void onPolicyAccepted() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof LauncherActivity) {
                    ((LauncherActivity) mContext).loadHome();
                }
            }
        }, 200);
    }




    @Override
    public void onBackPressed() {
        if (mContext instanceof LauncherActivity) {
            // Back is ignored while onboarding from the launcher
        } else {
            // Hosts other than LauncherActivity keep the base back handling.
            super.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused; on later calls it is detached from its old parent,
        // since Android refuses to add a view that already has one.
        if (mView == null) {
            mView = inflater.inflate(R.layout.onboard_activity, null);
            mViewPager = mView.findViewById(R.id.viewPager);
            mPagerIndicator = mView.findViewById(R.id.pagerIndicator);
            mViewPagerAdapter = new ViewPagerAdapter(mContext, this);
            mViewPager.setAdapter(mViewPagerAdapter);
            mPagerIndicator.setupWithViewPager(mViewPager);
            mPagerIndicator.addOnPageChangeListener(this);
            txtNext = mView.findViewById(R.id.txtNext);
            txtClose =mView.findViewById(R.id.txtClose);
            txtWatchTutorial =mView.findViewById(R.id.txtWatchTutorial);
            txtWatchTutorial.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_walkthrough_tutorials, 0, 0, 0);
            txtNext.setOnClickListener(this);
            txtClose.setOnClickListener(this);
            txtWatchTutorial.setOnClickListener(this);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{txtNext, txtClose});
            // ViewPager does not report its initial page through onPageSelected, so page 0's video
            // is started here after a 200 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnimation(mViewPagerAdapter.getView(0), 0);
                }
            }, 200);



        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        // The left drawer is hidden only when the host is a BaseActivity.
        if (mContext instanceof BaseActivity) {
            mContext.hideLeftDrawer();
        }
        FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsScreenName(mContext, getScreenName());
        return mView;
    }


    /**
     * Stops the previous video first, then binds the field to the bgVideoView inside the given
     * page and starts playback once preparation finishes. Each step catches and prints its own
     * exceptions, so a page whose video fails stays without video instead of crashing the pager.
     */
    private void startAnimation(View view, final int position) {
        if (scalableVideoView != null) {
            try {
                scalableVideoView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            scalableVideoView = (ScalableVideoView) view.findViewById(R.id.bgVideoView);
            scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // For example, position 3 plays at 0.5x speed while positions 0 to 2 play
                        // at normal speed; setPlaybackParams needs API 23, so older devices also
                        // play at normal speed.
                        if (position > 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(0.5f));
                        }
                        scalableVideoView.setLooping(true);
                        mp.setVolume(0, 0);
                        scalableVideoView.start();
                        // The view becomes visible only after playback has started.
                        scalableVideoView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getScreenName() {
        if (mContext instanceof LauncherActivity) {
            return "OnBoardScreen";
        } else {
            return "WalkThroughScreen";
        }
    }

    @Override
    public void initUiFirstTime() {

    }

    /**
     * Next on the last page ends the flow the same way Close does; otherwise it advances one page.
     * With 4 pages, Next on index 3 finishes the flow, while Next on index 1 moves to 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtNext:
                if (mViewPager.getCurrentItem() == mViewPagerAdapter.getCount() - 1) {
                    if (mContext instanceof LauncherActivity) {
                        onPolicyAccepted();
                    } else {
                        mContext.finish();
                    }
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.txtClose:
                if (mContext instanceof LauncherActivity) {
                    // Close ends the flow from any page, using the same 200 ms delayed loadHome as
                    // onPolicyAccepted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((LauncherActivity)mContext).loadHome();
                        }
                    }, 200);
                } else {
                    mContext.finish();
                }
                break;
            case R.id.txtWatchTutorial:
                Intent intent = new Intent(mContext, GenericActivity.class);
                // The tutorials screen opens in a new GenericActivity, leaving this fragment in
                // place underneath.
                intent.putExtra("bundle_key_deeplink", R.id.LeftMenuTutorials);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is told the new position before that page's view is fetched for its video.
        mViewPagerAdapter.setCurrent(position);
        startAnimation(mViewPagerAdapter.getView(position), position);
        // On the last page Close is hidden and Next shows the start text, because Next now ends
        // the flow.
        if (position == mViewPagerAdapter.getCount() - 1) {
            txtClose.setVisibility(View.GONE);
            txtNext.setText(getResources().getString(R.string.string_start));
        } else {
            txtClose.setVisibility(View.VISIBLE);
            txtNext.setText(getResources().getString(R.string.next));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onImageLoaded(Uri uri) {
        // A null URI is ignored; otherwise the edit screen opens with the URI and the deeplink
        // manager's current page.
        if (uri != null) {
            EditFragment editFragment = new EditFragment();
            editFragment.setArguments(EditFragment.getBundle(uri, DeeplinkManager.getInstance().getPage()));
            changeFragment(editFragment);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the time before any page's video has been looked up.
        if (scalableVideoView != null) {
            scalableVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scalableVideoView != null) {
            scalableVideoView.resume();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here ends playback when the view is torn down, even though mView itself is kept
        // for reuse.
        if (scalableVideoView != null) {
            scalableVideoView.stop();
        }
    }
}
