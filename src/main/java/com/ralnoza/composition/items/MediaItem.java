/*
 * Base for timeline items: holds the source path, format, an in point and an out point, a playback
 * speed and a lazily opened MediaExtractor. Setting the in and out points also sets startTime and
 * duration. mapToTimeline combines the in point, the speed and the out point to move a source
 * position onto the timeline.
 */
package com.ralnoza.composition.items;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import media.MediaSourceInfo;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

import java.util.Comparator;
import java.util.UUID;

public class MediaItem {
    public enum ItemType {VIDEO_ITEM, AUDIO_ITEM}
    protected String path;
    protected String mimeType;
    protected long startTime;
    protected long duration;
    protected TimeRange inPoint = TimeRange.zero();
    protected TimeRange outPoint = TimeRange.zero();
    protected ItemType type;
    private UUID uuid = UUID.randomUUID();
    protected MediaFormat format;
    protected float speed = 1.0f;

    protected MediaExtractor extractor;
    /**
     * Stays -1 until a subclass selects a track.
     */
    protected int trackIndex;

    public MediaItem(ItemType type) {
        this.trackIndex = -1;
        this.type = type;
        this.path = null;
        this.mimeType = null;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOutPoint(TimeRange outPoint) {
        // Stores a copy, so later changes to the caller's TimeRange do not affect this item.
        // duration takes the long value of the out point's start.
        this.outPoint = outPoint.copy();
        this.duration = this.outPoint.start.toLong();
    }

    public MediaExtractor getExtractor()
    {
        return this.extractor;
    }

    public String getPath() {
        return path;
    }

    public UUID getUuid() {
        return uuid;
    }

    public MediaFormat getFormat() {
        return this.format;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public float getSpeed() {return speed; }

    public ItemType getType(){
        return type;
    }

    /**
     * Releases the extractor and sets it to null. A repeated call does nothing. close() below
     * behaves the same way.
     */
    public void releaseExtractor() {
        if(this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }

    public void close()
    {
        if(this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }

    public void setInPoint(TimeRange inPoint) {
        //adjust start;
        this.inPoint = inPoint.copy();
        this.startTime = this.inPoint.start.toLong();
    }

    public TimeRange getInPoint()
    {
        return this.inPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Measures the offset from the in point start, scales it by speed and shifts it to the out
     * point start. Example: position 5, in point start 3, speed 2 and out point start 10 give (5 -
     * 3) / 2 + 10 = 11.
     */
    public Timestamp mapToTimeline(Timestamp position)
    {
        Timestamp offset = Timestamp.subtract(position, this.inPoint.start);
        offset = Timestamp.divide(offset, this.speed);
        return Timestamp.add(offset, this.outPoint.start);
    }

    /**
     * Sorts items in ascending order of their in point start.
     */
    public static Comparator<MediaItem> IN_POINT_ORDER = new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return Timestamp.compare(o1.getInPoint().start, o2.getInPoint().start);
            }
    };

    public void accept(MediaSourceInfo video)
    {
    }

    /**
     * The base item is always ready. Subclasses override this to open an extractor and select a
     * track.
     */
    public boolean isReady()
    {
        return true;
    }
}
