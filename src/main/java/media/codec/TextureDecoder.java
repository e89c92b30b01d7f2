/*
 * Decodes the item's video samples onto the output surface, releasing each frame with a render
 * flag instead of copying bytes. If the VideoItem reports itself prepared, start builds no codec
 * and both position methods return early. updatePosition chooses between continuing and flushing
 * plus seeking, then decodeUntil feeds and drains until output reaches the target. lastTime,
 * position and endOfStream carry progress between calls.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ralnoza.composition.items.VideoItem;

import java.nio.ByteBuffer;

import com.dorroro.timing.Timestamp;

public class TextureDecoder extends MediaDecoder
{
    private SurfaceOutput surface = null;

    public TextureDecoder()
    {
        lastTime = -99999;
    }


    /**
     * Returns the queued sample's time, or -1 when there is no extractor, no input buffer frees
     * within 500 microseconds, or no sample is left, in which case an end-of-stream buffer is
     * queued.
     */
    private long feedInput()
    {
        MediaExtractor extractor = item.getExtractor();
        if (extractor == null)
            return -1;

        int inIndex = codec.dequeueInputBuffer(500);
        if (inIndex < 0)
            return -1;

        ByteBuffer buf = codec.getInputBuffer(inIndex);

        int chunk = extractor.readSampleData(buf, 0);
        if (chunk < 0)
        {
            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return -1;
        }
        else
        {
            long pts = extractor.getSampleTime();
            codec.queueInputBuffer(inIndex, 0, chunk, pts, 0);
            return pts;
        }
    }


    /**
     * start configures the codec with this output's surface, so set it first.
     */
    public void setSurface(SurfaceOutput surface)
    {
        this.surface = surface;
    }

    @Override
    public synchronized boolean start()
    {
        if (item == null)
            return false;

        VideoItem myItem = (VideoItem)item;

        // A prepared VideoItem needs no codec here, so prepared is set and true returned without
        // building one.
        if (myItem.isPrepared())
        {
            prepared = true;
            return true;
        }

        MediaFormat format = item.getFormat();

        try
        {
            codec = MediaCodec.createDecoderByType(item.getMimeType());
            codec.configure(format, surface.getSurface(),null, 0);
            codec.start();
            prepared = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void updatePosition(Timestamp newPosition)
    {
        VideoItem myItem = (VideoItem)getItem();

        if (!prepared || myItem == null || myItem.isPrepared())
            return;


        float lastPosition = position.seconds();
        float timeValue = newPosition.seconds();
        // At speed 0.5 the window is 4 s: from 10 s, 13 s decodes on while 14.5 s flushes and
        // seeks.
        float range = 2.0f/myItem.getSpeed();

        boolean flush = timeValue < lastPosition ||
                timeValue > lastPosition + range ||
                endOfStream;

        if (flush)
        {
            // lastTime returns to the sentinel so decodeUntil runs its loop after the seek.
            lastTime = -99999;
            endOfStream = false;
            codec.flush();
            bufferInfo = new MediaCodec.BufferInfo();
            seekExtractor(newPosition);
        }

        // Passing flush tells drainOutput to hide frames before the target that the sync-sample
        // seek brings back.
        decodeUntil(newPosition, flush);
        position = newPosition.copy();
    }


    @Override
    public void resyncPosition()
    {
        VideoItem myItem = (VideoItem)getItem();

        if (!prepared || myItem == null || myItem.isPrepared())
            return;

        if (Timestamp.compare(position, item.getInPoint().inPoint) != 0)
        {
            try
            {
                lastTime = -99999;
                bufferInfo = new MediaCodec.BufferInfo();
                endOfStream = false;
                codec.flush();
                seekToPosition();
                position = item.getInPoint().inPoint.copy();

                decodeFrames(2);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void release()
    {
        surface = null;

        super.release();
    }

    @Override
    public void reset()
    {
        lastTime = -99999;
        super.reset();
    }


    public SurfaceOutput getSurface()
    {
        return surface;
    }


    private void decodeUntil(Timestamp target, boolean seek)
    {
        Timestamp timelineTarget = item.mapToTimeline(target);

        // Converts seconds to microseconds, e.g. 2.5 s gives 2500000, and decoding continues only
        // if output has not reached it.
        long targetUs = (long)(timelineTarget.seconds()*1000000.0f);

        if (lastTime < targetUs)
        {
            // drainOutput gives -1 when no frame came out, so each pass feeds one sample until a
            // frame reaches the target or the stream ends.
            while (!endOfStream && (lastTime = drainOutput(targetUs, seek)) < targetUs)
            {
                if (feedInput() >= 0)
                    advanceExtractor();
            }

            decodeFrames(2);
        }
    }

    private void decodeFrames(int count)
    {
        int c = 0;

        // Queues up to count samples, stopping at the first that cannot be fed.
        while (!endOfStream && c < count)
        {
            if (feedInput() >= 0)
                advanceExtractor();
            else
                break;

            ++c;
        }


    }


    private long drainOutput(long targetUs, boolean seek)
    {
        try
        {
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, 500);
            endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

            if (outIndex >= 0)
            {
                boolean hasSample = bufferInfo.size > 0;
                long pts = hasSample ? bufferInfo.presentationTimeUs : -1;
                // After a seek only frames at or past the target are rendered
                boolean render = hasSample && (seek ? (pts >= targetUs) : true);

                // The buffer goes back to the codec either way, and true draws it on the surface.
                codec.releaseOutputBuffer(outIndex, render);
                return pts;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }
}
