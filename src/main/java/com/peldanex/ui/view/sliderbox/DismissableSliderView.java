/*
 * Wraps a caller-supplied view in a dismissable slider panel that lives in one of two bottom
 * toolbar containers of the owning fragment. The listener supplies the content while the layout is
 * inflated, and it is told through onDismiss whenever the panel is hidden, either with an
 * animation or at once. The enableElevatedMode flag selects which container and which hide
 * animation are used. It should be set before dismiss, hide or isVisible are called.
 */
package com.peldanex.ui.view.sliderbox;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.peldanex.R;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.view.BaseView;
import com.peldanex.util.anim.CustomAnim;

public class DismissableSliderView extends BaseView implements View.OnTouchListener {

    /**
     * Supplies the inner content in init and receives onDismiss; it must be non-null before init
     * runs.
     */
    private IAddViewListener iAddViewListener;
    /**
     * When true, the second toolbar slider container and its hide animation are used instead of
     * the first; nothing here resets it to false.
     */
    private boolean enableElevatedMode;

    public DismissableSliderView(Context context, BaseFragment fragment, IAddViewListener iAddViewListener) {
        super(context, fragment);
        this.iAddViewListener = iAddViewListener;
        // The listener is assigned before init because init immediately asks it for the populated
        // view.
        init(R.layout.view_dismissable_slider);
    }

    /**
     * Picks the container that hide and isVisible act on, so it must agree with the branch dismiss
     * takes.
     */
    private View getParentView() {
        if (enableElevatedMode) {
            return mFragment.getBottomToolbarSlider2();
        }
        return mFragment.getBottomToolbarSlider();
    }

    public DismissableSliderView(Context context, BaseFragment fragment, IAddViewListener iAddViewListener, int view) {
        super(context, fragment);
        this.iAddViewListener = iAddViewListener;
        init(view);
    }

    private void init(int view) {
        // Inflated with attachToRoot false, so the view is only kept in mViewReference and
        // getPopulatedView returns it for the caller to attach.
        mViewReference = mInflater.inflate(view, this, false);
        ((LinearLayout) mViewReference.findViewById(R.id.llContent)).addView(iAddViewListener.getPopulatedView());
        mViewReference.findViewById(R.id.imgDismiss).setOnClickListener(this);
    }

    public void disableButtons(boolean disable) {
        if (disable) {
            mViewReference.findViewById(R.id.disableOverlayView).setVisibility(View.VISIBLE);
            // Clicks on the overlay are routed to onClick, whose switch handles only imgDismiss,
            // so overlay clicks get only the base class handling.
            mViewReference.findViewById(R.id.disableOverlayView).setOnClickListener(this);
        } else {
            mViewReference.findViewById(R.id.disableOverlayView).setVisibility(View.GONE);
        }

    }

    public void dismiss() {
        if (!enableElevatedMode) {
            // Both branches notify the listener after starting the matching hide animation.
            CustomAnim.hideSlider(mFragment);
            iAddViewListener.onDismiss();
        } else {
            CustomAnim.hideSlider2(mFragment);
            iAddViewListener.onDismiss();
        }
    }

    public void enableElevatedMode() {
        this.enableElevatedMode = true;
    }

    @Override
    public View getPopulatedView() {
        return mViewReference;
    }

    public void hide() {
        // Unlike dismiss, this hides the container at once with no animation, but it still
        // notifies the listener.
        getParentView().setVisibility(View.GONE);
        iAddViewListener.onDismiss();
    }

    public boolean isVisible() {
        return getParentView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click, including the dismiss button.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.imgDismiss:
                dismiss();
                break;
        }
    }

    public interface IAddViewListener {
        View getPopulatedView();

        void onDismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking drops the pointer-index bits so multi-touch down events compare equal to
        // ACTION_DOWN.
        int action = motionEvent.getAction() &
                MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            AppBaseFragment mFragment = this.mFragment;
            if (mFragment != null) {
                mFragment.pauseAnimation();
            }
        }
        // Returning false leaves the touch unconsumed, so the touched view still handles it
        // normally.
        return false;
    }

    public boolean isTransformMode() {
        return false;
    }

    public boolean isPulseMode() {
        return false;
    }
}
