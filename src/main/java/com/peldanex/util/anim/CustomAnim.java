/*
 * Static helpers that animate views in and out. hideView and showView slide a view down off or up
 * into its own height with a 200 ms translate. hideViewBottomToTop and showViewBottomToTop grow or
 * shrink a view's layout height between zero and the action bar height. The slider methods pair
 * these on a BaseFragment: they slide a bottom toolbar while collapsing or expanding the top
 * toolbar and the dummy view in the opposite direction. makeVisibleView and makeInVisibleView
 * instead play XML animation resources around a visibility change.
 */
package com.peldanex.util.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.util.Utils;

public class CustomAnim {
    /**
     * Duration in milliseconds shared by every translate and height animation in this class.
     */
    private final static int defaultAnimDuration = 200;

    /**
     * hides slider
     * @param view view to hide
     */
    public static void hideView(final View view) {
        hideView(view, 50);
    }

    /**
     * hides slider
     * @param view view to hide
     * @param defaultHeight a default height
     */
    public static void hideView(final View view, final int defaultHeight) {
        hideView(view, defaultHeight, null);
    }

    /**
     * Returns at once for a GONE view, so repeated calls don't restart the slide.
     */
    public static void hideView(final View view, final int defaultHeight, Animation.AnimationListener listener) {
        if (view.getVisibility() == View.GONE)
            return;

        final int height;
        // A view that has not been laid out reports height 0, and the fallback then sets the slide
        // distance; for example, the one-argument overload slides 50 px.
        int h = view.getHeight();
        if(h != 0)
            height = h;
        else
            height = defaultHeight;

        // Translates from the view's resting position down by height pixels; the view stays
        // VISIBLE until the end callback runs.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
        animation.setDuration(defaultAnimDuration);

        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationRepeat(Animation animation) {
                if(listener != null) listener.onAnimationRepeat(animation);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing, so without this the view would
                // reappear at its laid-out position once the slide ends.
                view.setVisibility(View.GONE);
                if(listener != null) listener.onAnimationEnd(animation);
            }
            @Override
            public void onAnimationStart(Animation animation) {
                if(listener != null) listener.onAnimationStart(animation);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * shows slider
     * @param view view to show
     */
    public static void showView(final View view) {
        // The fallback distance is 100 dp converted to pixels, and it is used only while the view
        // has no height yet.
        showView(view, Utils.dpToPx(100));
    }

    /**
     * shows slider
     * @param view view to show
     * @param defaultHeight a default height
     */
    public static void showView(final View view, final int defaultHeight) {
        // Only VISIBLE returns early, so an INVISIBLE view is animated in just as a GONE one is.
        if (view.getVisibility() == View.VISIBLE)
            return;
        final int height;

        // The view is made visible first so it draws while sliding; a view never laid out still
        // reports height 0 right after this, so defaultHeight applies.
        view.setVisibility(View.VISIBLE);

        int h = view.getHeight();
        if(h != 0)
            height = h;
        else
            height = defaultHeight;

        // Starts height pixels below the resting place and ends at offset 0.
        TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setDuration(defaultAnimDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void hideSlider(@NonNull BaseFragment blankFragment){
        if(blankFragment.getBottomToolbarSlider().getVisibility() != View.GONE) hideView(blankFragment.getBottomToolbarSlider());
    }

    public static void hideSlider2(@NonNull BaseFragment blankFragment){
        if(blankFragment.getBottomToolbarSlider2().getVisibility() != View.GONE) hideView(blankFragment.getBottomToolbarSlider2());
    }

    public static void showSlider(@NonNull BaseFragment blankFragment){
        if(blankFragment.getBottomToolbarSlider().getVisibility() != View.VISIBLE) showView(blankFragment.getBottomToolbarSlider());
    }
    public static void showSlider2(@NonNull BaseFragment blankFragment){
        if(blankFragment.getBottomToolbarSlider2().getVisibility() != View.VISIBLE) showView(blankFragment.getBottomToolbarSlider2());
    }

    public static void hideSliderView(@NonNull BaseFragment blankFragment){
        // The bottom slider goes down, the top toolbar grows to full height and the dummy view
        // shrinks to zero; showSliderView does the reverse. The group runs only while the slider
        // is not GONE.
        if (blankFragment.getBottomToolbarSlider().getVisibility() != View.GONE) {
            hideView(blankFragment.getBottomToolbarSlider());
            showViewBottomToTop(blankFragment.getTopToolbar());
            hideViewBottomToTop(blankFragment.getDummyView());
        }
    }

    public static void hideSliderView2(@NonNull BaseFragment blankFragment){
        if (blankFragment.getBottomToolbarSlider2().getVisibility() != View.GONE) {
            hideView(blankFragment.getBottomToolbarSlider2());
            showViewBottomToTop(blankFragment.getTopToolbar());
            hideViewBottomToTop(blankFragment.getDummyView());
        }
    }
    /**
     * Acts only on a GONE view and uses 150 px as the fallback slide distance.
     */
    public static void expanView(View view) {
        if (view.getVisibility() == View.GONE) {
            showView(view, 150);
        }
    }

    public static void showSliderView(@NonNull BaseFragment blankFragment){
        if (blankFragment.getBottomToolbarSlider().getVisibility() != View.VISIBLE) {
            showView(blankFragment.getBottomToolbarSlider());
            hideViewBottomToTop(blankFragment.getTopToolbar());
            showViewBottomToTop(blankFragment.getDummyView());
        }
    }

    public static void showSliderView2(@NonNull BaseFragment blankFragment){
        if (blankFragment.getBottomToolbarSlider2().getVisibility() != View.VISIBLE) {
            showView(blankFragment.getBottomToolbarSlider2());
            hideViewBottomToTop(blankFragment.getTopToolbar());
            showViewBottomToTop(blankFragment.getDummyView());
        }
    }

    public static void hideViewBottomToTop(final View view) {
        // Animates from the action bar dimension in pixels down to 0; for example, if it resolves
        // to 112 px, the height steps from 112 to 0 over 200 ms.
        ValueAnimator anim = ValueAnimator.ofInt(WobbleApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height), 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // Writing the height back through setLayoutParams requests a layout on each frame,
                // which makes the resize visible; the view must already have layout params, or
                // this throws.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(defaultAnimDuration);
        anim.start();
    }

    public static void showViewBottomToTop(final View view) {
        // Goes from 0 up to the action bar height, so the final height is that fixed pixel value
        // rather than the view's earlier height.
        ValueAnimator anim = ValueAnimator.ofInt(0, WobbleApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(defaultAnimDuration);
        anim.start();
    }

    public static void makeVisibleView(final Context mContext, final View view){
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            // Visibility is set before the resource animation starts so the animation is drawn.
            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.custom_visible_animation);
            view.startAnimation(a);
        }
    }

    public static void makeInVisibleView(final Context mContext, final View view){
        if (view.getVisibility() == View.VISIBLE){
          Animation a = AnimationUtils.loadAnimation(mContext, R.anim.custom_gone_animation);
          view.startAnimation(a);
          // The view becomes GONE in the same call that starts the animation, not in an end
          // callback as in hideView.
          view.setVisibility(View.GONE);
        }
    }
}
