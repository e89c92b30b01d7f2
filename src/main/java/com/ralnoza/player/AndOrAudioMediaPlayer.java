package com.ralnoza.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * The editor's soundtrack player over Android's MediaPlayer: it loads one audio Uri, prepares it
 * asynchronously, then plays it in a loop, pauses, stops and changes volume. play and pause do
 * nothing until it is prepared, and nothing after stop or release.
 */
public class AndOrAudioMediaPlayer {
    private final Context context;
    private MediaPlayer player;
    private PreparedListener preparedListener;
    private boolean clearPreparedListener;
    private boolean prepared;
    /** Audio stream type (AudioManager.STREAM_*) the sound is played on. */
    private int windowIndex = 3;

    public AndOrAudioMediaPlayer(Context context) {
        this.context = context;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void setAudioPath(Context context, Uri uri, Map<String, String> headers) throws IOException {
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(windowIndex).build());
        player.setDataSource(context, uri, headers);
        player.setLooping(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                PreparedListener listener = preparedListener;
                // A one-time listener is dropped before it runs, so it is told only once.
                if (clearPreparedListener) {
                    preparedListener = null;
                }
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
    }

    public void setClearPreparedListener(boolean clearPreparedListener) {
        this.clearPreparedListener = clearPreparedListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void prepare() {
        if (player != null) {
            prepared = false;
            player.prepareAsync();
        }
    }

    public void play() {
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops playback; prepare must run again before the next play. */
    public void stop() {
        if (player != null && prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }
}
