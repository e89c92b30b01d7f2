package com.peldanex.ui.view;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.a_2;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.models.Options;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.png.WobbleMediaPlayer;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.util.FontUtils;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.OptionUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.anim.CustomAnim;
import com.peldanex.util.enums.TouchMode;
import com.dorroro.keyframes.Saveable;
import java.util.ArrayList;
import org.opencv.core.Point;

class EditorView extends RelativeLayout implements View.OnTouchListener, WobbleRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnSavedListener,
        Interfaces.OnProgressUpdateListener {

/**
 * An undo/redo record made of a list of motion points, update and erase flags, and a single motion
 * point.
 */
static class Task {
    private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
    private boolean isUpdate;
    private boolean isErase;
    private MotionPoints.MotionPoint motionPoint;

    public Task() {}
}

BaseActivity mContext;
private EditFragment mFragment;
private TouchMode mTouchMode = TouchMode.IGNORE;
private TouchMode mSelectedWobbleType = TouchMode.CONTINUOUS;
private TouchMode mSelectedUiButton = null;
private boolean mPinchZoomEnabled = false;
private boolean animate;
private float mCurrentScale = 1f;

protected Handler mHandler = new Handler(Looper.getMainLooper());

private Bitmap mThumbBitmap;

protected WobbleGLView mGLView;

GLVideoGroupFilter videoLayerGroupFilter;

private View mViewReference;

/**
 * This starts true and is cleared by any change made through the panels below.
 */
private boolean mIsSaved = true;


private Layer mCurrentLayer;

private GlitchView glitchView;

private VFXView mVFXView;

private OverlayView overlayView;

/**
 * Undo records are kept here and redo records in the list below. Either list may be null, and the
 * availability checks treat null like empty.
 */
private ArrayList<Task> taskArrayList;

private ArrayList<Task> redoTaskArrayList;

private DismissableSliderView wobbleTypeSliderView = null;

private boolean isUndoModeAvailable() {
    return taskArrayList != null && taskArrayList.size() > 0;
}

private boolean isRedoModeAvailable() {
    return redoTaskArrayList != null && redoTaskArrayList.size() > 0;
}


// Loops the overlay video while the animation is running
MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isAnimating()) {
            mp.start();
        }
    }
};


private boolean isAnimation() {
    return mSelectedUiButton == TouchMode.ANIMATION;
}

private boolean isAdjustment() {
    return mSelectedUiButton == TouchMode.ADJUSTMENT;
}

private boolean isOverlayMode() {
    return mSelectedUiButton == TouchMode.OVERLAY;
}

private boolean isPNGMode() {
    return mSelectedUiButton == TouchMode.PNG;
}

private boolean isAnimating() {
    return animate;
}

private boolean isGeometry() {
    return mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY;
}

/**
 * Zoom is active either through the zoom touch mode or through the pinch flag on its own.
 */
private boolean isZoomMode() {
    return mTouchMode == TouchMode.TOUCH_ZOOM || mPinchZoomEnabled;
}


/**
 * Posting to the main-looper handler lets this be called from any thread, since invalidate() has
 * to run on the UI thread.
 */
private void invalidateView() {
    mHandler.post(new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });
}

private void initPlayer() {
    // With no overlay layer there is nothing to play, so no player is created.
    if (videoLayerGroupFilter.isOverlayAdded()) {
        try {
            Layer overlayLayer = videoLayerGroupFilter.getOverlayLayer();
            WobbleMediaPlayer player = new WobbleMediaPlayer();
            player.setSurface(new Surface(overlayLayer.mSurfaceTexture));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(overlayLayer.mPath), null);
            player.setOnCompletionListener(completionListener);
            // Preparation is asynchronous, so the player cannot start playing when this method
            // returns.
            player.prepareAsync();
            // The layer gets the new player only if every call above succeeded. Any exception is
            // printed and swallowed, so the layer keeps whatever player it had.
            overlayLayer.mVideoPlayerInternal = player;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

private void inflateModesOptionsView() {

    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            UiControlTools toolView = new UiControlTools(mContext);
            toolView.setEnableZoomView(false);
            toolView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            toolView.setModule("wobbletype");
            toolView.setBgColor(a_2.a(mContext, R.color.app_default));
            toolView.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
                @Override
                public void onTouchModeChanged(final TouchMode mode, boolean doubleclicked) {
                    mIsSaved = false;
                    // TOUCH_ZOOM is never stored as the wobble type, although the edit is still
                    // marked unsaved.
                    if (mode != TouchMode.TOUCH_ZOOM) {
                        mSelectedWobbleType = mode;
                        // A double click also toggles playback, and the fragment's play/pause
                        // button is set from the result.
                        if (doubleclicked) {
                            mFragment.setPlayPauseUI(togglePlay());
                        }
                    }
                }
            });
            toolView.recreateViews();
            toolView.setSelectedTouchMode(mSelectedWobbleType);
            return toolView;
        }

        @Override
        public void onDismiss() {
        }
    });
    wobbleTypeSliderView.enableElevatedMode();

    // This mode picker goes into the second bottom slider, while the other option panels use the
    // first.
    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider2().removeAllViews();
        mFragment.getBottomToolbarSlider2().addView(populatedView);
        CustomAnim.showSlider2(mFragment);
    }
}

