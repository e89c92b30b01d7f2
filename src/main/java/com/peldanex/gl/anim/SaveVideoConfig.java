/*
 * Collects an export's inputs, output path, filter, bitrate, loop count and size through chained
 * setters. start runs the whole export on a named worker thread. compose opens a MediaExtractor
 * for each input and takes the first video track of the first input, with its duration. It then
 * builds a 30 fps H.264 surface-input format with a key frame every second and gives the
 * extractors, the format and a MuxRender over an MP4 muxer to a VideoComposer. It steps the
 * composer until it finishes and reports progress from the written presentation time; composer,
 * muxer and extractors are released whether it ends normally or not.
 */
package com.peldanex.gl.anim;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.peldanex.application.GLApplication;

import java.util.ArrayList;

/**
 * Builds an export: the inputs' video tracks are decoded onto the filter's textures, the filter
 * draws each frame, and the result is encoded as H.264 into an MP4 at outPath, on a worker thread
 * with its own GL context. The listener hears progress (0..1) and the end.
 */
public class SaveVideoConfig {

    /**
     * Callbacks arrive on the export thread, not on the main thread.
     */
    public interface Listener {
        void onProgress(double progress);

        void onCanceled();

        void onCompleted(String path);

        void onFailed(Exception exception);
    }

    private static final int FRAME_RATE = 30;

    private final ArrayList<String> inputs;
    private final String outPath;
    private SaveFilter filter;
    private int bitrate;
    /**
     * A single pass unless loopCount says otherwise.
     */
    private int loopCount = 1;
    private int width;
    private int height;
    private Listener listener;

    public SaveVideoConfig(ArrayList<String> inputs, String outPath) {
        this.inputs = inputs;
        this.outPath = outPath;
    }

    public SaveVideoConfig filter(SaveFilter filter) {
        this.filter = filter;
        return this;
    }

    public SaveVideoConfig videoBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    /**
     * How many times a video base plays; below 1 counts as 1.
     */
    public SaveVideoConfig loopCount(int loopCount) {
        this.loopCount = Math.max(1, loopCount);
        return this;
    }

    public SaveVideoConfig size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public SaveVideoConfig listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onCompleted is called only when compose returns normally; any exception goes to
                // onFailed.
                try {
                    compose();
                    if (listener != null) {
                        listener.onCompleted(outPath);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        }, "SaveVideoConfig").start();
    }

    private void compose() throws Exception {
        ArrayList<MediaExtractor> extractors = new ArrayList<>();
        int trackIndex = -1;
        long durationUs = 0;
        try {
            for (String input : inputs) {
                MediaExtractor extractor = new MediaExtractor();
                extractors.add(extractor);
                // A string with "://" is parsed as a Uri and opened with the application context;
                // anything else is treated as a file path.
                if (input.contains("://")) {
                    extractor.setDataSource(GLApplication.getInstance(), Uri.parse(input), null);
                } else {
                    extractor.setDataSource(input);
                }
            }
            // The track index and the duration come only from the first input.
            MediaExtractor first = extractors.get(0);
            for (int i = 0; i < first.getTrackCount(); i++) {
                MediaFormat format = first.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    trackIndex = i;
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    break;
                }
            }
            // With no video track, this exception reaches the catch below, which releases the
            // extractors.
            if (trackIndex < 0) {
                throw new IllegalArgumentException("No video track in " + inputs.get(0));
            }
        } catch (Exception e) {
            // The muxer and composer do not exist yet, so only the extractors opened so far need
            // releasing.
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
            throw e;
        }
        MediaFormat outputFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MuxRender muxRender = new MuxRender(muxer);
        VideoComposer composer = new VideoComposer(extractors, trackIndex, outputFormat, muxRender);
        // A still base ends with its pacing video; a video base plays loopCount times.
        int loops = filter.isBaseImageMode() ? 1 : loopCount;
        composer.loopCount(loops);
        try {
            composer.setUp(filter);
            // For example, a 5 s track with 3 loops gives 15,000,000 µs; progress is skipped when
            // the duration is unknown (0) and is capped at 1.0.
            long totalUs = durationUs * loops;
            while (!composer.isFinished()) {
                boolean worked = composer.stepPipeline();
                if (listener != null && totalUs > 0) {
                    listener.onProgress(Math.min(1.0, composer.getWrittenPresentationTimeUs() * (double) loops / totalUs));
                }
                // A step that did no work waits 10 ms before polling again.
                if (!worked) {
                    Thread.sleep(10);
                }
            }
        } finally {
            composer.release();
            // The muxer is stopped only if a track was added and it was started.
            if (muxRender.isStarted()) {
                muxer.stop();
            }
            muxer.release();
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
        }
    }
}
