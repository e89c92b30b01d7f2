/*
 * Decodes the current item's samples into byte buffers and passes a copy of each frame, with a
 * remapped time, to a FrameListener. updatePosition chooses between continuing and seeking, then
 * decodeRange alternates drainOutput and feedInput until output reaches the target. lastTime,
 * position, endOfStream and inputEos carry progress between calls, and -99999 in lastTime means
 * nothing has been decoded since the last reset.
 */
package media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import com.dorroro.timing.Timestamp;

public class FrameDecoder extends MediaDecoder
{
    public interface FrameListener {

        public void onFrame(FrameDecoder decoder, ByteBuffer buffer, long timeUs);
    }

    public FrameDecoder()
    {
        lastTime = -99999;

    }


    /**
     * Rewinds state and extractor to the in point, flushes the codec and queues up to two samples
     * as a head start.
     */
    private void resync()
    {
        resetState();
        seekToPosition();
        decodeRange(position = item.getInPoint().inPoint.copy(), null);
        resetState();
        seekToPosition();
        codec.flush();
        decodeFrames(2);
    }

    /**
     * Returns the queued sample's time, or -1 if input already ended, no input buffer frees within
     * 500 microseconds, the extractor has no sample left (an end-of-stream buffer is then queued)
     * or anything throws; callers advance the extractor only on success.
     */
    private long feedInput()
    {
        try
        {
            MediaExtractor extractor = item.getExtractor();

            if (inputEos)
                return -1;

            int inIndex = codec.dequeueInputBuffer(500);
            if (inIndex < 0)
                return -1;

            ByteBuffer buf = codec.getInputBuffer(inIndex);

            int chunk = extractor.readSampleData(buf, 0);
            if (chunk < 0)
            {
                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEos = true;
                return -1;
            }
            else
            {
                long pts = extractor.getSampleTime();

                codec.queueInputBuffer(inIndex, 0, chunk, pts, 0);
                return pts;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }



    public void decodeRange(Timestamp target, FrameListener listener)
    {
        if (!prepared || item == null)
            return;

        Timestamp targetTime = Timestamp.of(target, getItem().getInPoint().value());
        Timestamp timelineTime = item.mapToTimeline(targetTime);

        long targetUs = timelineTime.value();

        // Output is already at or past the target, so two more samples are queued and position
        // stays unchanged.
        if (lastTime >= targetUs)
        {
            decodeFrames(2);
            return;
        }

        // drainOutput yields -1 when no frame came out, which is below any real target, so the
        // loop feeds one sample per pass until a frame reaches the target or the stream ends.
        while (!endOfStream && (lastTime = drainOutput(targetUs, listener)) < targetUs)
        {
            if (feedInput() >= 0)
                advanceExtractor();
        }

        decodeFrames(2);

        position = targetTime.copy();
    }



    @Override
    public synchronized boolean start()
    {

            if (item == null)
                return false;

            MediaFormat format = item.getFormat();

            try
            {
                // With no surface the codec's frames land in byte buffers; any failure leaves
                // prepared false and returns false.
                codec = MediaCodec.createDecoderByType(item.getMimeType());
                codec.configure(format, null, null, 0);
                codec.start();
                resync();
                prepared = true;

                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return false;

    }

    @Override
    public void updatePosition(Timestamp newPosition)
    {
        if (!prepared || item == null)
            return;


        float lastPosition = position.seconds();
        float timeValue = newPosition.seconds();
        // The look-ahead window narrows as speed rises: from 10 s at speed 2 it is 1 s, so 10.8 s
        // keeps decoding while 11.5 s or 9.9 s seeks.
        float range = 2.0f/getItem().getSpeed();

        // Seek when moving backwards, jumping beyond the look-ahead range, or after the end of stream
        boolean seek = timeValue < lastPosition || timeValue > lastPosition + range || endOfStream;

        if (seek)
        {
            resetState();
            // Flushing before the seek drops buffers still queued for the old position; the
            // extractor then lands on a sync sample.
            codec.flush();
            seekExtractor(newPosition);
        }

        decodeRange(newPosition, null);
        position = newPosition.copy();
    }


    @Override
    public void resyncPosition()
    {
        if (!prepared || item == null)
            return;

        if (Timestamp.compare(position, item.getInPoint().inPoint) != 0)
        {
            try
            {
                resetState();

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
        super.release();
    }

    private void decodeFrames(int count)
    {
        int c = 0;

        while (!endOfStream && !inputEos && c < count)
        {
            if (feedInput() >= 0)
                advanceExtractor();
            else
                break;

            ++c;
        }


    }


    private long drainOutput(long targetUs, FrameListener listener)
    {
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 500);
        endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

        if (outIndex >= 0)
        {
            boolean render = bufferInfo.size > 0;
            long pts = render ? bufferInfo.presentationTimeUs : -1;

            if (render && listener != null)
            {
                // The listener's time is (pts - item duration) / speed + start time, so pts
                // 3000000, duration 1000000, speed 2 and start 500000 give 1500000.
                ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);

                // Map the sample time back onto the item's output time line
                long mappedTime = (long)((pts - item.getDuration())/item.getSpeed()) + item.getStartTime();
                // Copying into a fresh heap buffer lets the listener keep the frame after the
                // codec buffer is released below.
                ByteBuffer output = ByteBuffer.allocate(bufferInfo.size);
                output.put(outBuffer);
                outBuffer.clear();
                output.position(0);

                listener.onFrame(this, output, mappedTime);
            }

            codec.releaseOutputBuffer(outIndex, false);
            return pts;
        }
        else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
        {
            codec.getOutputFormat();
        }
        return -1;
    }
}