private void inflateOptions() {

    RelativeLayout parentLayout = mViewReference.findViewById(R.id.parentPanel);
    // Without a parentPanel in the referenced view, no buttons are built and
    // showHideButtons(false) is not called.
    if (parentLayout != null) {
        parentLayout.removeAllViews();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ArrayList<UiControlTools.UiControlItem> controlItems = new ArrayList<>();
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_animate), R.drawable.ic_animation_pixelize, TouchMode.ANIMATION));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_blend_overlay), R.drawable.ic_effects_overlay, TouchMode.OVERLAY));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_glitch), R.drawable.ic_glitch, TouchMode.GLITCH));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_fx), R.drawable.ic_camera_fx, TouchMode.EFFECTS));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_adjustments), R.drawable.ic_adjustment, TouchMode.ADJUSTMENT));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_elements), R.drawable.ic_element, TouchMode.PNG));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_audio), R.drawable.ic_add_audio, TouchMode.AUDIO));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_filter), R.drawable.ic_filter, TouchMode.FILTER));


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(80));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;


        LayoutInflater inflater = LayoutInflater.from(mContext);


        for (int i = 0; i < controlItems.size(); i++) {
            View viewLayout = inflater.inflate(R.layout.view_item_tools_home, null, false);
            viewLayout.setLayoutParams(layoutParams);
            TextView title = viewLayout.findViewById(R.id.toolTitle);
            ImageView imageView = viewLayout.findViewById(R.id.toolImage);
            TextView textPro = viewLayout.findViewById(R.id.textPro);
            UiControlTools.UiControlItem item = controlItems.get(i);
            // The pro badge is shown only on the adjustments button and only for users who are not
            // premium.
            if (item.touchMode==TouchMode.ADJUSTMENT && !PurchaseManager.getInstance().isPremium()){
                textPro.setVisibility(View.VISIBLE);
            }else {
                textPro.setVisibility(View.GONE);
            }
            FontUtils.setFonts(mContext,FontUtils.Fonts.CUSTOM_FONT_REGULAR,title);
            FontUtils.setFonts(mContext,FontUtils.Fonts.CUSTOM_FONT_REGULAR,textPro);
            String name = item.name;
            title.setText(name);
            title.setTextColor(a_2.b(mContext,R.color.selector_primary_text));

            imageView.setImageDrawable(a_2.c(mContext,controlItems.get(i).drawableId));
            // The index becomes the view id and the touch mode is stored as the tag. The click
            // handler reads the tag to pick the panel.
            viewLayout.setId(i);
            viewLayout.setTag(item.touchMode);
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is paused before any panel opens, whichever button was clicked.
                    pausePlayback();

                    int id = v.getId();
                    mSelectedUiButton = (TouchMode) v.getTag();

                    switch (mSelectedUiButton) {
                        case PNG:
                            // Elements open the picker only when no APNG layer exists yet.
                            // Otherwise the existing layers open in edit mode.
                            if (videoLayerGroupFilter.getApngLayer().size() == 0) {
                                inflatePNGOptions();
                            } else {
                                inflateApngEditMode();
                            }
                            break;
                        case FILTER:
                            inflateFilterOptions();
                            break;
                        case AUDIO:
                            inflateAudioOptions();
                            break;
                        case GLITCH:
                            inflateGlitchOptions();
                            break;
                        case EFFECTS:
                            inflateCameraFxOptions();
                            break;
                        case OVERLAY:
                            inflateOverlayOptions();
                            break;
                        case ADJUSTMENT:
                            inflateAdjustmentOptions();
                            break;
                        case ANIMATION:
                            inflateAnimateOptions();
                            break;
                        default:
                            break;
                    }

                    // This runs after the panel for the new selection is inflated, for every
                    // button including ones with no panel.
                    checkAndEnableMaskMode();
                    AdLoader.getInstance().incrementBackClickCounter();
                }
            });
            layout.addView(viewLayout);

        }

        parentLayout.addView(layout);
        showHideButtons(false);
    }
}


