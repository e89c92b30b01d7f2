package com.peldanex.youtube;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.util.Utils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * This class handles video playing on URL given
 */

public class YoutubeActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Read from the "video_url_key" extra. It is null when the extra is absent.
     */
    private String mUrl;
    // YouTube player view
    private YouTubePlayerView youTubeView;
    /**
     * Request code given to the recovery dialog and matched again in onActivityResult.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YoutubeActivity.MyPlayerStateChangeListener playerStateChangeListener;
    private YoutubeActivity.MyPlaybackEventListener playbackEventListener;

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-initializes for any resultCode under this request code, including a cancelled dialog.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getResources().getString(R.string.google_api_key), YoutubeActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_youtube);

        // May be null. The URL is only used later, once the player initializes.
        mUrl = getIntent().getStringExtra("video_url_key");

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getResources().getString(R.string.google_api_key), this);
        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Shows no dialog or toast unless Utils.isAlive(this) is true.
        if (Utils.isAlive(this)) {
            if (errorReason.isUserRecoverableError()) {
                // The dialog result returns to onActivityResult with RECOVERY_REQUEST, which
                // starts initialization again.
                errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
            } else {
                // Non-recoverable failures only get a long toast, with the error reason appended
                // to the message.
                String errorMessage =
                        getString(R.string.player_error) + errorReason.toString();
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {

        // Listeners are attached on every successful initialization, whether or not the player was
        // restored.
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        player.setFullscreenControlFlags(2);

        player.setFullscreen(true);

        // Runs only for a fresh player and a non-null, non-empty URL. A restored player is left
        // with the state it had.
        if (!TextUtils.isEmpty(mUrl) && !wasRestored) {
            player.loadVideo(mUrl);
        }
    }

    @Override
    protected void onResume() {
        // Records this activity's local class name before the superclass resume runs.
        WobbleApplication.getInstance().setLastClassName(this.getLocalClassName());
        super.onResume();
    }

    /**
     * Every callback is empty; the interface requires all of them to be implemented.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
        }

        @Override
        public void onPaused() {
            // Called when playback is paused, either due to user action or call to pause().
        }

        @Override
        public void onStopped() {
            // Called when playback stops for a reason other than being paused.
        }

        @Override
        public void onBuffering(boolean b) {
            // Called when buffering starts or ends.
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // Called when a jump in playback position occurs, either
            // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
        }
    }

    /**
     * Callbacks are empty, so player state changes and errors are not acted on here.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
            // Called when the player is loading a video.
        }

        @Override
        public void onLoaded(String s) {
            // Called when a video is done loading.
        }

        @Override
        public void onAdStarted() {
            // Called when playback of an advertisement starts.
        }

        @Override
        public void onVideoStarted() {
            // Called when playback of the video starts.
        }

        @Override
        public void onVideoEnded() {
            // Called when the video reaches its end.
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // Called when an error occurs.
        }
    }

}
