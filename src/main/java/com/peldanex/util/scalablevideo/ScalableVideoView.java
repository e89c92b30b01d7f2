/*
 * Plays one video into this TextureView through a single MediaPlayer and keeps it scaled to cover
 * the view. The player gets its output surface in onSurfaceTextureAvailable and loses it in
 * onSurfaceTextureDestroyed. scaleVideo reapplies the transform whenever the video size or the
 * view size changes. pause, resume and stop act only once preparation has finished, which
 * mPrepared tracks.
 */
package com.peldanex.util.scalablevideo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays a video through MediaPlayer and scales it to fill the view
 * (CENTER_CROP: cropped around the centre, aspect ratio kept).
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private ScalableType mScalableType = ScalableType.CENTER_CROP;
    private boolean mPrepared;
    private Surface mSurface;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setRawData(int rawRes) throws IOException {
        // try-with-resources closes the descriptor once the player has the source, and the
        // player's argument and state errors are rethrown as IOException so callers handle one
        // exception type.
        try (AssetFileDescriptor afd = getResources().openRawResourceFd(rawRes)) {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IOException("cannot play raw resource " + rawRes, e);
        }
    }

    public void setScalableType(ScalableType scalableType) {
        mScalableType = scalableType;
        scaleVideo(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
    }

    public void prepareAsync(final MediaPlayer.OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(mp -> {
            // The flag is set before the caller's listener runs, so a resume from inside the
            // listener already sees the player as prepared.
            mPrepared = true;
            listener.onPrepared(mp);
        });
        mMediaPlayer.prepareAsync();
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void pause() {
        if (mPrepared) mMediaPlayer.pause();
    }

    public void resume() {
        if (mPrepared && !mMediaPlayer.isPlaying()) mMediaPlayer.start();
    }

    public void stop() {
        if (mPrepared) mMediaPlayer.stop();
        // Cleared even when the player was never prepared, so after stop, pause and resume do
        // nothing until prepareAsync completes again.
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        scaleVideo(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mMediaPlayer.setSurface(null);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, now that the
        // player no longer draws to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideo(width, height);
    }

    /**
     * The texture is stretched to the view; this matrix undoes the stretch and enlarges the video
     * until it covers the view, around the view's centre.
     */
    private void scaleVideo(int videoWidth, int videoHeight) {
        // Until both the video size and the view size are known the transform is left unchanged; a
        // later size callback applies it.
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) return;
        // Example: a 1920x1080 video in a 1080x1920 view gives sx 1.78 and sy 0.5625, so cover is
        // 1.78 and the scale 3.16 by 1. The picture becomes 3413 px wide and 1920 high, its 16:9
        // shape restored, with the sides cropped.
        float sx = (float) videoWidth / getWidth(), sy = (float) videoHeight / getHeight();
        float cover = Math.max(1 / sx, 1 / sy);
        Matrix matrix = new Matrix();
        matrix.setScale(sx * cover, sy * cover, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }
}
