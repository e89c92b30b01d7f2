/*
 * Holds the codec, position, end-of-stream flags and a permit semaphore for decoding one media
 * item, and supplies extractor seeking, rewinding to the in point and codec teardown. Subclasses
 * override start, updatePosition and resyncPosition. reset releases the codec and clears the flags
 * so reinitialize can call start again, while resetState clears only decode progress and keeps the
 * codec running.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.ralnoza.composition.items.MediaItem;

import java.util.concurrent.Semaphore;

import com.dorroro.timing.Timestamp;

public class MediaDecoder
{
    protected MediaCodec.BufferInfo bufferInfo  = new MediaCodec.BufferInfo();
    protected Timestamp         position        = Timestamp.zero();
    protected MediaCodec        codec           = null;
    protected boolean           endOfStream     = false;
    protected boolean           ready           = false;
    protected long              lastTime;
    /**
     * Starts with no permits; clearPermits drains any granted ones and also clears prepared.
     */
    public Semaphore            permits         = new Semaphore(0);
    protected boolean           inputEos        = false;
    protected boolean prepared = false;
    protected MediaItem         item            = null;



    public MediaDecoder()
    {

    };


    public boolean containsPosition(Timestamp position)
    {
        return item != null && item.getInPoint().contains(position);
    }

    /**
     * Maps the position onto the item's timeline and seeks to the sync sample at or before it, so
     * decoding may restart earlier than the target.
     */
    public void seekExtractor(Timestamp position)
    {
        if (item.getExtractor() == null)
            return;

        Timestamp timelineTime = item.mapToTimeline(position);
        long seekTime = timelineTime.value();

        item.getExtractor().seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public synchronized MediaItem getItem()
    {
        return item;
    }


    public synchronized boolean isReady()
    {
        return ready;
    }

    public synchronized void clearPermits()
    {
        permits.drainPermits();
        prepared = false;
    }


    public synchronized boolean isPrepared()
    {
        return prepared;
    }


    public boolean start()
    {
        return false;
    }

    public void resyncPosition()
    {
        if (!prepared || item == null)
            return;

        // Rewinds only when position differs from the in point, and the flush drops queued buffers
        // before the extractor moves.
        if (Timestamp.compare(position, item.getInPoint().inPoint) != 0)
        {
            try
            {
                inputEos = false;
                endOfStream = false;

                codec.flush();
                seekToPosition();
                position = item.getInPoint().inPoint.copy();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops the codec and flags, then lets the subclass start build a fresh codec.
     */
    public synchronized boolean reinitialize()
    {
        reset();
        return start();
    }

    public synchronized void release()
    {
        releaseCodec();

        item = null;
    }

    /**
     * Setting codec to null after a successful release makes later calls do nothing.
     */
    public void releaseCodec()
    {
        if (codec != null)
        {
            try
            {
                // Stop comes before release. If stop throws, release still runs; if release
                // throws, codec stays non-null.
                try
                {
                    codec.stop();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                codec.release();
                codec = null;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void reset()
    {

        inputEos = false;
        endOfStream = false;
        prepared = false;
        ready = false;

        bufferInfo = new MediaCodec.BufferInfo();

        releaseCodec();
    }

    /**
     * Clears progress for a new decode pass without touching the codec or prepared, and the -99999
     * in lastTime lets the next decode loop start.
     */
    public void resetState()
    {
        lastTime = -99999;
        endOfStream = false;
        inputEos = false;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void logMessage(String message)
    {

    }

    /**
     * Seeks the extractor to the item's in point and does nothing without an item.
     */
    public void seekToPosition()
    {
        if (item != null) {
            seekExtractor(item.getInPoint().inPoint);
        }
    }

    public synchronized void setItem(MediaItem item)
    {
        this.item = item;
    }


    public void advanceExtractor()
    {
        item.getExtractor().advance();
    }


    public void updatePosition(Timestamp newPosition)
    {

    }



}
