/*
 * Makes Android's MediaPlayer usable where an IPlayer is expected; it provides no per-frame
 * bitmaps, because getFrameAtIndex always returns null.
 */
package com.peldanex.ui.png;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.peldanex.opengl.video.IPlayer;

public class WobbleMediaPlayer extends MediaPlayer implements IPlayer {

    @Override
    public Bitmap getFrameAtIndex(int index) {
        return null;
    }
}