private void inflateAudioOptions() {

    // Without an overlay, mCurrentLayer keeps its previous value.
    if (videoLayerGroupFilter.isOverlayAdded()) {
        mCurrentLayer = videoLayerGroupFilter.getOverlayLayer();
    }
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // mode 2: audio
            overlayView = new OverlayView(mContext, EditorView.this, 2);
            return overlayView.getPopulatedView();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        // The touch mode and the seek bar, pan and brush states change only when the slider
        // produced a view.
        mTouchMode = TouchMode.AUDIO;
        showHideSeekBar();
        mFragment.showHidePan(true);
        mFragment.showHideBrush(true);
        invalidateView();
    }
}

private void inflatePNGOptions() {


    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // mode 1: image elements
            overlayView = new OverlayView(mContext, EditorView.this, 1);
            return overlayView.getPopulatedView();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.PNG;
        showHideSeekBar();
        mFragment.showHideBrush(true);
        invalidateView();
    }
}

private void inflateFilterOptions() {
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // The options list is rebuilt each time the panel is opened.
            Options options = OptionUtils.getFilters(mContext);

            final FilterHorizScrollView horizScrollView = new FilterHorizScrollView(mContext, mFragment);
            horizScrollView.setFilterList(options);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsSaved = false;
                    Options.Option option = (Options.Option) v.getTag();
                    horizScrollView.notifyDatasetChanged();

                    // The filter type has to be stored in the group filter before getFilter() is
                    // handed to the GL view.
                    videoLayerGroupFilter.setFilterType(option.getType());
                    mGLView.setFilter(getFilter());
                }
            };
            horizScrollView.setIAddListItemView(new Interfaces.IAddListItemView() {
                @Override
                public void onBindViewHolder(int position, RecyclerView.c0 holder) {
                    FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
                    // Each row's option is stored as its tag so the click listener set at creation
                    // can resolve the clicked filter.
                    Options.Option option = (Options.Option) options.getFilterList().get(position);
                    filterViewHolder.itemView.setTag(option);
                    final String title = "FL" + position;
                    filterViewHolder.filterImage.setImageResourceRoundedCorner(R.drawable.blank);
                    String titlename;
                    // Position 0 is the "none" entry. It gets the none icon and the localized
                    // label and has no thumbnail.
                    if (position == 0) {
                        filterViewHolder.imgNone.setVisibility(View.VISIBLE);
                        titlename = mContext.getResources().getString(R.string.string_none);
                    } else {
                        filterViewHolder.imgNone.setVisibility(View.GONE);
                        String thumbName = option.getType().name();
                        // Thumbnails are asset files named after the enum constant. For example, a
                        // type named SEPIA loads thumb/SEPIA.jpg.
                        String uri = "file:///android_asset/thumb/" + thumbName + ".jpg";
                        // Filter entries other than "none" are labelled by position, for example
                        // FL3 for position 3.
                        titlename = title;
                        filterViewHolder.filterImage.setImageURI(uri);
                    }

                    filterViewHolder.titleFilter.setText(titlename);
                    // The row whose type matches the current filter gets the highlight background
                    // and the alpha overlay.
                    if (option.getType() == videoLayerGroupFilter.getFilterType()) {
                        filterViewHolder.viewBg.setBackgroundResource(R.drawable.rounded_corner);
                        filterViewHolder.titleFilter.setBackgroundResource(R.color.generic_selector_color);
                        filterViewHolder.alphaView.setVisibility(View.VISIBLE);
                    } else {
                        filterViewHolder.viewBg.setBackgroundColor(Color.TRANSPARENT);
                        filterViewHolder.alphaView.setVisibility(View.GONE);
                        filterViewHolder.titleFilter.setBackgroundResource(R.drawable.rounded_corner_bg_text);
                    }
                    if (position == 0) {
                        filterViewHolder.imgNone.setVisibility(View.VISIBLE);
                    } else {
                        filterViewHolder.imgNone.setVisibility(View.GONE);
                    }
                }

                @Override
                public RecyclerView.c0 createViewHolder(ViewGroup parent, int viewType) {
                    View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_stickers_item, parent, false);
                    inflate.setOnClickListener(listener);
                    return new FilterViewHolder(inflate);
                }

                @Override
                public int getItemViewType(int adapterPosition) {
                    return 0;
                }
            });
            horizScrollView.setGLView(mGLView);
            return horizScrollView.getPopulatedView(mThumbBitmap);
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);
    }
}


