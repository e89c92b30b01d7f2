package com.ralnoza.player;

/**
 * Told once the player has loaded its source and can play.
 */
public interface PreparedListener {
    void onPrepared();
}
