/*
 * Builds a long audio track by tiling one source file. The source is cut into pieces, each
 * covering its full length and starting one second before the previous piece ends, with fades at
 * the joins. A PlaybackController renders the pieces into an AudioVideoEncoder and delivers
 * decoded frames through onAudioFrame. There each piece gets a SonicChannel that converts the
 * channel count, can resample or change speed, and stores PCM in an AudioDelayBuffer. The encoder
 * pulls output windows through onAudioSamples, which mixes all channels with their fade gains; on
 * completion it either starts another pass or reports the result.
 */
package app.audio.mixer;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.peldanex.application.GLApplication;
import com.ralnoza.composition.items.AudioItem;
import com.ralnoza.composition.items.MediaItem;
import com.ralnoza.composition.items.ValueSource;

import app.video.CompositionItemFactory;
import media.AudioFilePaths;
import media.MediaSourceInfo;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;
import app.playback.PlaybackController;
import media.codec.FrameDecoder;
import media.codec.TextureDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.vinuxproject.sonic.Sonic;

/**
 * Splits a source audio file into overlapping, fading pieces and mixes them into a new file.
 */
public class AudioMixer implements PlaybackController.FrameListener, AudioVideoEncoder.EncoderListener {

    private String sourcePath;
    private Timestamp totalDuration;
    private List<MediaItem> items;

    /**
     * Progress in item units: startFrom sets completedItems and remainingItems for each pass, and
     * onAudioProgress combines them with encoder progress.
     */
    private float completedItems;
    private float remainingItems;
    private float totalItems;

    private PlaybackController timeline;

    private boolean cancelled = false;
    private Listener listener;
    /**
     * Decoding state per piece, keyed by the item's UUID. An entry is created on the piece's first
     * frame and removed once the output passes its end sample.
     */
    private Map<UUID, SonicChannel> channels;
    private int bufferSize;
    private AudioVideoEncoder player;
    private AudioVideoEncoder.EncoderConfig config;

    public AudioMixer(String sourcePath, Timestamp totalDuration) {
        config = new AudioVideoEncoder.EncoderConfig();
        config.outputFormat = 0;
        config.hasAudio = true;
        config.hasVideo = false;
        config.frameRate = 30;
        config.audioMime = "audio/mp4a-latm";
        config.channels = 2;
        config.sampleRate = 44_100;
        config.bitrate = 163840;
        // 44100 × 4 × 2 × 2 gives 705600 shorts per delay buffer, which is 8 seconds of stereo at
        // the output rate.
        bufferSize = (int) (44_100 * 4 * 2 * 2f);
        channels = new HashMap<>();
        this.sourcePath = sourcePath;
        this.totalDuration = totalDuration;
    }

    /**
     * Per-piece pipeline from decoded bytes to the delay buffer; the scratch arrays are only ever
     * grown.
     */
    private static class SonicChannel {
        private byte[] convertBuffer = new byte[131072];
        private byte[] outputBuffer = new byte[131072];

        public AudioDelayBuffer buffer;
        public Sonic sonic;
        public ValueSource volumeEffect;
        public int sourceChannels;
        public int targetChannels;

        public void write(byte[] input, int bytesLength) {
            byte[] buff = input;

            if (sourceChannels != targetChannels) {
                // Upper bound on the converted size plus slack; 4096 bytes of mono converted to
                // stereo needs 8208, which fits in the initial 131072.
                int length = (bytesLength * targetChannels / sourceChannels) + 16;
                if (convertBuffer.length < length)
                    convertBuffer = new byte[length * 2];
                buff = convertBuffer;
                bytesLength = AudioUtils.convertChannels(buff, targetChannels, input, bytesLength, sourceChannels);
            }

            // Without Sonic the converted PCM already matches the output rate and goes straight
            // into the ring buffer.
            if (sonic == null) {
                buffer.write(buff, bytesLength);
                return;
            }

            sonic.putBytes(buff, bytesLength);

            int available = 0;

            // Drains all output Sonic has produced, so nothing stays queued between calls.
            while ((available = sonic.availableBytes()) != 0) {

                if (outputBuffer.length < available)
                    outputBuffer = new byte[available * 2];

                sonic.receiveBytes(outputBuffer, available);
                buffer.write(outputBuffer, available);
            }
        }

        /**
         * After close the channel holds no buffer, so it has to leave the map before the next mix.
         */
        public void close() {
            if (sonic != null) {
                sonic.close();
                sonic = null;
            }
            buffer = null;
        }
    }

    public interface Listener {
        void onProgress(AudioMixer cropProcessor, float progress);

        void onFailed(AudioMixer cropProcessor, String message);

        void onFinished(AudioMixer cropProcessor, String outputPath, Timestamp result);

        void onCancelled(AudioMixer cropProcessor);
    }

    /**
     * Returns true after releasing everything and notifying the listener; callers abandon their
     * work on true.
     */
    private boolean notifyIfCancelled() { //Not thread-safe
        if (cancelled) {
            release();

            if (listener != null)
                listener.onCancelled(this);
            return true;
        }
        return false;
    }

