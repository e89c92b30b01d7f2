/*
 * Builds a horizontal picker strip for one of three kinds of item, video overlays, PNG or animated
 * stickers, or audio tracks, chosen by the mode given to the constructor. The constructor reads
 * the item catalog as JSON from stored preferences, falls back to a bundled raw resource, and
 * parses it with Gson. getPopulatedView builds the RecyclerView, sets the highlighted item from
 * the layer view's current state and registers for bus events, so unregister must be called when
 * the strip goes away. A tap is routed by mode to a handler that uses a bundled raw file or
 * downloads one, pushes it to the ILayerView, and then either records the selection or shows the
 * premium dialog.
 */
package com.peldanex.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.Layer;
import com.peldanex.models.OverlaysList;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.ui.view.svg.SVGImageView;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.constants.UrlConstants;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.adapter.HorizontalExpandableRecyclerAdapter;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.InputStream;

/**
 * Acts as the click listener for every item view it inflates, and in overlay and audio modes also
 * creates and binds the items for WobbleRecyclerAdapter.
 */
public class OverlayView implements View.OnClickListener, Interfaces.IAddListItemView {
    /**
     * Mode values; UI_OVERLAY, UI_PNG and UI_AUDIO are also passed to downloadOverlay to say which
     * kind of file is fetched.
     */
    public static final int UI_OVERLAY = 0;
    public static final int UI_PNG = 1;
    public static final int UI_AUDIO = 2;

    /**
     * Thumbnail base; thumbnails are this prefix plus "ol_", "au_", "lot_" or "el_", then the item
     * id and ".jpg".
     */
    public static final String thumbsUrl = "https://s3-eu-west-1.amazonaws.com/assets.example/items/thumbs/";
    private static final String url = "https://s3-eu-west-1.amazonaws.com/assets.example/items/";
    /**
     * The 480 folder is used on low-end devices and the 1080 folder otherwise, each holding
     * "ol_<id>.mp4".
     */
    private static final String overlayUrl480 = "https://s3-eu-west-1.amazonaws.com/assets.example/items/overlays/480/";
    private static final String overlayUrl1080 = "https://s3-eu-west-1.amazonaws.com/assets.example/items/overlays/1080/";
    /**
     * Position of the highlighted item: -1 means none (the PNG default) and 0 is the "none" entry
     * in overlay and audio modes.
     */
    private int mSelectedIndex = -1;
    private int mode = UI_OVERLAY;
    private RecyclerView mRecyclerView;
    private Overlays mOverlays;
    private OverlaysList mOverlaysList;
    private BaseActivity mContext;
    private ILayerView mLayerView;
    private RecyclerView.Adapter mRecyclerAdapter;
    private GoProWarningDialog goProWarningDialog;

