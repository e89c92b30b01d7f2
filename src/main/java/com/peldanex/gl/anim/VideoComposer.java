/*
 * Re-encodes one video track taken from one or more extractors: each input has its own decoder
 * drawing onto a surface of a DecoderSurface built from the filter, whose combined image is drawn
 * into a single encoder's input surface, and the encoded samples go to MuxRender. setUp must run
 * before stepPipeline, and release ends the work. Each stepPipeline call drains encoder output
 * first, then decoder output, then feeds extractor samples to the decoders. In video mode, inputs
 * that run out are rewound with shifted timestamps until loopCount passes are done. The encoder is
 * told to end only when input 0's decoder reports end of stream.
 */
package com.peldanex.gl.anim;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.peldanex.gl.effects.IGlVideoFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class VideoComposer {
    /**
     * Incremented on each encoder end-of-stream buffer; isFinished turns true at the first one.
     */
    int encoderFinishedCount = 0;
    int decoderFinishedCount = 0;
    /**
     * In image mode feeding stops once this reaches the input count; in video mode it also grows
     * on every rewind, so it can exceed that count.
     */
    int extractorFinishedCount = 0;

    private DecoderSurface decoderSurface;
    private final ArrayList<MediaExtractor> mediaExtractor;
    private final int trackIndex;
    private ArrayList<MediaCodec> decoder;
    private boolean decoderStarted;
    private ArrayList<MediaCodec.BufferInfo> bufferInfos;
    private final MediaFormat outputFormat;
    private MediaCodec encoder;
    private EncoderSurface encoderSurface;
    /**
     * Per input, the last timestamp queued, with the loop offset included. Both arrays are sized
     * for four inputs.
     */
    private long[] extractorTime = new long[4];
    /**
     * Per input, the offset the current pass starts from: the last queued time of the previous
     * pass.
     */
    private long[] extractorTime1 = new long[4];
    private final MuxRender muxRender;
    private long writtenPresentationTimeUs;

    private boolean encoderStarted;
    private ByteBuffer[] encoderOutputBuffers;
    private MediaFormat actualOutputFormat;
    private boolean[] isEncoderEOS, isDecoderEOS;
    private boolean[] isExtractorEOS;
    private boolean isExtractorFinished;
    private boolean flush;
    /**
     * Set when an input is rewound; drainDecoder flushes that decoder on its next status code.
     */
    private boolean[] isFlushPending;

    private int loopCount = 1;
    /**
     * Starts at 1 and is raised only when input 0 is rewound, so with loopCount 3 it reaches 3 on
     * the third pass.
     */
    private int currentLoopCount = 1;

    VideoComposer(final ArrayList<MediaExtractor> mediaExtractor,
                  final int trackIndex,
                  final MediaFormat outputFormat,
                  final MuxRender muxRender) {
        this.mediaExtractor = mediaExtractor;
        this.trackIndex = trackIndex;

        this.outputFormat = outputFormat;
        this.muxRender = muxRender;
    }

    private int drainDecoder() {
        // Once every decoder has reported end of stream, the decoder phase has nothing left.
        if (decoderFinishedCount >= isDecoderEOS.length) return DRAIN_STATE_NONE;

        int result;
        boolean needRender = false;

        for (int i = 0; i < decoderSurface.getCount(); i++) {
            if (isDecoderEOS[i]) continue;

            result = decoder.get(i).dequeueOutputBuffer(bufferInfos.get(i), 0);

            if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED || result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A flush requested by a loop restart is applied to the rewound decoder once it
                // returns a status code here, then cleared.
                if (isFlushPending[i]) {
                    decoder.get(i).flush();
                    isFlushPending[i] = false;
                }
                // Returning retry makes stepPipeline call drainDecoder again at once.
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            } else if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (isFlushPending[i]) {
                    decoder.get(i).flush();
                    isFlushPending[i] = false;
                }

                // One input with no output ready ends this decoder pass for all inputs.
                return DRAIN_STATE_NONE;
            }

            if ((bufferInfos.get(i).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (i == 0) {
                    // The encoder reads from a surface, so its end is signalled this way, and only
                    // when input 0 ends.
                    encoder.signalEndOfInputStream();
                }

                decoderSurface.markFinished();
                decoderFinishedCount++;
                isDecoderEOS[i] = true;
                // Zeroing the size keeps the end-of-stream buffer from counting as a frame to
                // render.
                bufferInfos.get(i).size = 0;
            }

            if (!needRender) {
                // Once true it stays true, so every later input in this pass is also released with
                // rendering.
                needRender = bufferInfos.get(i).size > 0;
            }

            decoder.get(i).releaseOutputBuffer(result, needRender);
        }

        if (needRender) {
            // Renders each decoder's frame to its surface, then draws the combined image into the
            // encoder surface. Time goes from microseconds to nanoseconds, times getSpeed():
            // 40,000 µs at speed 2 becomes 80,000,000 ns.
            decoderSurface.awaitNewImage();
            decoderSurface.drawImage();

            encoderSurface.setPresentationTime(bufferInfos.get(0).presentationTimeUs * 1000L * decoderSurface.getSpeed());
            encoderSurface.swapBuffers();
        }
        return DRAIN_STATE_CONSUMED;
    }

    private int drainEncoder() {
        // Nothing is drained after the first encoder end of stream.
        if (isFinished()) return DRAIN_STATE_NONE;

        int result;
        // The single encoder is dequeued once per input, using that input's BufferInfo as scratch
        // space.
        for (int i = 0; i < decoderSurface.getCount(); i++) {
            if (isEncoderEOS[i]) continue;

            result = encoder.dequeueOutputBuffer(bufferInfos.get(i), 0);

            if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                this.encoderOutputBuffers = encoder.getOutputBuffers();

                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (this.actualOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }

                this.actualOutputFormat = encoder.getOutputFormat();
                // The muxer gets the track format once, before any sample is written.
                muxRender.setOutputFormat(MuxRender.SampleType.VIDEO, this.actualOutputFormat);
                muxRender.onSetOutputFormat();

                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            } else if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return DRAIN_STATE_NONE;
            }

            if (this.actualOutputFormat == null) {
                throw new RuntimeException("Could not determine actual output format.");
            }

            if ((bufferInfos.get(i).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                isEncoderEOS[i] = true;

                encoderFinishedCount++;
                // The end-of-stream flag is kept with zero size, so the muxer receives an empty
                // final sample.
                bufferInfos.get(i).set(0, 0, 0, bufferInfos.get(i).flags);
            }

            if ((bufferInfos.get(i).flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Config data is already in the output format given to the muxer, so the buffer is
                // dropped without writing.
                encoder.releaseOutputBuffer(result, false);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            }

            muxRender.writeSampleData(MuxRender.SampleType.VIDEO, this.encoderOutputBuffers[result], bufferInfos.get(i));

            if (i == 0) {
                // Only slot 0's write updates the reported time.
                writtenPresentationTimeUs = bufferInfos.get(i).presentationTimeUs;
            }

            encoder.releaseOutputBuffer(result, false);
        }
        return DRAIN_STATE_CONSUMED;
    }

    private int drainExtractor() {
        if (this.decoderSurface.isBaseImageMode()) {
            return drainExtractorBaseImageMode();
        } else {
            return drainExtractorBaseVideoMode();
        }
    }

    private int drainExtractorBaseImageMode() {
        if (extractorFinishedCount >= isExtractorEOS.length) return DRAIN_STATE_NONE;

        int result;
        MediaExtractor extractor;
        MediaCodec decode;
        for (int i = 0; i < decoderSurface.getCount(); i++) {
            if (isExtractorEOS[i]) continue;

            extractor = mediaExtractor.get(i);
            decode = decoder.get(i);

            final ByteBuffer[] decoderInputBuffers = decode.getInputBuffers();

            final int trackIndex = extractor.getSampleTrackIndex();

            // Only samples of the selected track are fed; anything else stops this pass.
            if (trackIndex >= 0 && trackIndex != this.trackIndex) {
                return DRAIN_STATE_NONE;
            }

            result = decode.dequeueInputBuffer(0);

            if (result < 0) return DRAIN_STATE_NONE;

            // A negative track index means this extractor has no samples left, so the decoder gets
            // an end-of-stream buffer.
            if (trackIndex < 0) {
                isExtractorEOS[i] = true;
                extractorFinishedCount++;

                decode.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return DRAIN_STATE_NONE;
            }

            final int sampleSize = extractor.readSampleData(decoderInputBuffers[result], 0);

            final boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;

            decode.queueInputBuffer(result, 0, sampleSize, extractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);

            extractor.advance();
        }
        return DRAIN_STATE_CONSUMED;
    }

    private int drainExtractorBaseVideoMode() {
        if (isExtractorFinished) return DRAIN_STATE_NONE;
        int result;
        MediaExtractor extractor;
        MediaCodec decode;
        for (int i = 0; i < decoderSurface.getCount(); i++) {
            extractor = mediaExtractor.get(i);

            // An input that ran out on an earlier pass is rewound here, and its next timestamps
            // start after its last queued one.
            if(isExtractorEOS[i]){
                // One shared counter, bumped only when input 0 is rewound.
                if (i == 0) currentLoopCount ++;

                isExtractorEOS[i] = false;

                extractorTime1[i] = extractorTime[i];

                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                flush = true;
                isFlushPending[i] = true;
            }

            decode = decoder.get(i);

            final ByteBuffer[] decoderInputBuffers = decode.getInputBuffers();

            final int trackIndex = extractor.getSampleTrackIndex();

            // Input 0 blocking stops the whole pass; other inputs are just skipped for now.
            if (trackIndex >= 0 && trackIndex != this.trackIndex) {
                if (i == 0) {
                    return DRAIN_STATE_NONE;
                }
                continue;
            }

            result = decode.dequeueInputBuffer(0);

            if (result < 0) {
                if (i == 0) {
                    return DRAIN_STATE_NONE;
                }
                continue;
            }


            if (trackIndex < 0) {
                isExtractorEOS[i] = true;
                extractorFinishedCount++;

                boolean end = false;

                //第一个主轨道驱动整个循环体
                if(loopCount> 1){
                    // With loopCount 3, the first input to run out after input 0's second rewind
                    // ends feeding.
                    if(currentLoopCount == loopCount){
                        end = true;
                    }
                }else if (i == 0 || isExtractorFinished) {
                    end = true;
                }

                if(end){
                    // End of stream goes to this input's decoder, and isExtractorFinished stops
                    // feeding every input.
                    decode.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    isExtractorFinished = true;                    return DRAIN_STATE_NONE;
                }
            } else {
                final int sampleSize = extractor.readSampleData(decoderInputBuffers[result], 0);

                final boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;

                // Example: the first pass's last sample was 4,967,000 µs, so the second pass's
                // sample at 0 is queued at 4,967,000 µs.
                extractorTime[i] = extractorTime1[i] + extractor.getSampleTime();

                decode.queueInputBuffer(result, 0, sampleSize, extractorTime[i], isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);

                extractor.advance();
            }
        }
        return DRAIN_STATE_CONSUMED;
    }

    long getWrittenPresentationTimeUs() {
        // Divides by the loop count: 9,000,000 µs written over 3 loops reports 3,000,000.
        return writtenPresentationTimeUs / loopCount;
    }

    boolean isFinished() {
        return encoderFinishedCount >= 1;
    }

    /**
     * Must be set before stepping; 1 or less means one pass with no rewinding.
     */
    public void loopCount(int loop){
        loopCount = loop;
    }

    /**
     * Surfaces go first, then codecs; each codec is stopped only if started, and a failed stop is
     * only logged so release still runs.
     */
    void release() {
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        if (decoder != null) {
            for(MediaCodec m: decoder){
                try {
                    if (decoderStarted) m.stop();
                } catch (Exception e){
                    e.printStackTrace();
                }
                m.release();
                decoder = null;
            }
        }
        if (encoder != null) {
            try {
                if (encoderStarted) encoder.stop();
            } catch (Exception e){
                e.printStackTrace();
            }
            encoder.release();
            encoder = null;
        }
    }

    /**
     * Every per-input array and the decoder list hold filter.count() entries, and the extractor
     * list is read at the same indexes.
     */
    void setUp(IGlVideoFilter filter) {
        isEncoderEOS = new boolean[filter.count()];
        isDecoderEOS = new boolean[filter.count()];

        isExtractorEOS = new boolean[filter.count()];
        isFlushPending = new boolean[filter.count()];

        for (MediaExtractor m : mediaExtractor) {
            m.selectTrack(this.trackIndex);
        }

        try {
            encoder = MediaCodec.createEncoderByType(this.outputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        encoderSurface = new EncoderSurface(this.encoder.createInputSurface());
        // The encoder surface is made current before the encoder starts and before DecoderSurface
        // is built.
        encoderSurface.makeCurrent();
        encoder.start();
        encoderStarted = true;

        encoderOutputBuffers = encoder.getOutputBuffers();

        decoderSurface = new DecoderSurface(filter);

        this.decoder = new ArrayList<>();
        this.bufferInfos = new ArrayList<>();

        MediaCodec decoder;
        for (int i = 0; i < filter.count(); i++) {

                final MediaFormat format = mediaExtractor.get(i).getTrackFormat(trackIndex);
                if(format.containsKey(MediaFormat.KEY_ROTATION)){
                    // Rotation is cleared so the decoder does not rotate frames it renders to its
                    // surface.
                    format.setInteger(MediaFormat.KEY_ROTATION, 0);
                }
                try {
                    decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }

            // Decoder i renders to surface i of the DecoderSurface.
            decoder.configure(format, decoderSurface.getSurface(i), null, 0);
            decoder.start();
            decoderStarted = true;

            this.decoder.add(decoder);
            this.bufferInfos.add(new MediaCodec.BufferInfo());
        }
    }

    /**
     * Draining the encoder first frees its buffers for the frames the decoders are about to
     * render. Returns true if any stage moved, so callers keep stepping until it returns false and
     * isFinished holds.
     */
    boolean stepPipeline() {
        int status = DRAIN_STATE_NONE;
        boolean worked = false;

        while ((status = drainEncoder()) != DRAIN_STATE_NONE) {
            worked = true;
        }

        do {
            status = drainDecoder();
            if (status != DRAIN_STATE_NONE) {
                worked = true;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);

        while ((status = drainExtractor()) != DRAIN_STATE_NONE) {
            worked = true;
        }

        return worked;
    }

    /**
     * No progress; the calling loop stops.
     */
    private static final int DRAIN_STATE_NONE = 0;
    /**
     * A status code was handled, so the same stage should run again at once.
     */
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;

    private static final int DRAIN_STATE_CONSUMED = 2;
}