private void inflateCameraFxOptions() {
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {

            mVFXView = new VFXView(mContext, EditorView.this);
            mVFXView.setOnFilterClickListener(new Interfaces.OnFilterClickListener() {
                @Override
                public void onFilterClick(Options.Option item) {
                    mIsSaved = false;
                    pausePlayback();
                    // The premium flag is passed along with the mode, and share/upload is
                    // recomputed right after from enableSave().
                    videoLayerGroupFilter.setAnimationMode(item.getType().getPosition(), item.isPremium());
                    mGLView.setFilter(getFilter());


                    mFragment.enableShareAndUpload(enableSave());
                    // Choosing ANIM_NONE skips togglePlay(false). Any other effect calls it after
                    // the filter is set.
                    if (item.getType() != Saveable.OptionsType.ANIM_NONE) {
                        togglePlay(false);
                    }
                    showHideSeekBar();
                }
            });

            return mVFXView.getPopulatedView(videoLayerGroupFilter.getAnimationMode());
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.EFFECTS;
        showHideSeekBar();
    }
}

private void inflateGlitchOptions() {
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {

            glitchView = new GlitchView(mContext, EditorView.this);
            glitchView.setOnFilterClickListener(new Interfaces.OnGlitchClickListener() {
                @Override
                public void onGlitchClick(Overlay item) {
                    mIsSaved = false;
                    // Glitch item ids must be numeric, or parseInt throws and none of the steps
                    // below run.
                    int pos = Integer.parseInt(item.getId());
                    pausePlayback();
                    videoLayerGroupFilter.setGlitchMode(pos, item.getSpeed(), item.isPremium());
                    mGLView.setFilter(getFilter());
                    mFragment.enableShareAndUpload(enableSave());
                    // A position of -1 skips togglePlay(false). Any other glitch calls it after
                    // the filter is set.
                    if (pos != -1) {
                        togglePlay(false);
                    }
                    showHideSeekBar();
                }

            });

            return glitchView.getPopulatedView(videoLayerGroupFilter.getGlitchMode());
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.GLITCH;
        showHideSeekBar();
    }
}


private void inflateOverlayOptions() {
    // With no overlay added, mCurrentLayer keeps its previous value while the overlay picker
    // opens.
    if (videoLayerGroupFilter.isOverlayAdded()) {
        mCurrentLayer = videoLayerGroupFilter.getOverlayLayer();
    }
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // mode 0: video overlay
            overlayView = new OverlayView(mContext, EditorView.this, 0);
            return overlayView.getPopulatedView();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.OVERLAY;
        showHideSeekBar();
        mFragment.showHidePan(true);
        mFragment.showHideBrush(true);
        invalidateView();
    }
}

// Distance from p to the line (or segment, if isSegment) through a and b, divided by the current scale
private double linePointDist(Point a, Point b, Point p, boolean isSegment) {

    // A zero-length ab would make the division below divide by zero, so when a and b coincide the
    // distance to a is returned instead.
    double dist = distance(a, b);
    if (dist == 0d)
        return distance(a, p);

    // The cross value is divided by the length of ab before the sign is dropped and the result is
    // scaled at the end.
    double cross = cross(a, b, p) / dist;
    // In segment mode a positive dot value against either end returns the distance to that end
    // instead of the line distance.
    if (isSegment) {
        if (dot(a, b, p) > 0)
            return distance(b, p);

        if (dot(b, a, p) > 0)
            return distance(a, p);
    }

    // Dividing by the current scale maps the distance back to unzoomed units. For example, a
    // distance of 3 at scale 2 returns 1.5.
    return Math.abs(cross) / this.mCurrentScale;
}
}
