/*
 * Shows a purchase screen with a looping muted background video, an auto-scrolling horizontal
 * feature strip, a vertical list of billing products built from SkuDetails, and links to the terms
 * and privacy pages. onCreateView inflates the layout once and calls populateView, which wires the
 * links, starts the video, begins observing PurchaseManager live data and starts the feature
 * scroll timer. When product details arrive they are copied into skuDetailsList, ordered with
 * one-time products ahead of subscriptions, and handed to the list adapter, which builds rows
 * through createViewHolder and onBindViewHolder. mSelectedProduct is shared by binding, row clicks
 * and startPurchase: a first tap on a row selects it, and a second tap or the continue button
 * launches the billing flow. A non-empty purchase list or purchase state 0 closes the screen and
 * recreates the host.
 */
package com.peldanex.ui.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.LinkTouchMovementMethod;
import com.peldanex.managers.WobbleClickableSpan;
import com.peldanex.models.Base;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.adapter.ProFeatureAdapter;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.peldanex.util.scalablevideo.ScalableType;
import com.peldanex.util.scalablevideo.ScalableVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PlusFragment extends BaseFragment implements View.OnClickListener, PurchaseManager.PurchaseListener, Response.ErrorListener, Response.Listener<Object>, Interfaces.IAddListItemView {
    /**
     * Row adapter, created on the first product update and reused afterwards, so later updates
     * only change its count.
     */
    private WobbleRecyclerAdapter mAdapter;
    private Button mBtnContinue;
    private ScalableVideoView mBgVideoView = null;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    /**
     * Index into skuDetailsList of the highlighted row. It starts at 0, so the first sorted
     * product is preselected, and it is the product startPurchase buys.
     */
    private int mSelectedProduct;
    /**
     * Next position the feature strip scrolls to, advanced by the timer in autoScrollAnother.
     */
    private int scrollCount;
    private RecyclerView mAutoScrollView;

    private ProFeatureAdapter proFeatureAdapter;

    /**
     * Products in display order. The list is rebuilt in place on each details update, so row
     * positions index into it.
     */
    private ArrayList<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
    private long delay = 3000L;
    /**
     * Kept so onDestroy can cancel the repeating scroll callback.
     */
    private Handler mScrollHandler;
    private Runnable mScrollRunnable;

    /**
     * Fills one product row from skuDetailsList at position and marks it selected when position
     * equals mSelectedProduct. The subscription period picks the label: a period containing "1M"
     * gets the monthly title and a per-month price, "1Y" a twelve-month title, an empty period the
     * one-time title plus the most-popular badge, and anything else a one-month title. For
     * example, the period "P1Y" contains "1Y", so the row reads 12 months with the plain price.
     */
    private void bindDataToView(ProductCarouselHolder holder, final int position) {
        SkuDetails skuDetails = skuDetailsList.get(position);

        holder.tvTitle.setText((skuDetailsList.get(position) != null) ? skuDetailsList.get(position).getTitle() : "Null");
        holder.itemView.setSelected(mSelectedProduct == position);
        holder.imageView.setImageResource((mSelectedProduct == position) ? R.drawable.checked : R.drawable.unchecked);
        // The click listener reads the position back from this tag, so one listener shape serves
        // every row.
        holder.itemView.setTag(position);

        // Hidden first because holders are recycled; only the one-time branch turns the badge back
        // on.
        holder.tvMostPopular.setVisibility(View.GONE);
        if (skuDetails != null) {
            // An empty period falls through the two contains checks to the third branch.
            String sku = skuDetails.getSubscriptionPeriod();
            if (sku.contains("1M")) {
                holder.tvTitle.setText(mContext.getResources().getString(R.string.one_month) + ":");
                holder.tvDiscount.setText((skuDetailsList.get(position) != null) ? skuDetailsList.get(position).getPrice() + "/" + mContext.getResources().getString(R.string.string_month) : "1");
                holder.tvSubscriptionInfo.setVisibility(View.VISIBLE);
            } else if (sku.contains("1Y")) {
                holder.tvTitle.setText("12 " + mContext.getResources().getString(R.string.months));
                holder.tvDiscount.setText((skuDetailsList.get(position) != null) ? skuDetailsList.get(position).getPrice() : "1");
                holder.tvSubscriptionInfo.setVisibility(View.VISIBLE);
                holder.tvSubscriptionInfo.setVisibility(View.VISIBLE);
            } else if (sku.equalsIgnoreCase("")) {
                holder.tvTitle.setText(mContext.getResources().getString(R.string.string_onetime) + ":");
                holder.tvDiscount.setText((skuDetailsList.get(position) != null) ? skuDetailsList.get(position).getPrice() : "1");
                holder.tvSubscriptionInfo.setVisibility(View.GONE);
                holder.tvMostPopular.setVisibility(View.VISIBLE);
            } else {
                holder.tvTitle.setText("1 " + mContext.getResources().getString(R.string.months));
                holder.tvDiscount.setText((skuDetailsList.get(position) != null) ? skuDetailsList.get(position).getPrice() : "1");
                holder.tvSubscriptionInfo.setVisibility(View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already selected row buys it. Tapping another row only moves the
                // selection and rebinds all rows so the check images update.
                int id = (int) view.getTag();
                if (mSelectedProduct == id) {
                    startPurchase();
                } else {
                    mSelectedProduct = id;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Observes two live-data sources from the PurchaseManager singleton, tied to this fragment's
     * lifecycle. Any non-empty purchases list is treated as a completed purchase.
     */
    private void fetchProducts() {
        PurchaseManager.getInstance().getPurchases().observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchasesList) {
                if (purchasesList != null && purchasesList.size() > 0) {
                    // 0 is the success state handled in onPurchaseFinished, which closes this
                    // screen and recreates the host.
                    onPurchaseFinished(0);
                }
            }
        });
        PurchaseManager.getInstance().getSkusWithSkuDetails().observe(this, new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> skuDetailsMap) {
                // Cleared and refilled rather than replaced, because the adapter's rows read this
                // same list by position.
                skuDetailsList.clear();
                for (String key : skuDetailsMap.keySet()) {
                    skuDetailsList.add(skuDetailsMap.get(key));
                }
                // Products with an empty subscription period sort before subscriptions. A one-time
                // item and a monthly one end up at positions 0 and 1, so the one-time item is
                // preselected.
                Collections.sort(skuDetailsList,
                        new Comparator<SkuDetails>() {
                            @Override
                            public int compare(SkuDetails o1, SkuDetails o2) {
                                if (!TextUtils.isEmpty(o1.getSubscriptionPeriod())) {
                                    return 1;
                                } else if (!TextUtils.isEmpty(o2.getSubscriptionPeriod())) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        }
                );
                // Runs after sorting, so rows bind in the sorted order.
                setUpProducts();
            }
        });
    }

    /**
     * Sizes the video view to 70% of screen width, so a 1080 px wide screen gives a 756 px high
     * view. It then plays the raw clip cropped to fill the view, looping with volume 0.
     */
    private void playBackgroundVideo() {
        mBgVideoView = mView.findViewById(R.id.bgVideoView);
        int heightOfVideoView = (int) (Utils.getScreenWidth(mContext) * 0.7);

        ViewGroup.LayoutParams layoutParams = mBgVideoView.getLayoutParams();
        layoutParams.height = heightOfVideoView;
        mBgVideoView.setLayoutParams(layoutParams);

        try {
            mBgVideoView.setRawData(R.raw.video_propage);
            mBgVideoView.setScalableType(ScalableType.CENTER_CROP);
            // Looping and start run only once the player is prepared. An IOException while loading
            // the clip is printed, and the view does not play.
            mBgVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mBgVideoView.setLooping(true);
                    mp.setVolume(0f, 0f);
                    mBgVideoView.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the UI state once and is called only when the view is first inflated. mProgressBar,
     * mRecyclerView and mBtnContinue are looked up before fetchProducts, because a products update
     * calls setUpProducts, which uses them. mAutoScrollView must already be set by onCreateView.
     */
    private void populateView() {
        mInflater = LayoutInflater.from(mContext);
        mView.findViewById(R.id.imgCancel).setOnClickListener(this);
        TextView text_view = mView.findViewById(R.id.tvRestoreButton);
        String text1 = mContext.getResources().getString(R.string.terms_of_use) + "  |  ";
        String text2 = mContext.getResources().getString(R.string.privacy_policy);
        // The two labels form one string, and span ranges are character offsets into it. The first
        // span covers text1 including the separator; the second covers text2.
        String tnc = text1 + text2;
        text_view.setMovementMethod(new LinkTouchMovementMethod());
        // A transparent highlight keeps the pressed link from drawing a coloured box.
        text_view.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableString written = new SpannableString(tnc);
        written.setSpan(new WobbleClickableSpan(mContext, R.color.content_background) {
            @Override
            public void onClick(View widget) {
                // Opens GenericActivity on its web-page destination with the terms address.
                // Without connectivity, a network alert is shown instead; the privacy span below
                // does the same with the privacy address.
                if (Utils.hasInternetAccess()) {
                    Intent myIntent = new Intent(mContext, GenericActivity.class);
                    myIntent.putExtra("bundle_key_deeplink", R.id.WebPage);
                    myIntent.putExtra("bundle_key_deeplink_extraparam1", Utils.getTnC());
                    myIntent.putExtra("bundle_actionbar_title", mContext.getString(R.string.tnc));
                    myIntent.putExtra("bundle_show_actionbar", true);
                    mContext.startActivity(myIntent);
                } else {
                    mContext.showNetworkErrorAlert();
                }
            }
        }, 0, text1.length(), 0);
        written.setSpan(new WobbleClickableSpan(mContext, R.color.content_background) {
            @Override
            public void onClick(View widget) {
                if (Utils.hasInternetAccess()) {
                    Intent myIntent = new Intent(mContext, GenericActivity.class);
                    myIntent.putExtra("bundle_key_deeplink", R.id.WebPage);
                    myIntent.putExtra("bundle_key_deeplink_extraparam1", Utils.getPrivacyPolicy());
                    myIntent.putExtra("bundle_actionbar_title", mContext.getString(R.string.privacy_policy));
                    myIntent.putExtra("bundle_show_actionbar", true);
                    mContext.startActivity(myIntent);
                } else {
                    mContext.showNetworkErrorAlert();
                }
            }
        }, text1.length(), (text1 + text2).length(), 0);
        text_view.setText(written);

        mProgressBar = mView.findViewById(R.id.progressBar);
        mRecyclerView = mView.findViewById(R.id.product_plan_recycler);
        mBtnContinue = mView.findViewById(R.id.btnContinue);

        // Video
        playBackgroundVideo();

        TextView tvWobblePro = mView.findViewById(R.id.tvWobblePro);
        TextView header = mView.findViewById(R.id.tvHeader);
        fetchProducts();
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvWobblePro, header);

        // A custom layout manager makes smoothScrollToPosition use a scroller whose time per pixel
        // is 3000 divided by screen density. On a 480 dpi screen that is 6.25 ms per pixel, a slow
        // glide.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()) {
            private static final float SPEED = 3000f;

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                try {
                    // Skipped when the fragment has no context, since the scroller needs one. Any
                    // exception is printed and that scroll is dropped.
                    if (getContext() != null) {
                        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(Objects.requireNonNull(getContext())) {
                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                return SPEED / displayMetrics.densityDpi;
                            }
                        };
                        smoothScroller.setTargetPosition(position);
                        startSmoothScroll(smoothScroller);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAutoScrollView.setLayoutManager(mLayoutManager);
        mAutoScrollView.setHasFixedSize(false);
        mAutoScrollView.setClipToPadding(true);
        mAutoScrollView.setDrawingCacheEnabled(true);
        mAutoScrollView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        proFeatureAdapter = new ProFeatureAdapter(getContext(), this);
        mAutoScrollView.setAdapter(proFeatureAdapter);
        // Starts the feature strip's timer after its adapter is attached, since the runnable reads
        // the adapter's count.
        autoScrollAnother();
    }

    /**
     * Hides the spinner and shows the list and continue button. The adapter learns only the item
     * count here; rows come from this fragment's createViewHolder and onBindViewHolder. The
     * continue button's listener is attached once, together with the first adapter.
     */
    private void setUpProducts() {
        mProgressBar.setVisibility(View.GONE);
        if (mAdapter == null) {
            mAdapter = new WobbleRecyclerAdapter();
            mAdapter.setParamaters(skuDetailsList.size(), this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setAdapter(mAdapter);
            mBtnContinue.setOnClickListener(this);
        } else {
            mAdapter.updateAdapterCount(skuDetailsList.size());
            mAdapter.notifyDataSetChanged();
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        mBtnContinue.setVisibility(View.VISIBLE);
    }

    /**
     * Launches the billing flow for the selected product through PurchaseManager, with a tag
     * naming this screen. The size check skips the launch when no products have loaded, e.g. an
     * empty list with mSelectedProduct 0. When offline, a network alert is shown instead.
     */
    private void startPurchase() {
        if (Utils.hasInternetAccess()) {
            if (skuDetailsList.size() > mSelectedProduct) {
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                flowParamsBuilder.setSkuDetails(skuDetailsList.get(mSelectedProduct));
                BillingFlowParams biildingFlowParams = flowParamsBuilder.build();
                PurchaseManager.getInstance().launchBillingFlow(getActivity(), biildingFlowParams, "proPageFragment");
            }
        } else {
            mContext.showNetworkErrorAlert();
        }
    }

    /**
     * Every 500 ms scrolls the feature strip to scrollCount, then increments it and reposts
     * itself. When scrollCount reaches the adapter count minus 2, it returns to 0 and the adapter
     * is refreshed. With a count of 10, positions 0 to 7 are targeted before the wrap.
     */
    public void autoScrollAnother() {
        scrollCount = 0;
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                mAutoScrollView.smoothScrollToPosition(scrollCount++);
                if (scrollCount == proFeatureAdapter.getCount() - 2) {
                    scrollCount = 0;
                    proFeatureAdapter.notifyDataSetChanged();
                }
                handler.postDelayed(this, 500);
            }
        };
        handler.postDelayed(Update, 500);
        // Stored so onDestroy can remove the pending callback. Otherwise the runnable keeps
        // reposting after the fragment is gone.
        mScrollHandler = handler;
        mScrollRunnable = Update;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_carousal_item_list, parent, false);
        return new ProductCarouselHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void initUiFirstTime() {

    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
        bindDataToView((ProductCarouselHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // Handles the continue button and the cancel image; other ids are ignored.
        switch (v.getId()) {
            case R.id.btnContinue:
                startPurchase();
                break;

            case R.id.imgCancel:
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in mView and reused. On a later call it is detached from its
        // old parent and returned as is, so populateView and the observers are set up once per
        // fragment instance.
        super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_subscription_list, container, false);
            mAutoScrollView = mView.findViewById(R.id.autoscrollRecycler);
            populateView();
        } else {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        // Stops the feature scroll loop. The runnable reposts itself, so this is where it ends.
        if (mScrollHandler != null && mScrollRunnable != null) {
            mScrollHandler.removeCallbacks(mScrollRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts a purchase-finished event on the app event bus each time the view is torn down,
        // whatever the purchase outcome.
        Events.PurchaseFinishedEvent event = new Events.PurchaseFinishedEvent();
        WobbleEventBus.getDefault().post(event);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mContext.hideDialog();
        Toast.makeText(mContext, error.getMessage() != null ? error.getMessage() : error.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before populateView has set up the video.
        if (mBgVideoView != null) {
            mBgVideoView.pause();
        }
    }

    @Override
    public void onPurchaseFinished(int purchaseState) {
        if (purchaseState == 0) {
            mContext.onBackPressed();
            mContext.recreate();
        } else if (purchaseState == 10) {
            mContext.showOkayAlert(R.string.PRODUCT_RESTORE_NO_PRODUCTS);
        }
    }

    @Override
    public void onResponse(Object response) {
        Base base = (Base) response;
        if (base.getStatusCode() == 2000) {
            mContext.hideDialog();
            mContext.onBackPressed();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.SUBSCRIPTION_ACTIVATED), Toast.LENGTH_SHORT).show();
        } else {
            mContext.hideDialog();
            mContext.showOkayAlert(base.getDescription());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBgVideoView != null) {
            mBgVideoView.resume();
        }
    }

    @Override
    public void setActionBar() {
    }

    /**
     * Holder for one product row. It looks up its views and applies fonts once, so binding only
     * sets text, visibility and images.
     */
    class ProductCarouselHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDiscount, tvSubscriptionInfo, tvMostPopular;
        private ImageView imageView;

        /**
         * Item view initialization with UI components IDs.
         *
         * @param itemView single item view of RecyclerView .
         */
        public ProductCarouselHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDiscount = itemView.findViewById(R.id.tvDiscount);
            tvSubscriptionInfo = itemView.findViewById(R.id.tvSubscriptionInfo);
            tvMostPopular = itemView.findViewById(R.id.tvMostPopular);
            imageView = itemView.findViewById(R.id.imageView);

            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvTitle, tvDiscount);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvSubscriptionInfo, tvMostPopular);
        }
    }

}