    /**
     * Frees the per-pass resources (controller, channels and encoder) but keeps the item list, so
     * onFinished can queue another pass.
     */
    private void releaseResources() {
        if (timeline != null)
            timeline.release();

        Iterator<Map.Entry<UUID, SonicChannel>> it = channels.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, SonicChannel> pair = it.next();
            SonicChannel value = pair.getValue();
            value.close();
        }

        channels.clear();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // Pieces as long as the source, each starting 1 sec before the previous one ends
    private List<MediaItem> splitAudio() throws IOException {
        ArrayList<MediaItem> audioItems = new ArrayList<>();
        MediaSourceInfo source = readSourceInfo();

        Timestamp duration = Timestamp.of(source.durationMs / 1000f);
        // Piece count is the integer part of totalDuration.toFloat() divided by the source length
        // in ms minus 1000, plus one.
        int items = (int) (totalDuration.toFloat() / (source.durationMs - 1000L)) + 1;
        float beginning = 0f;

        for (int item = 0; item < items; item++) {
            // Only the first piece lacks a fade-in and only the last lacks a fade-out, so every
            // join is faded on both sides.
            boolean fadeIn = item != 0;
            boolean fadeOut = item != (items - 1);
            FadeAudioItem audioItem = new FadeAudioItem(fadeIn, fadeOut);
            audioItem.setPath(sourcePath);
            audioItem.setSourceRange(TimeRange.of(Timestamp.zero(), duration.copy()));
            audioItem.setTargetRange(TimeRange.of(Timestamp.of(beginning), duration.copy()));

            MediaItem mediaItem = CompositionItemFactory.createItem(audioItem);
            mediaItem.accept(source);
            audioItems.add(mediaItem);
            // With a 10 s source, pieces begin at 0, 9 and 18 s.
            beginning = beginning + duration.toSeconds() - 1f; //overlap by 1 sec
        }

        return audioItems;
    }


    private MediaSourceInfo readSourceInfo() throws IOException {
        MediaSourceInfo info = new MediaSourceInfo();
        info.setUri(Uri.parse(sourcePath));
        MediaMetadataRetriever mdr = new MediaMetadataRetriever();
        try {
            mdr.setDataSource(GLApplication.getInstance(), info.getUri());
            String val = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds; the retriever is released even when
            // parsing throws.
            info.durationMs = Integer.parseInt(val);
        } finally {
            mdr.release();
        }
        return info;
    }

    private boolean initTimeline() throws IOException {
        items = splitAudio();
        totalItems = items.size();

        if (cancelled)
            return false;

        timeline = new PlaybackController(null);
        timeline.setListener(this);
        timeline.setSorter(new PlaybackController.SequentialSorter());

        // Adds four audio tracks, named a0 to a3.
        for (int i = 0; i < 4; i++)
            timeline.addTrack(MediaItem.ItemType.AUDIO_ITEM, "a" + i);

        return true;
    }

    /**
     * Full teardown: frees per-pass resources, then the controller and the extractors of any
     * queued items, and drops the list.
     */
    public void release() {
        releaseResources();
        if (timeline != null) {
            timeline.release();
            timeline = null;
        }
        if (items != null) {
            for (MediaItem item : items)
                item.releaseExtractor();
            items.clear();
            items = null;
        }
    }

