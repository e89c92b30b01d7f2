/*
 * Playback controls for a video player, plus a way to fetch a single frame as a bitmap by its
 * index.
 */
package com.peldanex.opengl.video;

import android.graphics.Bitmap;

public interface IPlayer {

    Bitmap getFrameAtIndex(int index) ;
    void start();
    void pause();
    void stop();
    void reset();
    void release();
    boolean isPlaying();
}
