/*
 * A custom FrameLayout that lets a user choose a time range in an audio file, play it back and
 * hand the range to VideoUtils.trimAudio. setMediaUri sizes the waveform tiles and builds a
 * looping, paused ExoPlayer. On the first ready state, onVideoPrepared reads the duration and
 * places a default range of at most mMaxDuration on the RangeSeekBar. Dragging the thumbs rewrites
 * mStartPosition and mEndPosition. Tapping the waveform toggles playback, while MessageHandler
 * polls the position every 10 ms and rewinds to the start when the end is passed. The toolbar tick
 * runs the trim on a worker thread and the cancel button releases the player, both reporting
 * through ITrimListener. setMaxDuration and getTrimListener should come before setMediaUri, since
 * preparation and errors read their values.
 */
package com.peldanex.videos.trim;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.ui.actionbar.CropActionBar;
import com.peldanex.ui.activities.MediaTrimActivity;
import com.peldanex.util.Utils;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WobbleAudioTrim extends FrameLayout implements View.OnClickListener, VideoRendererEventListener, MediaTrimActivity.IMediaTrimInterface {
    private static final String TAG = WobbleAudioTrim.class.getSimpleName();
    /**
     * Count of waveform tiles, set in setMediaUri so the tiles span slightly more than the screen
     * width.
     */
    private int mNumThumbs = 0;
    /**
     * Media length in milliseconds; it stays 0 until the player is ready, and notifyProgressUpdate
     * does nothing while it is 0.
     */
    private int mDuration = 0;
    /**
     * Length of the selected range in milliseconds, used on save to stretch selections shorter
     * than MIN_TIME_FRAME.
     */
    private int mTimeVideo = 0;
    /**
     * Selected range bounds in milliseconds from the start of the media.
     */
    private int mStartPosition = 0;
    private int mEndPosition = 0;
    private int mHeight;
    private int mWidth;
    /**
     * Makes sure only the first STATE_READY runs the preparation step, so later ready states after
     * seeks or loops leave the range untouched.
     */
    private boolean isPrepared = false;
    /**
     * Shortest range in milliseconds that onSaveClicked will pass to the trimmer.
     */
    private static final int MIN_TIME_FRAME = 1000;
    /**
     * The only message code MessageHandler handles; removing it stops the progress polling.
     */
    private static final int SHOW_PROGRESS = 2;
    /**
     * When true, the next press of play seeks to mStartPosition first; it is set again whenever
     * playback passes the range end.
     */
    private boolean mResetSeekBar = true;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the view.
     */
    private final MessageHandler mMessageHandler = new MessageHandler(this);
    private long mOriginSizeFile;
    private Context mContext;
    private Handler mHandler;
    private TextView mTextTimeStart, mTextTimeEnd;
    private ImageView audioThumb, mPlayView;
    /**
     * Longest allowed range in milliseconds, converted from seconds in setMaxDuration.
     */
    private int mMaxDuration;
    /**
     * Index 0 is the internal end-of-range check and index 1 is the progress indicator;
     * notifyProgressUpdate(false) depends on this order.
     */
    private List<VideoUtils.OnProgressVideoListener> mListeners;
    private String mFinalPath;
    private int mScreenWidth;
    private Toolbar mToolbar;
    private RecyclerView mReyclerView;
    private RangeSeekBar mRangeSeekBarView;
    private ProgressBarView mVideoProgressIndicator;
    private Uri mSrc;
    private VideoUtils.ITrimListener mCallback;
    private boolean isDestroyed = false;
    private WobbleRecyclerAdapter wobbleRecyclerAdapter;
    private SimpleExoPlayer player;

    public WobbleAudioTrim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WobbleAudioTrim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Narrows the player's long millisecond position to int, matching the int fields used for the
     * range.
     */
    private int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    private int getDuration() {
        return (int) player.getDuration();
    }

    /**
     * Inflates the layout, finds the child views and wires the range seek bar to both the progress
     * indicator and this view's thumb handlers.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_audio_time_line, this);
        this.mContext = context;

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        // setElevation exists only from API 21, so older devices keep the toolbar flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mToolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

        // The action bar gets this view as its click listener, so its cancel and tick buttons
        // arrive in onClick.
        mToolbar.addView(new CropActionBar(mContext, mContext.getString(R.string.string_trim), this));
        audioThumb = findViewById(R.id.audioThumb);
        mPlayView = findViewById(R.id.icon_video_play);

        mTextTimeStart = findViewById(R.id.textTimeStart);
        mTextTimeEnd = findViewById(R.id.textTimeEnd);

        mRangeSeekBarView = findViewById(R.id.rangeSeekBar);
        mVideoProgressIndicator = findViewById(R.id.videoProgressIndicator);
        mRangeSeekBarView.addOnRangeSeekBarListener(mVideoProgressIndicator);

        mReyclerView = findViewById(R.id.recyclerView);

        mRangeSeekBarView.addOnRangeSeekBarListener(new VideoUtils.OnRangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBar rangeSeekBar, int index, float value, float maxValue) {
                // Do nothing
            }

            @Override
            public void onSeek(RangeSeekBar rangeSeekBar, int index, float value, float maxValue) {
                onSeekThumbs(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value, float maxValue) {
                // Do nothing
            }

            @Override
            public void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value, float maxValue) {
                onStopSeekThumbs();
            }

            @Override
            public void onMaxLimitReached() {
                // Do nothing
            }
        });
        // Must come after the lookups above, because it registers the progress indicator and
        // attaches the touch listener to audioThumb.
        setUpListeners();
    }

    /**
     * Builds the player, picks a data source by URI scheme, wraps the media in an endless loop and
     * prepares it without starting playback.
     */
    private void initAudioPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        DataSpec dataSpec = new DataSpec(mSrc);

        MediaSource videoSource;

        // Only the "content" scheme goes through ContentDataSource; any other URI is read as a
        // file through FileDataSource.
        if ("content".equals(mSrc.getScheme())) {
            final ContentDataSource contentDataSource = new ContentDataSource(mContext);
            try {
                // The source is opened and closed here and the factory below hands back this same
                // instance; an open failure is only logged.
                contentDataSource.open(dataSpec);
                contentDataSource.close();
            } catch (ContentDataSource.ContentDataSourceException e) {
                e.printStackTrace();
            }
            // The factory hands out the single instance created above on every call instead of
            // making a new source.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return contentDataSource;
                }
            };
            videoSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).createMediaSource(MediaItem.fromUri(mSrc));
        } else {
            final FileDataSource fileDataSource = new FileDataSource();
            try {
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            };
            // The media item takes its URI from the file source opened above, not directly from
            // mSrc.
            videoSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).createMediaSource(MediaItem.fromUri(fileDataSource.getUri()));
        }

        // Looping means playback never ends by itself; the end of the chosen range is detected in
        // updateVideoProgress instead.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        player.prepare(loopingSource);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Duration is only known once the player is ready, so this is where mDuration is
                // first filled and the range set up.
                if (playbackState == ExoPlayer.STATE_READY && !isPrepared) {
                    isPrepared = true;
                    mDuration = getDuration();
                    onVideoPrepared();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // On any playback error the player is stopped and paused and the listener receives
                // an empty message.
                player.stop();
                player.setPlayWhenReady(false);
                mCallback.onError("");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // The player is prepared paused; playback starts only when the user taps the waveform.
        player.setPlayWhenReady(false);
    }

    /**
     * Allows 100 ms of slack over the maximum; with a 30000 ms maximum, a 30080 ms range passes
     * while a 30150 ms range counts as too long.
     */
    private boolean isMax() {
        return (mEndPosition - mStartPosition > mMaxDuration + 100);
    }

    /**
     * Reports the play-when-ready flag, so it is true while the player is buffering as well as
     * while it plays.
     */
    private boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override
    public void enableCompression(boolean enabled) {
        // Do nothing.
    }

    @Override
    public void enableProMode(boolean enabled) {
        // Do nothing.
    }

    /**
     * Audio is always trimmed at normal speed, so a fixed 1 is reported.
     */
    @Override
    public float getSpeed() {
        return 1;
    }

    @Override
    public void setIsUpload(boolean isUpload) {
        // Do nothing.
    }

    /**
     * Reports the position, the duration and the integer percentage; for example, position 15000
     * of 60000 gives 25.
     */
    private void notifyProgressUpdate(boolean all) {
        if (mDuration == 0) return;

        final int position = getCurrentPosition();
        if (all) {
            for (VideoUtils.OnProgressVideoListener item : mListeners) {
                item.updateProgress(position, mDuration, ((position * 100) / mDuration));
            }
        } else {
            // Without all, only the progress indicator at index 1 is updated and the end-of-range
            // check is skipped.
            mListeners.get(1).updateProgress(position, mDuration, ((position * 100) / mDuration));
        }
    }

    /**
     * Playback is released before the listener is told, so the player is already gone when
     * onCancelled runs.
     */
    private void onCancelClicked() {
        destroy();
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }

    /**
     * A visible play icon means paused. Pausing stops the polling first; playing sends the first
     * poll before starting, and MessageHandler keeps polling while play-when-ready holds.
     */
    private void onClickVideoPlayPause() {
        if (isPlaying()) {
            mPlayView.setVisibility(View.VISIBLE);

            mMessageHandler.removeMessages(SHOW_PROGRESS);
            pause();
        } else {
            mPlayView.setVisibility(View.GONE);

            if (mResetSeekBar) {
                mResetSeekBar = false;
                seekTo(mStartPosition);
            }
            mMessageHandler.sendEmptyMessage(SHOW_PROGRESS);
            start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                onCancelClicked();
                break;
            case R.id.btnTick:
                onSaveClicked();
                break;
        }
    }

    /**
     * Clamps the start at 0 and caps the range at the maximum, then pauses and stretches a range
     * shorter than MIN_TIME_FRAME. For example, start 5000 and end 5600 in a 60000 ms file: 54400
     * > 400, so end becomes 6000. For start 5200 and end 5800 in a 6000 ms file, 200 > 400 fails,
     * so start moves to 4800 instead.
     */
    private void onSaveClicked() {
        if (mStartPosition < 0)
            mStartPosition = 0;

        if (isMax())
            mEndPosition = mStartPosition + mMaxDuration;

        mPlayView.setVisibility(View.VISIBLE);
        pause();

        if (this.mTimeVideo < MIN_TIME_FRAME) {
            if ((getDuration() - this.mEndPosition) > (MIN_TIME_FRAME - this.mTimeVideo)) {
                this.mEndPosition += (MIN_TIME_FRAME - this.mTimeVideo);
            } else if (this.mStartPosition > (MIN_TIME_FRAME - this.mTimeVideo)) {
                this.mStartPosition -= (MIN_TIME_FRAME - this.mTimeVideo);
            }
        }
        // onTrimStarted is called on the calling thread, before the worker thread exists.
        if (mCallback != null)
            mCallback.onTrimStarted();

        // The trim runs off the UI thread, so onError and onTrimFinished are called on this worker
        // thread.
        // ExoPlayer answers only on its own thread: the worker takes the duration read when it was prepared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty path, or one beginning with "Error", is passed on as an
                    // error message; any other path becomes the result URI.
                    String path = VideoUtils.trimAudio(mDuration, mSrc, mStartPosition, mEndPosition);

                    if (TextUtils.isEmpty(path) || path.startsWith("Error")) {
                        mCallback.onError(path);
                    } else {
                        mCallback.onTrimFinished(Uri.parse(path));
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    mCallback.onError("");
                }
            }
        }).start();
    }

    /**
     * value is a percentage of the duration; for example, 25 on a 60000 ms file gives 15000 ms.
     * Only the start thumb seeks the player, so playback follows the left edge while the end thumb
     * just moves the stop point.
     */
    private void onSeekThumbs(int index, float value) {
        switch (index) {
            case 0: {
                mStartPosition = (int) ((mDuration * value) / 100F);
                seekTo(mStartPosition);
                break;
            }
            case 1: {
                mEndPosition = (int) ((mDuration * value) / 100F);
                break;
            }
            default:
                break;
        }

        setProgressBarPosition(mStartPosition);

        setTimeFrames();
        mTimeVideo = mEndPosition - mStartPosition;
    }

    /**
     * On release, a range over the maximum is shortened from the end and both thumbs are redrawn
     * from the ms values. For example, start 10000, end 45000 and max 30000 give end 40000, so
     * thumb 1 becomes 40000 * 100 / 60000 ≈ 66.7. Playback is then paused.
     */
    private void onStopSeekThumbs() {
        if (isMax()) {
            mEndPosition = mStartPosition + mMaxDuration;
        }
        mRangeSeekBarView.setThumbValue(0, (mStartPosition * 100F / mDuration));
        mRangeSeekBarView.setThumbValue(1, (mEndPosition * 100F / mDuration));
        mRangeSeekBarView.notifyProgressView();
        setTimeFrames();

        mMessageHandler.removeMessages(SHOW_PROGRESS);
        pause();
        mPlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Pausing, seeking to the start and resuming makes the chosen range play as a loop.
     */
    private void onVideoCompleted() {
        player.setPlayWhenReady(false);
        seekTo(mStartPosition);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onRenderedFirstFrame(Object surface, long renderTimeMs) {
        // Runs the same setup as the first ready state from the player listener.
        onVideoPrepared();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Do nothing.
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        // Do nothing.
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // Do nothing.
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // Do nothing.
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // Do nothing.
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    /**
     * The tile list and waveform are shown 250 ms later on mHandler, while the duration, the
     * range, the time labels and the player position are set right away.
     */
    private void onVideoPrepared() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                updateThumbs();
                audioThumb.setVisibility(VISIBLE);
                mPlayView.setVisibility(View.VISIBLE);
            }
        }, 250);
        mDuration = getDuration();

        setSeekBarPosition();
        setTimeFrames();
        setTimeVideo(0);
    }

    /**
     * Calls before initAudioPlayer are ignored because the player is still null.
     */
    private void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    private void start() {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    /**
     * Stops and releases the player; destroy's flag keeps this from running twice.
     */
    private void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * A long file gets a centred range of the maximum length. For example, a duration of 60000 and
     * a max of 30000 give 15000 to 45000, so the thumbs sit at 25 and 75. A shorter file selects
     * all of it, and this branch leaves the thumbs where they are.
     */
    private void setSeekBarPosition() {
        if (mDuration >= mMaxDuration) {
            mStartPosition = mDuration / 2 - mMaxDuration / 2;
            mEndPosition = mDuration / 2 + mMaxDuration / 2;

            mRangeSeekBarView.setThumbValue(0, (mStartPosition * 100F / mDuration));
            mRangeSeekBarView.setThumbValue(1, (mEndPosition * 100F / mDuration));

        } else {
            mStartPosition = 0;
            mEndPosition = mDuration;
        }

        setProgressBarPosition(mStartPosition);
        seekTo(mStartPosition);

        mTimeVideo = mDuration;
        mRangeSeekBarView.initMaxWidth();
    }

    private void setProgressBarPosition(int position) {
        // Do nothing.
    }

    private void setTimeVideo(int position) {
        // Do nothing.
    }

    /**
     * Writes both bounds through VideoUtils.stringForTime followed by the short-seconds suffix.
     */
    private void setTimeFrames() {
        String seconds = getContext().getString(R.string.short_seconds);
        mTextTimeStart.setText(String.format("%s%s", VideoUtils.stringForTime(mStartPosition), seconds));
        mTextTimeEnd.setText(String.format("%s%s", VideoUtils.stringForTime(mEndPosition), seconds));
    }

    /**
     * Creates the progress listener list in index order and makes a confirmed single tap on the
     * waveform toggle playback.
     */
    private void setUpListeners() {
        mListeners = new ArrayList<>();
        mListeners.add(new VideoUtils.OnProgressVideoListener() {
            public void updateProgress(int time, int maxTime, float scale) {
                updateVideoProgress(time);
            }
        });
        mListeners.add(mVideoProgressIndicator);
        final GestureDetector gestureDetector = new GestureDetector(
                getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A confirmed single tap waits out the double-tap window, so toggling
                        // comes slightly after the touch.
                        onClickVideoPlayPause();
                        return true;
                    }
                }
        );
        audioThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true takes every event, so the detector sees the whole touch sequence.
                return true;
            }
        });
    }

    /**
     * Fills the horizontal list with mNumThumbs square tiles, each mWidth by mHeight and all
     * showing the same waveform drawable.
     */
    private void updateThumbs() {
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mReyclerView.setLayoutManager(llm);

        wobbleRecyclerAdapter = new WobbleRecyclerAdapter();

        wobbleRecyclerAdapter.setParamaters(mNumThumbs, new Interfaces.IAddListItemView() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_trim_video, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
                ((ImageView) view.findViewById(R.id.imageView)).setLayoutParams(params);
                return new WobbleRecyclerAdapter.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                ImageView imageView = viewHolder.itemView.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.img_sound_wave);
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        mReyclerView.setAdapter(wobbleRecyclerAdapter);
    }

    /**
     * Reaching or passing the range end rewinds to the start and keeps playing. It also sets the
     * reset flag, so the next play after a pause starts again from the start.
     */
    private void updateVideoProgress(int time) {
        if (time >= mEndPosition) {
            onVideoCompleted();
            mResetSeekBar = true;
        }
    }

    /**
     * Runs at most once; an exception while stopping or releasing the player is only logged.
     */
    @Override
    public void destroy() {
        if (isDestroyed) return;
        isDestroyed = true;

        try {
            stopPlayback();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDestinationPath(final String finalPath) {
        mFinalPath = finalPath;
    }

    @Override
    public void setMaxDuration(int maxDuration) {
        // Converts seconds to milliseconds; for example, 30 becomes 30000.
        this.mMaxDuration = maxDuration * 1000;
    }

    @Override
    public void getTrimListener(VideoUtils.ITrimListener listener) {
        this.mCallback = listener;
    }

    /**
     * Records the URI and measures the file size only the first time. It then creates mHandler on
     * the calling thread's looper and computes the tile count. For example, a 1080 px screen with
     * 120 px tiles gives 9 + 1 = 10. Finally it builds the player.
     */
    @Override
    public void setMediaUri(final Uri src) {
        this.mSrc = src;
        if (this.mOriginSizeFile == 0) {
            File file = new File(mSrc.getPath());

            this.mOriginSizeFile = file.length();
        }

        mHandler = new Handler();

        mWidth = mHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height_thumb);
        mScreenWidth = Utils.getScreenWidth(mContext);
        mNumThumbs = (int) ((float) mScreenWidth / mWidth) + 1;
        initAudioPlayer();
    }

    /**
     * Holds the view weakly so pending poll messages do not keep a discarded view alive. Each
     * message pushes progress to all listeners and schedules the next one 10 ms later while
     * play-when-ready is set.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<WobbleAudioTrim> mView;

        MessageHandler(WobbleAudioTrim view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WobbleAudioTrim view = mView.get();
            if (view == null) {
                return;
            }
            view.notifyProgressUpdate(true);
            if (view.isPlaying()) {
                sendEmptyMessageDelayed(SHOW_PROGRESS, 10);
            }
        }
    }
}