    /**
     * Create audio items
     * Initialize timeline
     * Start mixing
     */
    public void start() throws IOException {
        // The return value is not read; cancellation is checked right after through
        // notifyIfCancelled.
        initTimeline();

        if (!notifyIfCancelled()) {
            if (items.size() > 0)
                startFrom(0);
            else {
                // No items to process
                release();
                if (listener != null) {
                    // With no pieces, finishing is reported with a null path and a null duration.
                    listener.onFinished(this, null, null);
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onTracksSorted(PlaybackController controller, Timestamp playbackTime, LinkedList<TextureDecoder> videoTracks, List<TextureDecoder> audioTracks) {

    }

    @Override
    public void onAudioSamples(AudioVideoEncoder media, short[] buffer, int sampleOffset, int size) {
        // Mixing comes before dropping, so a channel still contributes the window that reaches its
        // end sample.
        mixInto(buffer, sampleOffset, size);
        dropDrainedChannels(sampleOffset);
    }

    @Override
    public void onVideoProgress(AudioVideoEncoder media, float progress) {

    }

    @Override
    public void onAudioProgress(AudioVideoEncoder media, float progress) {
        // With 5 items and i = 0, completed is 0 and remaining is 5, so encoder progress 0.5
        // reports 2.5 / 5 = 0.5.
        float itemProgress = completedItems + progress * remainingItems;
        float totalProgress = itemProgress / totalItems;

        if (listener != null)
            listener.onProgress(this, totalProgress);
    }

    @Override
    public void onFinished(AudioVideoEncoder media) {
        // If items are still queued, the file just written becomes an item and a new pass starts
        // at index 1; otherwise the result is final.
        if (items.size() > 0) {
            TimeRange audioTrack = TimeRange.of(Timestamp.zero(), media.getResult().getDuration());
            items.add(CompositionItemFactory.createItem(media.getOutputPath(), 1f, audioTrack, audioTrack));
            releaseResources();
            startFrom(1);
        } else {
            // Path and duration are read before release drops the encoder.
            String output = media.getOutputPath();
            Timestamp duration = media.getResult().getDuration();
            release();

            if (listener != null) {
                listener.onProgress(this, 1f);
                listener.onFinished(this, output, duration);
            }
        }
    }

    @Override
    public void onCancelled(AudioVideoEncoder media) {
        release();
        if (listener != null)
            listener.onCancelled(this);
    }

    private boolean startFrom(int i) {
        if (items.size() == 0 || notifyIfCancelled())
            return false;

        timeline.clear();
        timeline.addItems(items);
        timeline.applyRate(totalDuration);
        // Both values are computed before items.clear(), because both depend on the queued count.
        completedItems = totalItems - items.size() + i;
        remainingItems = items.size() - i;
        
        // Clearing the queue lets onFinished see whether any items were added after this point.
        items.clear();

        if (notifyIfCancelled())
            return false;

        // Each pass writes to a fresh path obtained from AudioFilePaths.
        player = new AudioVideoEncoder(GLApplication.getInstance(), this, config, AudioFilePaths.newAudioFilePath(GLApplication.getInstance()));
        player.setResult(timeline);

        if (!player.prepare()) {
            if (listener != null)
                listener.onFailed(this, "setup failed");
            return false;
        }

        player.start();

        return true;
    }

    /**
     * Zero-fills the window and adds every channel into it. Each channel's gain is sampled once,
     * at the window's start time, so it stays constant across the window.
     */
    private void mixInto(short[] finalBuffer, int sampleOffset, int samples) {
        Timestamp time = AudioUtils.samplesToTime(sampleOffset, config.sampleRate);
        Arrays.fill(finalBuffer, (short) 0);

        Iterator<Map.Entry<UUID, SonicChannel>> it = channels.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, SonicChannel> pair = it.next();
            SonicChannel value = pair.getValue();

            float volume = value.volumeEffect != null ? value.volumeEffect.valueAt(time) : 1f;
            value.buffer.mixInto(finalBuffer, sampleOffset, samples, volume);
        }
    }

    /**
     * Closes and removes channels whose end sample lies before this window, collecting keys first
     * so the map is not changed while it is iterated.
     */
    private void dropDrainedChannels(int sampleOffset) {
        ArrayList<UUID> toRemove = new ArrayList<>();

        Iterator<Map.Entry<UUID, SonicChannel>> it = channels.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, SonicChannel> pair = it.next();
            SonicChannel value = pair.getValue();

            if (sampleOffset > value.buffer.getEndSample())
                toRemove.add(pair.getKey());
        }

        for (UUID uuid : toRemove) {
            SonicChannel channel = channels.get(uuid);
            channel.close();
            channels.remove(uuid);
        }
    }

    @Override
    public void onAudioFrame(PlaybackController playback, Timestamp playbackTime, FrameDecoder track, ByteBuffer buffer, long trackTime) {
        AudioItem item = (AudioItem) track.getItem();

        SonicChannel channel = channels.get(item.getUuid());

        // The first frame of a piece fixes its placement: the start sample comes from that frame's
        // track time and the end sample from the item's in-point end, both at the output rate.
        if (channel == null) {
            channel = new SonicChannel();

            int startSample = AudioUtils.microsToSamples(trackTime, config.sampleRate);
            int endSample = AudioUtils.toSampleCount(item.getInPoint().getEnd(), config.sampleRate);
            channel.buffer = new AudioDelayBuffer(bufferSize, config.channels, startSample, endSample - startSample);
            MediaFormat format = track.getItem().getFormat();
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            // Sonic is only used when the sample rate or the speed differs from the output
            if (sampleRate != config.sampleRate || item.getSpeed() != 1f) {
                // Rate is the source rate over the output rate, so 48000 / 44100 gives about
                // 1.088; speed is set separately and pitch is held at 1.
                float speed = (float) (sampleRate) / config.sampleRate;

                // Sonic gets the output channel count because write converts the channels before
                // feeding it.
                channel.sonic = new Sonic(sampleRate, config.channels);
                channel.sonic.setSpeed(item.getSpeed());
                channel.sonic.setRate(speed);
                channel.sonic.setPitch(1f);
            }

            channel.sourceChannels = channelCount;
            channel.targetChannels = config.channels;
            channel.volumeEffect = item.getValueSource();
            channels.put(item.getUuid(), channel);
        }

        // Every frame, including the first, is written once its channel exists.
        channel.write(buffer.array(), buffer.remaining());
    }
}
