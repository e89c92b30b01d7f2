/*
 * Groups one or more MotionPoint start/end pairs of OpenCV points with flags for geometry,
 * stabilization and locking, plus an index. Both constructors add a first point, so the list is
 * never empty. The shortcut getters and setters for start, end and actual points all work on
 * element 0, and later additions are reachable only through getArrayList.
 */
package com.peldanex.models;

import java.util.ArrayList;

import org.opencv.core.Point;

public class MotionPoints {

    private boolean isGeometry;

    private ArrayList<MotionPoint> arrayList;
    private boolean isStabPoint = false;
    private boolean isLocked = false;
    private int index = 0;

    public MotionPoints(MotionPoint motionPoint) {
        addMotionPoint(motionPoint);
    }

    public MotionPoints(Point startPoint, Point endPoint) {
        addMotionPoint(new MotionPoint(startPoint, endPoint));
    }

    /**
     * Creates the list on the first add; the constructors depend on this because no field
     * initializer creates it.
     */
    public void addMotionPoint(MotionPoint motionPoint) {
        if (this.arrayList == null) {
            this.arrayList = new ArrayList<>();
        }

        this.arrayList.add(motionPoint);
    }

    /**
     * The actual points stay null until setActualStartPoint or setActualEndPoint runs, because
     * MotionPoint's constructor fills only start and end.
     */
    public Point getActualEndPoint() {
        return arrayList.get(0).mActualEndPoint;
    }

    public Point getActualStartPoint() {
        return arrayList.get(0).mActualStartPoint;
    }

    public ArrayList<MotionPoint> getArrayList() {
        return arrayList;
    }

    public Point getEndPoint() {
        return arrayList.get(0).mEndPoint;
    }

    public int getIndex() {
        return index;
    }

    /**
     * At least 1 from construction on, since each constructor adds one point.
     */
    public int getSize() {
        return arrayList.size();
    }

    public Point getStartPoint() {
        return arrayList.get(0).mStartPoint;
    }

    public boolean isGeometry() {
        return isGeometry;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isStabPoint() {
        return isStabPoint;
    }

    public void setActualEndPoint(Point point) {
        arrayList.get(0).mActualEndPoint = point;
    }

    public void setActualStartPoint(Point point) {
        arrayList.get(0).mActualStartPoint = point;
    }

    public void setGeometry(boolean isGeometry) {
        this.isGeometry = isGeometry;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setStabPoint(boolean isStabPoint) {
        this.isStabPoint = isStabPoint;
    }

    /**
     * One start/end pair with optional actual points. The fields are package-private, so
     * MotionPoints reads and writes them directly rather than through these accessors.
     */
    public static class MotionPoint {

        Point mActualEndPoint;
        Point mActualStartPoint;
        Point mEndPoint;
        Point mStartPoint;

        public MotionPoint(Point startPoint, Point endPoint) {
            mStartPoint = startPoint;
            mEndPoint = endPoint;
        }

        public Point getActualEndPoint() {
            return mActualEndPoint;
        }

        public Point getActualStartPoint() {
            return mActualStartPoint;
        }

        public Point getEndPoint() {
            return mEndPoint;
        }

        public Point getStartPoint() {
            return mStartPoint;
        }

        public void setActualEndPoint(Point actualEndPoint) {
            mActualEndPoint = actualEndPoint;
        }

        public void setActualStartPoint(Point actualStartPoint) {
            mActualStartPoint = actualStartPoint;
        }

        public void setEndPoint(Point endPoint) {
            mEndPoint = endPoint;
        }

        public void setStartPoint(Point startPoint) {
            mStartPoint = startPoint;
        }
    }
}
