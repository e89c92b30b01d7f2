/*
 * Records frames from a shared texture into an MP4 through a surface-input H.264 encoder, doing
 * all encoder and GL work on one HandlerThread. startRecording creates that thread and queues
 * prepareEncoder, each frameAvailable queues a drawFrame, and stopRecording queues the final drain
 * and release and then quits the thread. Because one looper runs all of them, they run in the
 * order they were called. The blend texture id, video filter and frame listener are set from
 * outside and read on the encoder thread.
 */
package com.peldanex.gl.anim;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.gl.util.TextureRotationUtil;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Records the preview into an H.264 MP4. Its own thread has an EGL context sharing the preview's
 * textures; each frameAvailable draws the blend texture through the video filter into the
 * encoder's input surface, drains the encoder into the muxer and reports the frame.
 */
public class TextureMovieEncoder {

    /**
     * Called on the encoder thread after each frame is swapped into the encoder.
     */
    public interface FrameEncodedListener {
        void onFrameEncoded();
    }

    /**
     * Called on the encoder thread after the encoder and muxer are released.
     */
    public interface OnRecordingEndedListener {
        void onRecordingEnded();
    }

    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        /**
         * Should be the context that owns the blend texture, so the encoder's context can sample
         * it.
         */
        final EGLContext mEglContext;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedEglContext) {
            mOutputFile = outputFile;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mEglContext = sharedEglContext;
        }
    }

    private static final String MIME_TYPE = "video/avc";
    /**
     * 30 fps with a key frame every second.
     */
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 1;

    private HandlerThread mThread;
    private Handler mHandler;
    private EncoderSurface mInputSurface;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private MuxRender mMuxRender;
    /**
     * Reused for every dequeue; touched only on the encoder thread.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private BaseFilter mVideoFilter;
    private BaseFilter mDefaultFilter;
    /**
     * Written by callers and read on the encoder thread; -1 until setBlendTextureId is called.
     */
    private volatile int mBlendTextureId = -1;
    private FrameEncodedListener mFrameEncodedListener;
    private int mWidth;
    private int mHeight;
    private final FloatBuffer mCubeBuffer;
    private final FloatBuffer mTextureBuffer;

    public TextureMovieEncoder() {
        mCubeBuffer = ByteBuffer.allocateDirect(VideoGroupFilter.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeBuffer.put(VideoGroupFilter.CUBE).position(0);
        // Texture coordinates flipped vertically, with no rotation.
        float[] texture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        mTextureBuffer = ByteBuffer.allocateDirect(texture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureBuffer.put(texture).position(0);
    }

    public synchronized void startRecording(final EncoderConfig config) {
        // A start while recording is ignored.
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("TextureMovieEncoder");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    prepareEncoder(config);
                } catch (IOException e) {
                    // The IOException is rethrown unchecked on the encoder thread.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public synchronized void stopRecording(final OnRecordingEndedListener listener) {
        if (mThread == null) {
            return;
        }
        // Kept in a local, because the fields are cleared below before the queued task runs.
        final HandlerThread thread = mThread;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                drainEncoder(true);
                releaseEncoder();
                thread.quit();
                if (listener != null) {
                    listener.onRecordingEnded();
                }
            }
        });
        // Cleared at once, so frameAvailable stops queueing and a new startRecording can make a
        // new thread while the old one finishes its queue.
        mThread = null;
        mHandler = null;
    }

    public void setVideoFilter(BaseFilter filter) {
        mVideoFilter = filter;
    }

    public void setFrameEncodedListener(FrameEncodedListener listener) {
        mFrameEncodedListener = listener;
    }

    public void setBlendTextureId(int textureId) {
        mBlendTextureId = textureId;
    }

    public synchronized void frameAvailable(final long timestampNanos) {
        // No-op when not recording.
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                drawFrame(timestampNanos);
            }
        });
    }

    private void prepareEncoder(EncoderConfig config) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.mWidth, config.mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mInputSurface = new EncoderSurface(mEncoder.createInputSurface(), config.mEglContext);
        mEncoder.start();
        mMuxer = new MediaMuxer(config.mOutputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mMuxRender = new MuxRender(mMuxer);
        // The encoder surface's context must be current before the GL calls below.
        mInputSurface.makeCurrent();
        mWidth = config.mWidth;
        mHeight = config.mHeight;
        GLES20.glViewport(0, 0, config.mWidth, config.mHeight);
        // Used whenever no video filter has been set.
        mDefaultFilter = new BaseFilter();
        mDefaultFilter.init();
    }

    private void drawFrame(long timestampNanos) {
        // Null if prepareEncoder failed, or after release.
        if (mInputSurface == null) {
            return;
        }
        // Takes the encoder's pending output before feeding it another frame.
        drainEncoder(false);
        BaseFilter filter = mVideoFilter != null ? mVideoFilter : mDefaultFilter;
        // A filter not (or no longer) set up in a context gets its program and size in this one.
        if (!filter.isInitialized()) {
            filter.init();
            filter.onOutputSizeChanged(mWidth, mHeight);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(mBlendTextureId, mCubeBuffer, mTextureBuffer);
        // The timestamp must be set before the swap to stamp this frame.
        mInputSurface.setPresentationTime(timestampNanos);
        mInputSurface.swapBuffers();
        if (mFrameEncodedListener != null) {
            mFrameEncodedListener.onFrameEncoded();
        }
    }

    /**
     * Moves everything the encoder has produced into the muxer; at the end of the stream it first
     * signals the end and waits for the encoder's last buffer.
     */
    private void drainEncoder(boolean endOfStream) {
        if (mEncoder == null) {
            return;
        }
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }
        // At the end of the stream the wait is bounded: 100 empty polls of 10 ms.
        int emptyPolls = 0;
        while (true) {
            // Waits 10 ms per poll at the end of the stream, and never waits otherwise, so drawing
            // a frame is not held up.
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? 10000 : 0);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside the end of the stream, the first empty poll ends the drain; at the end,
                // up to 100 empty polls, about one second.
                if (!endOfStream || ++emptyPolls >= 100) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The first format change adds the track and starts the muxer; until then
                // isStarted is false.
                mMuxRender.setOutputFormat(MuxRender.SampleType.VIDEO, mEncoder.getOutputFormat());
                mMuxRender.onSetOutputFormat();
            } else if (status >= 0) {
                ByteBuffer encodedData = mEncoder.getOutputBuffer(status);
                // Codec config buffers are not written as samples, because the muxer gets codec
                // data from the output format.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                // Samples that arrive before the muxer has started are dropped.
                if (mBufferInfo.size != 0 && mMuxRender.isStarted()) {
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxRender.writeSampleData(MuxRender.SampleType.VIDEO, encodedData, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(status, false);
                // The end-of-stream flag marks the encoder's last buffer, so draining stops.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (endOfStream) {
                return;
            }
        }
    }

    private void releaseEncoder() {
        if (mEncoder != null) {
            // The encoder is stopped before it is released.
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            // Stopped only if a track was added, because the muxer was started only then.
            if (mMuxRender.isStarted()) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
