/*
 * Base class for the frame players. createPlayer returns a SequencePlayer when type equals
 * Layer.SEQUENCE, and a LottiePlayer for any other type. The class holds state that subclasses
 * share: minimumDuration (2000 unless a subclass sets another value), the frame rate and a bitmap.
 * Its defaults do nothing or return false, so a subclass that does not override isInitialized is
 * never reported as ready.
 */
package com.peldanex.ui.png;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.Layer;
import com.peldanex.opengl.video.IPlayer;

import java.util.UUID;

public abstract class PNGPlayer implements IPlayer {

    protected String fileAbsolutePath;
    protected float minimumDuration = 2000;
    protected Bitmap bitmap;
    protected int fps = 30;

    public PNGPlayer() {
    }

    public static PNGPlayer createPlayer(Context context, String path, Interfaces.FrameLoadedListener listener, int type) {
        if (type == Layer.SEQUENCE) {
            return new SequencePlayer(context, path, listener);
        } else {
            return new LottiePlayer(context, path, listener);
        }
    }

    public boolean isInitialized() {
        return false;
    }

    public void setIdentifier(UUID id) {

    }

    public void setDesiredWidth(int width) {

    }

    public int getFps() {
        return fps;
    }

    public float getMinimumDuration() {
        return minimumDuration;
    }

    public String getPath() {
        return fileAbsolutePath;
    }

    public void setFPS(int fps) {
        this.fps = fps;
    }
}
