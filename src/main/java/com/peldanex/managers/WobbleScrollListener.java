/*
 * Picks one focused item of a RecyclerView using a LinearLayoutManager each time scrolling comes
 * to rest, and reports it to the listener. While dragging or settling it reports -1. The choice
 * prefers a completely visible item, compares partial visibility when none fully shows, and avoids
 * positions the listener excludes. The old and new focused rows are redrawn through
 * notifyItemChanged.
 */
package com.peldanex.managers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WobbleScrollListener extends RecyclerView.OnScrollListener {
    private final Rect mClipRect = new Rect();
    /**
     * Starts at 0, which is the row notified as unfocused on the first idle.
     */
    private int focussedPosition;
    private IFocussedPositionListener listener;
    public WobbleScrollListener(IFocussedPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Fraction of the view shown on screen: a 1080x600 view with 1080x300 visible gives 0.5. It
     * returns 0 for null, hidden or zero-size views.
     */
    private float getVisibilityPercentage(View v) {
        if (v != null && v.getGlobalVisibleRect(mClipRect)) {
            final float clippedViewArea = mClipRect.height() * mClipRect.width();
            final float totalViewArea = v.getHeight() * v.getWidth();

            if (totalViewArea != 0) {
                return clippedViewArea / totalViewArea;
            }
        }
        return 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

            LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());

            int firstVisibleItem = llm.findFirstVisibleItemPosition();
            int lastVisibleItem = llm.findLastVisibleItemPosition();
            int first = llm.findFirstCompletelyVisibleItemPosition();
            int last = llm.findLastCompletelyVisibleItemPosition();

            // No item is fully visible, so take the first partly visible item when it is not
            // excluded and either the last is excluded or the first shows a larger share;
            // otherwise take the last.
            if (last == -1) {
                if (listener.exclude(firstVisibleItem) || (!listener.exclude(lastVisibleItem) && !(getVisibilityPercentage(llm.findViewByPosition(firstVisibleItem)) > getVisibilityPercentage(llm.findViewByPosition(lastVisibleItem))))) {
                    last = lastVisibleItem;
                } else {
                    last = firstVisibleItem;
                }
            } else {
                // An excluded, fully visible last item falls back to the first fully visible one.
                // When only one item is fully visible, it falls back to whichever partly visible
                // edge item shows more.
                if (listener.exclude(last)) {
                    if (first != last) {
                        last = first;
                    } else {
                        if (getVisibilityPercentage(llm.findViewByPosition(firstVisibleItem)) > getVisibilityPercentage(llm.findViewByPosition(lastVisibleItem))) {
                            last = firstVisibleItem;
                        } else {
                            last = lastVisibleItem;
                        }
                    }
                }
            }

            // If the chosen position is still excluded, move to the next position when the adapter
            // has one.
            if (listener.exclude(last)) {
                   last = recyclerView.getAdapter().getItemCount() > (last+1) ? (last+1): last;
            }

            // Both the old and the new position are refreshed, so each row can redraw its focus
            // state.
            recyclerView.getAdapter().notifyItemChanged(focussedPosition);
            focussedPosition = last;
            recyclerView.getAdapter().notifyItemChanged(focussedPosition);

            listener.onFocusChanged(focussedPosition);
        } else {
            listener.onFocusChanged(-1);
        }
    }

    public interface IFocussedPositionListener {
        void onFocusChanged(int position);
        boolean exclude(int position);
    }
}
