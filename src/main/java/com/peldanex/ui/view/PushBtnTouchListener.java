/*
 * Resizes and rotates a ZoomLayout as the user drags a handle, treating the drag as a vector from
 * the layout's center. ACTION_DOWN takes a snapshot of the layout params, size, margins, rotation,
 * raw touch position, center and the parent's screen position. Each later ACTION_MOVE scales the
 * snapshot size by how far the touch now lies from the center, and adds the angle swept around the
 * center since the previous move. A down event must come before any move, because move reads the
 * fields that down fills.
 */
package com.peldanex.ui.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class PushBtnTouchListener implements View.OnTouchListener {
    /**
     * -1 means no touch position has been recorded yet, which turns off the small-move filter.
     */
    private float lastX = -1;
    private float lastY = -1;

    private int lastImgWidth;
    private int lastImgHeight;

    private int lastImgLeft;
    private int lastImgTop;

    private double lastImgAngle;

    private Point mViewCenter;

    private final int[] parentLoc = new int[2];

    private Point pushPoint;

    private FrameLayout.LayoutParams imgLP;
    private ZoomLayout mView;

    private float textSize;

    public PushBtnTouchListener(ZoomLayout view, String text) {
        mView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                imgLP = (FrameLayout.LayoutParams) mView.getLayoutParams();
                pushPoint = getPushPoint(event);

                lastImgWidth = imgLP.width;
                lastImgHeight = imgLP.height;
                lastImgLeft = imgLP.leftMargin;
                lastImgTop = imgLP.topMargin;
                // The angle is cut to whole degrees here, and later moves add fractional deltas to
                // it.
                lastImgAngle = (int) mView.getRotation();
                lastX = event.getRawX();
                lastY = event.getRawY();

                refreshImageCenter();
                ((View) mView.getParent()).getLocationOnScreen(parentLoc);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float curRawX = event.getRawX();
                float curRawY = event.getRawY();
                // Ignore small movements once a previous position is known
                if (lastX != -1 && Math.abs(curRawX - lastX) < 5 && Math.abs(curRawY - lastY) < 5) {
                    // Returning false leaves lastX/lastY unchanged, so small steps add up until
                    // either axis has moved 5 pixels from the last handled point.
                    return false;
                }
                Point curPoint = getPushPoint(event);
                float lastPushDis = getDistance(mViewCenter, pushPoint);
                float curPushDis = getDistance(mViewCenter, curPoint);
                // Scale is relative to the down snapshot, not the previous move, because pushPoint
                // and lastImgWidth/Height are set only on ACTION_DOWN. For example, a down
                // distance of 100 and a current distance of 150 give 1.5, so a 200-pixel width
                // becomes 300.
                float scale = curPushDis / lastPushDis;
                int rotateWidth = (int) ((lastImgWidth) * scale);
                int rotateHeight = (int) ((lastImgHeight) * scale);

                // Moving the margins back by half the growth keeps the center fixed: when the
                // width goes from 200 to 300, the left margin drops by 50.
                imgLP.leftMargin = lastImgLeft - (rotateWidth - lastImgWidth) / 2;
                imgLP.topMargin = lastImgTop - (rotateHeight - lastImgHeight) / 2;
                imgLP.width = rotateWidth;
                imgLP.height = rotateHeight;

                mView.setLayoutParams(imgLP);
                mView.updateLayoutParams();
                double downLineAngle = Math.atan2(curRawY - parentLoc[1] - mViewCenter.y, curRawX - parentLoc[0] - mViewCenter.x);
                // Unlike scale, rotation is incremental. The angle of the previous raw point
                // around the center is subtracted from the current one, with both points first
                // moved into parent coordinates by subtracting parentLoc.
                double diffRotate = Math.toDegrees(downLineAngle - Math.atan2((lastY - parentLoc[1] - mViewCenter.y), (lastX - parentLoc[0] - mViewCenter.x)));
                // Java's % keeps the sign, so the angle stays strictly between -360 and 360.
                lastImgAngle = (lastImgAngle + diffRotate) % 360;


                mView.setRotation((float)lastImgAngle);

                this.lastX = curRawX;
                this.lastY = curRawY;
                break;
            }
        } return true;
    }

    private Point getPushPoint(MotionEvent event) {
        int rawMx = (int)event.getX();
        int rawMy = (int)event.getY();
        int x = mView.getRight() + rawMx;
        int y = mView.getBottom() + rawMy;
        return new Point(x,y);
    }

    private float getDistance(Point fp, Point sp) {
        int lt = fp.x - sp.x;
        int rt = fp.y - sp.y;
        // Cuts the result to two decimals: sqrt(2) times 100 is 141.42..., which becomes 141 as an
        // int and then 1.41.
        return ((int)(Math.sqrt((float) (lt * lt + rt * rt)) * 100)) / (float)100;
    }

    private void refreshImageCenter() {
        int l = mView.getLeft();
        int t = mView.getTop();
        l += mView.getWidth() / 2;
        t += mView.getHeight() / 2;
        mViewCenter = new Point(l, t);
    }
}
