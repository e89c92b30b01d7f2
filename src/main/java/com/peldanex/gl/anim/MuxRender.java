package com.peldanex.gl.anim;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Writes encoded samples into a MediaMuxer. The composer hands over the encoder's output format
 * before its first sample, which adds the track and starts the muxer.
 */
class MuxRender {

    enum SampleType {VIDEO}

    private final MediaMuxer muxer;
    private MediaFormat videoFormat;
    private int videoTrackIndex = -1;

    MuxRender(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    void setOutputFormat(SampleType sampleType, MediaFormat format) {
        videoFormat = format;
    }

    void onSetOutputFormat() {
        if (videoFormat == null || videoTrackIndex >= 0) {
            return;
        }
        videoTrackIndex = muxer.addTrack(videoFormat);
        muxer.start();
    }

    void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        muxer.writeSampleData(videoTrackIndex, byteBuf, bufferInfo);
    }

    boolean isStarted() {
        return videoTrackIndex >= 0;
    }
}
