/*
 * Builds a speed picker panel around a locked seek bar and reports the chosen speed to a listener.
 * getPopulatedView inflates the layout, stores the starting progress and calls init, which binds
 * the views and calls refreshViews to set up the bar with a range of 1 to 5. When the user
 * releases the bar, non-premium users are held to a maximum of 3. The listener is then told about
 * the crossing and about the new value. The Go Pro button opens the purchase page only when online
 * and not premium.
 */
package com.peldanex.ui.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;

public class SpeedView implements View.OnClickListener {

    private static final int THRESHOLD_LOCKED = 3;
    private LockedSeekBar seekBar;
    private TextView tvSpeed;
    private DrawText drawText;
    private View mView;
    private BaseActivity mContext;
    private BaseFragment baseFragment;

    /**
     * Only stores the activity and fragment; no view exists until getPopulatedView runs, so
     * refreshViews must not be called before it.
     */
    public SpeedView(BaseActivity mContext, BaseFragment baseFragment) {
        this.mContext = mContext;
        this.baseFragment = baseFragment;
    }

    private void init() {
        seekBar = (LockedSeekBar) mView.findViewById(R.id.seekBar);
        tvSpeed = (TextView) mView.findViewById(R.id.tvSpeed);
        drawText = (DrawText) mView.findViewById(R.id.drawText);
        drawText.setSpeedArray();
        mView.findViewById(R.id.btnGoPro).setOnClickListener(this);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{tvSpeed});
        // Runs last so the bar is configured from the progress already stored by getPopulatedView.
        refreshViews();
    }

    /**
     * Stays null until the setter is called, which is why every callback checks it first.
     */
    private OnSeekBarChangedListener seekBarChangedListener;

    // Interface to track progress of seekbar to update other components
    public interface OnSeekBarChangedListener {
        public void onProgressChanged(int progress);

        public void onProgressThresholdCrossed();
    }

    /**
     * Does nothing before getPopulatedView, because seekBar is only assigned in init.
     */
    public void apply() {
        if (seekBar != null) {
            seekBar.apply();
        }
    }

    public static final int INITIAL_TIMER_SEEK = 3;

    /**
     * Holds the last accepted value and serves as the bar's start value whenever refreshViews
     * runs.
     */
    private int progress = INITIAL_TIMER_SEEK;
    private static final int RANGE_MINIMUM = 1;
    private static final int RANGE_MAXIMUM = 5;

    /**
     * Each call inflates a fresh layout and rebinds all views; progress is assigned before init so
     * refreshViews sees the new value.
     */
    public View getPopulatedView(int progress) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_timer_seekbar, null);
        this.progress = progress;
        init();
        return mView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnGoPro) {
            // Offline users get a network alert, while premium users who are online get no
            // reaction at all.
            if (Utils.hasInternetAccess()) {
                if (!PurchaseManager.getInstance().isPremium()) {
                    PurchaseManager.getInstance().setPurchaseIntent("Wobble", "Speed");
                    Intent in = new Intent(mContext, GenericActivity.class);
                    in.putExtra("bundle_key_deeplink", R.id.ProPage);
                    // Request code 1011 is how the activity's result handler can recognise this
                    // launch.
                    mContext.startActivityForResult(in, 1011);
                }
            } else mContext.showNetworkErrorAlert();
        }
    }


    /**
     * to handle certain seekbar properties like locked point and bars etc.
     */
    public void refreshViews() {
        seekBar.setIsProUser(PurchaseManager.getInstance().isPremium());

        seekBar.setIntervals(RANGE_MAXIMUM);
        seekBar.setMinValue((float) RANGE_MINIMUM)
                .setMaxValue((float) RANGE_MAXIMUM)
                .setMinStartValue(progress)
                .setThresholdLockedPercentage(0.5f)
                .setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(LockedSeekBar view, Number finalValue) {
                        // For example, a non-premium user who releases at 5 has progress set to 3,
                        // triggers onProgressThresholdCrossed, then onProgressChanged(3); a
                        // premium user keeps 5.
                        progress = finalValue.intValue();
                        if (!PurchaseManager.getInstance().isPremium() && progress > 3) {
                            progress = 3;
                            if (seekBarChangedListener != null)
                                seekBarChangedListener.onProgressThresholdCrossed();
                        }

                        // Resets the start value so the bar visibly snaps back to the clamped
                        // value.
                        view.setMinStartValue(progress).apply();
                        if (seekBarChangedListener != null)
                            seekBarChangedListener.onProgressChanged(progress);
                    }
                })
                .apply();
    }


    /**
     * Replaces any earlier listener; passing null silences both callbacks.
     */
    public void setOnSeekBarChangedListener(OnSeekBarChangedListener seekBarChangedListener) {
        this.seekBarChangedListener = seekBarChangedListener;
    }

}
