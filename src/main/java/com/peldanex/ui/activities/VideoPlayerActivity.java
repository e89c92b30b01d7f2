/*
 * Shows a three-page swipeable carousel of tutorial cards over a blurred copy of the application's
 * current bitmap. Each card has a thumbnail, a title, a description and a muted, looping clip from
 * raw resources. The adapter keeps each inflated page view, so that when a page is selected the
 * activity can stop the clip that was playing and prepare the one on the new page. One video view
 * is tracked at a time and is paused and resumed with the activity. The "param" intent extra picks
 * the starting page, and each card's tutorial button opens that page's online video when the
 * device has internet access.
 */
package com.peldanex.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.BlurBuilder;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.WobbleUtils;
import com.peldanex.util.scalablevideo.ScalableVideoView;

import java.io.IOException;

public class VideoPlayerActivity extends AppBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViewPager mViewPager     = null;
    private ViewPagerAdapter mViewPagerAdapter = null;
    private TextView tvActionBarTitle;
    private ScalableVideoView scalableVideoView;
    private ImageView blurView;
    private Bitmap mBitmap;
    /**
     * Starting page index from the "param" extra, 0 by default; it is used only after the 200 ms
     * delay in onCreate.
     */
    private int param = 0;

    private void blurBackground() {
        // Without a bitmap, or on API level 19 and below, the background is a plain content colour
        // instead of a blur.
        if(mBitmap == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if(blurView != null) {
                blurView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.content_background)));
            }
        } else {
            // Blurring runs on a new thread, and its result is posted to the main looper because
            // views may only be touched there; a null blur falls back to the same plain colour.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BlurBuilder.blur(mBitmap);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(bitmap != null) {
                                if(blurView != null) {
                                    blurView.setImageBitmap(bitmap);
                                }
                            } else {
                                if(blurView != null) {
                                    blurView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(VideoPlayerActivity.this, R.color.content_background)));
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Stops the clip that was playing, takes the video view from the given page and prepares it
     * asynchronously. When the clip is ready it loops muted and becomes visible. Any failure is
     * printed, and no clip plays.
     */
    private void startAnimation(View view, int videoSrcId, final int position) {
        if (scalableVideoView != null) {
            try {
                // Stopping happens before the field is replaced, because afterwards the old view
                // is no longer reachable and would keep playing.
                scalableVideoView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // getView returns null for a page the pager has not created yet; the resulting
            // exception is caught below and nothing starts.
            scalableVideoView = view.findViewById(R.id.bgVideoView);
            scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        // Positions above 4 play at a third of normal speed, and only on API 23
                        // and up, where playback params exist.
                        if (position > 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(0.33f));
                        }
                        scalableVideoView.setLooping(true);
                        mediaPlayer.setVolume(0f, 0f);
                        scalableVideoView.start();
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
    public void onClick(View v) {
        // The tutorial button plays the online video of the page currently shown, not necessarily
        // the page whose button was tapped.
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.txtWatchTutorial:
                if(Utils.hasInternetAccess()) {
                    int position = mViewPager.getCurrentItem();
                    WobbleUtils.playVideo(this, mViewPagerAdapter.getVideoId(position));
                } else {
                    showNetworkErrorAlert();
                }
                break;
        }
    }

    @Override
    public void changeFragment(AppBaseFragment fragment) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_view);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        // Passing this as the listener routes every page's tutorial button to onClick.
        mViewPagerAdapter = new ViewPagerAdapter(this, this);

        mViewPager.setAdapter(mViewPagerAdapter);
        blurView = findViewById(R.id.blurView);
        param = getIntent().getIntExtra("param", 0);
        mBitmap = WobbleApplication.getInstance().getCurrentBitmap();
        blurBackground();
        mViewPager.setClipToPadding(false);
        // With 25 dp, each page is inset by 50 dp on both sides, with a 25 dp gap between pages,
        // and turning off clipToPadding lets neighbouring pages show inside that padding.
        int padding = Utils.dpToPx(25);
        mViewPager.setPadding(2 * padding, 0, 2 * padding, 0);
        mViewPager.setPageMargin(padding);

        tvActionBarTitle = findViewById(R.id.title);
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvActionBarTitle);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // getView returns null until a page is instantiated, so this runs after a delay. Page 0 is
        // already selected and gets no onPageSelected call, so its clip starts directly; any other
        // page is selected and started through onPageSelected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(param == 0) {
                    startAnimation(mViewPagerAdapter.getView(param), mViewPagerAdapter.getRawData(param), param);
                } else {
                    mViewPager.setCurrentItem(param);
                }
            }
        }, 200);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int selectedItemPosition) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Records the position in the adapter, then swaps the playing clip to the new page.
        mViewPagerAdapter.setCurrent(position);
        startAnimation(mViewPagerAdapter.getView(position), mViewPagerAdapter.getRawData(position), position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the most recently started clip is paused here and resumed below.
        if(scalableVideoView != null) {
            scalableVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(scalableVideoView != null) {
            scalableVideoView.resume();
        }
    }


    /**
     * Backs the pager with three fixed items. Each page is inflated on demand, and its view is
     * stored back into the item so the activity can reach the page's video view. Returning
     * POSITION_NONE makes the pager rebuild every page when the data set changes.
     */
    public static class ViewPagerAdapter extends PagerAdapter {

        /**
         * Resource ids for a card's clip, thumbnail, title and description, plus the id passed to
         * WobbleUtils.playVideo; view is filled in by instantiateItem.
         */
        public static class Item {
            int rawVideoId;
            int drawableId;
            int title;
            int desc;
            String videoId;
            View view;

            public Item(int rawVideoId, int drawableId, int title, int desc, String videoId) {
                this.rawVideoId = rawVideoId;
                this.drawableId = drawableId;
                this.title = title;
                this.desc = desc;
                this.videoId = videoId;
            }
        }

        private View.OnClickListener onClickListener;
        private Item[] arrView;

        private LayoutInflater inflater;
        private Context mContext = null;
        private int mCurrent = 0;

        public ViewPagerAdapter(Context context, View.OnClickListener listener) {
            mContext = context;
            onClickListener = listener;
            inflater = (LayoutInflater) mContext
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            arrView = new Item[3];
            arrView[0] = new Item(R.raw.onboard1, R.drawable.onboard1, R.string.string_motionart, R.string.onboard_desc_motionart, "v10ZtmzkQB8");
            arrView[1] = new Item(R.raw.onboard2, R.drawable.onboard2, R.string.string_animate, R.string.info_motion, "v-Z4bvY2dVU");
            arrView[2] = new Item(R.raw.onboard3, R.drawable.onboard3, R.string.string_camera_fx, R.string.onboard_desc_overlay, "2sPCFqMSjr0");
        }

        public void setCurrent(int pos) {
            mCurrent = pos;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public int getRawData(int position) {
            return arrView[position].rawVideoId;
        }

        public String getVideoId(int position) {
            return arrView[position].videoId;
        }

        public View getView(int position) {
            return arrView[position].view;
        }

        @Override
        public int getCount() {
            return arrView.length;
        }

        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(ViewGroup)}.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.info_carousel_view_item, container, false);
            final ImageView videoThumb = view.findViewById(R.id.imageView);
            final ScalableVideoView scalableVideoView = view.findViewById(R.id.bgVideoView);
            view.findViewById(R.id.txtWatchTutorial).setOnClickListener(onClickListener);
            TextView txtTitle, txtDesc;
            try {
                // Sizing waits until the thumbnail has been laid out. It fits a box 1.33 times
                // taller than wide inside it: at 700x800 the width 601 fits, giving 601x800, while
                // at 400x800 the width is capped at 400, giving 400x532.
                videoThumb.post(new Runnable() {
                    @Override
                    public void run() {
                        int trueHeight = videoThumb.getHeight();
                        int trueWidth = videoThumb.getWidth();

                        int updatedWidth = (int) (trueHeight/1.33f);
                        if(updatedWidth > trueWidth) {
                            updatedWidth = trueWidth;
                            trueHeight = (int) (updatedWidth * 1.33f);
                        } else {
                            trueWidth = updatedWidth;
                        }

                        ViewGroup.LayoutParams layoutParams = scalableVideoView.getLayoutParams();
                        layoutParams.height = trueHeight;
                        layoutParams.width = trueWidth;
                        scalableVideoView.setLayoutParams(layoutParams);
                        // One params object is set on both views, so the clip and its thumbnail
                        // always end up the same size.
                        videoThumb.setLayoutParams(layoutParams);
                    }
                });
                videoThumb.setImageResource(arrView[position].drawableId);
                // If setting the raw clip throws, the thumbnail is already set, and the title,
                // description and page are still built below.
                scalableVideoView.setRawData(arrView[position].rawVideoId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            txtTitle = view.findViewById(R.id.txtTitle);
            txtDesc = view.findViewById(R.id.txtDesc);

            txtTitle.setText(mContext.getResources().getString(arrView[position].title));
            txtDesc.setText(mContext.getResources().getString(arrView[position].desc));

            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, txtTitle);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, txtDesc);
            // The page is added to the container and recorded in its item before returning, which
            // is what makes getView work for this position.
            container.addView(view);
            arrView[position].view = view;
            return view;
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Remove a page for the given position.  The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
