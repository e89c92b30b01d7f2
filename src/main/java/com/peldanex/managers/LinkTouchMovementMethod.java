/*
 * Link handling for TextViews built on WobbleClickableSpan: the span under the finger is marked
 * pressed and its text selected while held. A drag off that span cancels the press. A click fires
 * only when the gesture ends with the span still pressed, by passing the final event to
 * LinkMovementMethod.
 */
package com.peldanex.managers;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private WobbleClickableSpan mPressedSpan;

    /**
     * Maps the touch into layout coordinates by removing padding and adding scroll, then finds the
     * line and the character offset. Only the first span at that offset is used, and only if
     * positionWithinTag confirms the offset; otherwise it returns null.
     */
    private WobbleClickableSpan getPressedSpan(TextView widget, Spannable spannable, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        WobbleClickableSpan[] spans = spannable.getSpans(off, off, WobbleClickableSpan.class);

        return spans.length > 0 && positionWithinTag(off, spannable, spans[0]) ? spans[0] : null;
    }

    /**
     * Both ends are inclusive, so a touch at the span's end offset still counts.
     */
    private boolean positionWithinTag(int touchPosition, Spannable text, Object span) {
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);

        if (touchPosition >= start && touchPosition <= end) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan),
                        buffer.getSpanEnd(mPressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            WobbleClickableSpan touchedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(false);
                super.onTouchEvent(widget, buffer, event);
            }
            mPressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