    /**
     * The context is cast to BaseActivity, so any other Context fails here; a read or parse
     * failure is caught and printed, leaving mOverlays and mOverlaysList null.
     */
    public OverlayView(Context mContext, ILayerView mFragment, int mode) {
        this.mContext = (BaseActivity) mContext;

        this.mLayerView = mFragment;
        this.mode = mode;

        try {
            if (isOverlay()) {
                // A catalog stored in preferences wins; the bundled raw resource is read only when
                // the stored string is empty.
                String overlayJson = DeviceResourceManager.getStringPreferences(mContext, "PREFF_OVERLAY");
                if (TextUtils.isEmpty(overlayJson)) {
                    InputStream inputStream = WobbleApplication.getInstance().getResources().openRawResource(R.raw.overlay_config);
                    overlayJson = Utils.inputStreamToString(inputStream);
                }

                if (!TextUtils.isEmpty(overlayJson)) {
                    // Overlay and audio modes both parse into Overlays, while PNG mode parses into
                    // OverlaysList, which only the expandable adapter consumes.
                    mOverlays = (new Gson()).fromJson(overlayJson, Overlays.class);
                }
            } else if (isPngUI()) {
                String overlayJson = DeviceResourceManager.getStringPreferences(mContext, "pref_apng");
                if (TextUtils.isEmpty(overlayJson)) {
                    InputStream inputStream = WobbleApplication.getInstance().getResources().openRawResource(R.raw.png_config);
                    overlayJson = Utils.inputStreamToString(inputStream);
                }

                if (!TextUtils.isEmpty(overlayJson)) {
                    mOverlaysList = (new Gson()).fromJson(overlayJson, OverlaysList.class);
                }
            } else if (isAudio()) {
                String overlayJson = DeviceResourceManager.getStringPreferences(mContext, "PREFF_AUDIO");
                if (TextUtils.isEmpty(overlayJson)) {
                    InputStream inputStream = WobbleApplication.getInstance().getResources().openRawResource(R.raw.audio_config);
                    overlayJson = Utils.inputStreamToString(inputStream);
                }

                if (!TextUtils.isEmpty(overlayJson)) {
                    mOverlays = (new Gson()).fromJson(overlayJson, Overlays.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the overlay is premium and the user has not bought premium.
     */
    public static boolean isPaid(Overlay overlay) {
        return !PurchaseManager.getInstance().isPremium() && overlay.isPremium();
    }

    /**
     * True only when the purchase manager asks for blocking and the item is premium; a blocked
     * item is still applied to the layer as a preview, but its index is not recorded and the
     * premium dialog opens instead.
     */
    private boolean blockPremium(Overlay overlay1) {
        return (PurchaseManager.getInstance().blockPremium() && overlay1.isPremium());
    }

    /**
     * Index 0 is the "none" entry and resets the layer; tapping the item that is already selected
     * does nothing.
     */
    private void handleOverlayMode(int index) {
        if (index > 0) {
            if (mSelectedIndex != index) {
                mLayerView.pausePlaybackLayer();
                final Overlay overlay = (Overlay) mOverlays.getLayerLists().get(index);

                // getIdentifier returns 0 when no raw resource has that name, so resId > 0 means
                // the clip is bundled; for id "12" it looks for "olv_12".
                int resId = mContext.getResources().getIdentifier("olv_" + overlay.getId(), "raw", mContext.getPackageName());
                if (resId > 0) {
                    // Wraps the raw resource as an android.resource URI so the video layer can
                    // open it like any other URI.
                    String videoUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + WobbleApplication.getInstance().getPackageName() + "/" + resId;
                    overlay.setPath(videoUri);
                    mLayerView.updateVideoLayer(videoUri, overlay);
                    if (blockPremium(overlay)) {
                        showGoPremiumDialog(overlay);
                    } else {
                        mSelectedIndex = index;
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Without network an alert is shown and the selection and layer stay as they
                    // were.
                    if (!Utils.hasInternetAccess()) {
                        mContext.showOkayAlert(R.string.NETWORK_ERROR_MESSAGE);
                        return;
                    }
                    boolean isLowEndDevice = Utils.isLowEndDevice();
                    // For id "7" on a low-end device the URL becomes the 480 base plus "ol_7.mp4".
                    overlay.setUrl((isLowEndDevice ? overlayUrl480 : overlayUrl1080) + "ol_" + overlay.getId() + ".mp4");
                    mContext.downloadOverlay(overlay, UI_OVERLAY, new Interfaces.OnVideoDownloadListener() {
                        @Override
                        public void onVideoDownloaded(String uri) {
                            mContext.hideDialog();
                            if (!TextUtils.isEmpty(uri)) {
                                overlay.setPath(uri);
                                mLayerView.updateVideoLayer(uri, overlay);
                                if (blockPremium(overlay)) {
                                    showGoPremiumDialog(overlay);
                                } else {
                                    // Uses the index captured at tap time, so the selection
                                    // follows this download even if other taps happened while it
                                    // ran.
                                    mSelectedIndex = index;
                                    mRecyclerAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mContext.hideDialog();
                        }
                    });
                }

            }
        } else {
            // Also reached for negative indexes; the layer is reset for the current mode.
            mSelectedIndex = index;
            mLayerView.resetData(mode);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Skips a tap on the item already selected; otherwise it takes the item from mOverlays and
     * delegates to the two-argument overload.
     */
    private void handlePNGMode(int index) {
        if (mSelectedIndex != index) {
            final Overlay overlay = (Overlay) mOverlays.getLayerLists().get(index);
            handlePNGMode(overlay, index);
        }
    }

    /**
     * Called directly by the expandable adapter's click listener, which does no already-selected
     * check, so tapping the same sticker applies it again; a bundled "lo_<id>" resource is passed
     * as a "raw:" path rather than a resource URI.
     */
    private void handlePNGMode(final Overlay overlay1, int index) {
        mLayerView.pausePlaybackLayer();
        int resId = mContext.getResources().getIdentifier("lo_" + overlay1.getId(), "raw", mContext.getPackageName());
        if (resId > 0) {
            mLayerView.updatePNGLayer("raw:lo_" + overlay1.getId(), overlay1);
            if (blockPremium(overlay1)) {
                showGoPremiumDialog(overlay1);
            } else {
                mSelectedIndex = index;
                mRecyclerAdapter.notifyDataSetChanged();
            }
        } else {
            if (!Utils.hasInternetAccess()) {
                mContext.showOkayAlert(R.string.NETWORK_ERROR_MESSAGE);
                return;
            }
            // Lottie items fetch "lo_<id>.json" and all other stickers "el_<id>.png", from the
            // same remote folder.
            if (overlay1.isLottie()) {
                overlay1.setUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/png%2Flo_"
                        + overlay1.getId() + ".json?alt=media");
            } else {
                overlay1.setUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/png%2Fel_"
                        + overlay1.getId() + ".png?alt=media");
            }
            int position = index;
            mContext.downloadOverlay(overlay1, UI_PNG, new Interfaces.OnVideoDownloadListener() {
                @Override
                public void onVideoDownloaded(String uri) {
                    mContext.hideDialog();
                    if (!TextUtils.isEmpty(uri)) {
                        overlay1.setPath(uri);
                        mLayerView.updatePNGLayer(uri, overlay1);
                        if (blockPremium(overlay1)) {
                            showGoPremiumDialog(overlay1);
                        } else {
                            mSelectedIndex = position;
                            mRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    mContext.hideDialog();
                }
            });
        }

    }

    /**
     * Index 0 is "none", index 1 is "add music" from the device, and higher indexes are catalog
     * tracks, which are always downloaded and never looked up as bundled resources.
     */
    private void handleAudioMode(int index) {
        if (index > 1) {
            if (mSelectedIndex != index) {
                mLayerView.pausePlaybackLayer();
                final Overlay overlay = (Overlay) mOverlays.getLayerLists().get(index);

                if (!Utils.hasInternetAccess()) {
                    mContext.showOkayAlert(R.string.NETWORK_ERROR_MESSAGE);
                    return;
                }

                // For id "3" the remote file name is "au_3.mp3" inside the audio folder.
                overlay.setUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/audio" + "%2F" + "au_" + overlay.getId() + ".mp3?alt=media");
                mContext.downloadOverlay(overlay, UI_AUDIO, new Interfaces.OnVideoDownloadListener() {
                    @Override
                    public void onVideoDownloaded(String uri) {
                        mContext.hideDialog();
                        if (!TextUtils.isEmpty(uri)) {
                            overlay.setPath(uri);
                            // The true flag tells the layer view this audio came from a download,
                            // not from the device picker.
                            mLayerView.updateAudio(Uri.parse(uri), overlay.getId(), true);
                            if (blockPremium(overlay)) {
                                showGoPremiumDialog(overlay);
                            } else {
                                mSelectedIndex = index;
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mContext.hideDialog();
                    }
                });
            }
        } else if (index == 1) {
            // Only asks for permission; the device picker opens later from audioPermissionEvent,
            // and the selection is left as it was.
            mContext.requestAudioPermission();
            mRecyclerAdapter.notifyDataSetChanged();
        } else {
            // Selection is forced to 0 here, unlike overlay mode, which stores the tapped index.
            mLayerView.resetData(mode);
            mSelectedIndex = 0;
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the activity is no longer alive. On dismiss, if the user is still not
     * premium, the previous selection (index above 0) is applied to the layer again to undo the
     * preview, or the layer is reset when nothing was selected; mOverlays is null after a PNG-mode
     * construction, so PNG mode always resets.
     */
    private void showGoPremiumDialog(final Overlay overlay) {
        if (!Utils.isAlive(mContext)) return;
        goProWarningDialog = new GoProWarningDialog(mContext);
        goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLayerView.pausePlaybackLayer();
                if (!PurchaseManager.getInstance().isPremium()) {
                    if (mSelectedIndex > 0 && mOverlays != null) {
                        Overlay overlay1 = (Overlay) mOverlays.getLayerLists().get(mSelectedIndex);
                        if (isOverlay()) {
                            mLayerView.updateVideoLayer(overlay1.getPath(), overlay1);
                        } else if (isAudio()) {
                            String path = overlay1.getPath();
                            // For index 1 in audio mode this replays the device track whose path
                            // audioPermissionEvent stored on that item; an empty path becomes a
                            // null Uri.
                            mLayerView.updateAudio(!TextUtils.isEmpty(path) ? Uri.parse(path) : null, overlay1.getId(), true);
                        }
                    } else
                        mLayerView.resetData(mode);
                } else if (mOverlays != null)
                    mSelectedIndex = mOverlays.getLayerLists().indexOf(overlay);
                mRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a horizontal LinearLayout holding a horizontal RecyclerView; PNG mode gets the
     * expandable adapter with the current layer's id for its initial mark, and the other modes get
     * WobbleRecyclerAdapter with this class as item binder.
     */
    private View inflateOverlayScrollView() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        params.gravity = Gravity.CENTER_VERTICAL;

        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));

        mRecyclerView = new RecyclerView(mContext);
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        if (isPngUI()) {
            mRecyclerAdapter = new HorizontalExpandableRecyclerAdapter(mContext, new Interfaces.OverlayClickListener() {
                @Override
                public void onOverlayClick(Overlay overlay, int index, boolean isDownloaded) {
                    handlePNGMode(overlay, index);
                }
            }, mOverlaysList, mLayerView.getCurrentLayer() != null ? mLayerView.getCurrentLayer().id : null);
        } else {
            mRecyclerAdapter = new WobbleRecyclerAdapter();
            ((WobbleRecyclerAdapter) mRecyclerAdapter).setParamaters(mOverlays.getLayerLists().size(), this);
        }
        mRecyclerView.setAdapter(mRecyclerAdapter);

        linearLayout.addView(mRecyclerView);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mRecyclerView.setLayoutParams(params);
        // Runs after the adapter and layout manager are in place so the scroll to the restored
        // selection applies.
        initIndex();
        // Each call registers this object on the bus; pair it with unregister.
        WobbleEventBus.getDefault().register(this);
        return linearLayout;
    }

    /**
     * Starts at -1 for PNG and 0 otherwise, then matches catalog ids against the current layer id
     * (overlay mode) or the current audio id (audio mode); if the current layer has id "5" at
     * position 3, the selection becomes 3 and the strip scrolls there, and with no match it stays
     * 0.
     */
    private void initIndex() {
        mSelectedIndex = mode == UI_PNG ? -1 : 0;
        if (mOverlays == null) return;
        if (this.mode == UI_OVERLAY && mLayerView.getCurrentLayer() != null) {
            for (int index = 0; index < mOverlays.getLayerLists().size(); index++) {
                if (((Overlay) mOverlays.getLayerLists().get(index)).getId().equals(mLayerView.getCurrentLayer().id)) {
                    mSelectedIndex = index;
                    break;
                }
            }
            if (mSelectedIndex >= 0) {
                mRecyclerView.scrollToPosition(mSelectedIndex);
            }
        } else if (this.mode == UI_AUDIO) {
            if (!TextUtils.isEmpty(mLayerView.getAudioId())) {
                for (int index = 0; index < mOverlays.getLayerLists().size(); index++) {
                    if (((Overlay) mOverlays.getLayerLists().get(index)).getId().equals(mLayerView.getAudioId())) {
                        mSelectedIndex = index;
                        break;
                    }
                }
            }
            if (mSelectedIndex >= 0) {
                mRecyclerView.scrollToPosition(mSelectedIndex);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_stickers_item, parent, false);
        v.setOnClickListener(this);
        return new FilterViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(int index, RecyclerView.ViewHolder viewHolder) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        String title;
        Overlay overlay = (Overlay) mOverlays.getLayerLists().get(index);
        if (isOverlay()) {
            if (index == 0) {
                title = mContext.getResources().getString(R.string.string_none);
                holder.imgNone.setVisibility(View.VISIBLE);
                holder.filterImage.setImageResourceRoundedCorner(R.drawable.blank);
            } else {
                title = "OL" + (index);
                holder.imgNone.setVisibility(View.GONE);
                holder.filterImage.setVisibility(View.VISIBLE);
                String overlayThumb = thumbsUrl + "ol_" + overlay.getId() + ".jpg";
                holder.filterImage.setImageURI(UrlConstants.getUrl(overlayThumb));
            }
        } else if (isAudio()) {
            if (index > 1) {
                title = overlay.getName();
                holder.imgNone.setVisibility(View.GONE);
                holder.filterImage.setVisibility(View.VISIBLE);
                String overlayThumb = thumbsUrl + "au_" + overlay.getId() + ".jpg";

                holder.filterImage.setImageURI(UrlConstants.getUrl(overlayThumb));
            } else if (index == 1) {
                title = mContext.getResources().getString(R.string.string_add_music);
                // The "add music" entry shows a device icon over a plain rounded background
                // instead of a remote thumbnail.
                holder.filterImage.setImageResourceRoundedCorner(R.color.rounded_corner_bg);
                holder.imgNone.setVisibility(View.VISIBLE);
                holder.imgNone.setImageResource(R.drawable.ic_device);
            } else {
                title = mContext.getResources().getString(R.string.string_none);
                holder.imgNone.setVisibility(View.VISIBLE);
                // Restores the layout's original icon, because a recycled holder may still show
                // the device icon set for index 1.
                holder.imgNone.setImageDrawable(holder.noneIcon);
                holder.filterImage.setImageResourceRoundedCorner(R.drawable.blank);
            }
        } else {
            title = "EL" + overlay.getId();
            holder.imgNone.setVisibility(View.GONE);
            holder.filterImage.setVisibility(View.VISIBLE);

            String thumbUrl = thumbsUrl + "lot_" + overlay.getId() + ".jpg";
            if (overlay.isSequence()) {
                thumbUrl = thumbsUrl + "el_" + overlay.getId() + ".jpg";
            }

            holder.filterImage.setImageURI(UrlConstants.getUrl(thumbUrl));
        }
        holder.titleFilter.setText(title);

        // Show the PRO badge.
        if (isPaid(overlay)) {
            holder.textPro.setVisibility(View.VISIBLE);
        } else {
            holder.textPro.setVisibility(View.GONE);
        }

        // Only the selected item gets the rounded frame and dim overlay; every other item also
        // hides the shuffle icon.
        if (mSelectedIndex == index) {
            holder.viewBg.setBackgroundResource(R.drawable.rounded_corner);
            holder.titleFilter.setBackgroundResource(R.color.generic_selector_color);
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.viewBg.setBackgroundColor(Color.TRANSPARENT);
            holder.alphaView.setVisibility(View.GONE);
            holder.imgShuffle.setVisibility(View.GONE);
            holder.titleFilter.setBackgroundResource(R.drawable.rounded_corner_bg_text);
        }
        // The position stored here is what onClick casts back to an int.
        holder.itemView.setTag(index);
    }


    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        if (isOverlay()) {
            handleOverlayMode(index);
        } else if (isPngUI()) {
            handlePNGMode(index);
        } else if (isAudio()) {
            handleAudioMode(index);
        }
    }

    /**
     * Builds a new view and registers on the bus on every call.
     */
    public View getPopulatedView() {
        return inflateOverlayScrollView();

    }

    public boolean isPngUI() {
        return mode == UI_PNG;
    }

    private boolean isOverlay() {
        return mode == UI_OVERLAY;
    }

    private boolean isAudio() {
        return mode == UI_AUDIO;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent event) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    /**
     * Same work as purchaseFinished, for callers outside the bus.
     */
    public void refresh() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    /**
     * Must follow getPopulatedView, which did the registration.
     */
    public void unregister() {
        WobbleEventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audioPermissionEvent(Events.AudioPermissionEvent event) {
        if (event.isGranted()) {
            mContext.dispatchPickAudioIntent(new Interfaces.OnImageSelectedListener() {
                @Override
                public void onAudioSelected(Uri aPath, String aTitle) {
                    if (aPath != null && mOverlays != null && mOverlays.getLayerLists() != null) {
                        mSelectedIndex = 1;
                        ((Overlay) mOverlays.getLayerLists().get(1)).setPath(aPath.toString());
                        if (mRecyclerAdapter != null)
                            mRecyclerAdapter.notifyDataSetChanged();
                    }
                    mLayerView.updateAudio(aPath, "0", true);
                }
            });
        }
    }

    /**
     * Recomputes the selection from the layer view's state and rebinds; needs getPopulatedView
     * first, since the RecyclerView and adapter are created there.
     */
    public void update() {
        initIndex();
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The host that receives every choice made in the strip; getGlitchMode, getAnimationMode,
     * getFragment and updateLayer are not called in this class.
     */
    public interface ILayerView {

        void resetData(int mode);

        Layer getCurrentLayer();

        int getGlitchMode();

        int getAnimationMode();

        BaseFragment getFragment();

        void updateLayer();

        void updateVideoLayer(String path, Overlay overlay);

        void updateAudio(Uri fileName, String audioId, boolean isDownloadedAudio);

        String getAudioId();

        void pausePlaybackLayer();

        void updatePNGLayer(String path, Overlay overlay);
    }

    /**
     * Caches the views of one view_stickers_item row.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private SVGImageView filterImage;
        private ImageView imgNone;
        private View viewBg, alphaView;
        private TextView titleFilter, textPro;
        private ImageView imgShuffle;
        private Drawable noneIcon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (SVGImageView) itemView.findViewById(R.id.imgFilter);
            imgNone = (ImageView) itemView.findViewById(R.id.imgNone);
            // Keeps the layout's default "none" icon so binding can put it back after index 1
            // replaced it.
            noneIcon = imgNone.getDrawable();
            viewBg = itemView.findViewById(R.id.viewBg);
            titleFilter = (TextView) itemView.findViewById(R.id.titleFilter);
            imgShuffle = (ImageView) itemView.findViewById(R.id.imgShuffle);
            alphaView = itemView.findViewById(R.id.alphaView);
            textPro = (TextView) itemView.findViewById(R.id.textPro);


            // The font is applied only when the title view exists in the layout.
            if (titleFilter != null)
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleFilter, textPro);


        }
    }


}
