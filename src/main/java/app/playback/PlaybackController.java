/*
 * Coordinates playback of media items across video and audio tracks, each track driven by its own
 * decoder stored in a map keyed by track id. addTrack creates a track together with its decoder,
 * addItem only queues items, and applyRate distributes the queued items onto tracks with a Sorter
 * and detaches items from every decoder. setRate moves the video decoders to a position and can
 * report the decoders covering it to a FrameListener; seek does the same for audio decoders.
 * Before each decoder is used, prepareTrack switches it to the item under the playhead,
 * reinitializing it on a worker thread when asked to run asynchronously.
 */
package app.playback;

import media.codec.FrameDecoder;
import media.codec.MediaDecoder;
import media.codec.SurfaceOutput;
import media.codec.TextureDecoder;
import app.media.core.thread.WorkerThread;
import com.dorroro.timing.Timestamp;

import com.ralnoza.composition.items.MediaItem;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlaybackController {
    /**
     * One twenty-fourth of a unit; renderAudioTrack steps back by this amount before decoding a
     * range while paused.
     */
    public static final Timestamp frameDuration = Timestamp.of(1f / 24f);

    public Timestamp getCurrentRate() {
        return currentRate;
    }

    /**
     * onTracksSorted is called from notifyTracks with decoders already ordered by in-point start;
     * onAudioFrame is called for each frame produced by a paused audio decode.
     */
    public interface FrameListener {
        void onTracksSorted(PlaybackController controller, Timestamp playhead, LinkedList<TextureDecoder> videoDecoders, List<TextureDecoder> audioDecoders);
        void onAudioFrame(PlaybackController controller, Timestamp playhead, FrameDecoder decoder, ByteBuffer buf, long time);
    }

    /**
     * createSource supplies the output surface when a video track's decoder is created;
     * onSourceReady gets that surface back when the decoder is released.
     */
    public interface StreamProvider {
        SurfaceOutput createSource(PlaybackController controller);
        void onSourceReady(PlaybackController controller, SurfaceOutput output);
    }

    private StreamProvider streamProvider;
    private FrameListener listener;
    private Sorter videoSorter;
    private List<Track> videoTracks;
    private List<Track> audioTracks;
    private List<MediaItem> videoItems;
    private List<MediaItem> audioItems;
    private Sorter audioSorter;
    private List<Track> pendingVideoTracks;
    private List<Track> pendingAudioTracks;
    private List<MediaItem> pendingAudioItems;
    private List<MediaItem> pendingVideoItems;

    private Timestamp currentRate;
    private Timestamp targetRate;

    /**
     * Holds one decoder per track, created in addTrack under the track's own UUID; prepareTrack
     * and notifyTracks look decoders up by that id.
     */
    private Map<UUID, MediaDecoder> streams;
    private WorkerThread audioThread;
    private WorkerThread loadingThread;

    /**
     * Quits both worker threads before any decoder is reset and released, then nulls every
     * collection, so the controller cannot be used afterward.
     */
    public void release() {
        if (audioThread != null) {
            WorkerThread.quit(audioThread);
            audioThread = null;
        }

        if (loadingThread != null) {
            WorkerThread.quit(loadingThread);
            loadingThread = null;
        }

        if (streams != null) {
            for (Map.Entry<UUID, MediaDecoder> entry : streams.entrySet()) {
                MediaDecoder decoder = entry.getValue();
                if (decoder instanceof TextureDecoder) {
                    releaseVideoStream((TextureDecoder) decoder);
                }
                else if (decoder instanceof FrameDecoder) {
                    releaseAudioStream((FrameDecoder) decoder);
                }
            }
            streams.clear();
            streams = null;
        }

        streamProvider = null;
        listener = null;

        if (videoTracks != null) {
            videoTracks.clear();
            videoTracks = null;
        }

        if (audioTracks != null) {
            audioTracks.clear();
            audioTracks = null;
        }

        if (videoItems != null) {
            videoItems.clear();
            videoItems = null;
        }

        if (audioItems != null) {
            audioItems.clear();
            audioItems = null;
        }

        if (pendingVideoTracks != null) {
            pendingVideoTracks.clear();
            pendingVideoTracks = null;
        }

        if (pendingAudioTracks != null) {
            pendingAudioTracks.clear();
            pendingAudioTracks = null;
        }

        if (pendingAudioItems != null) {
            pendingAudioItems.clear();
            pendingAudioItems = null;
        }

        if (pendingVideoItems != null) {
            pendingVideoItems.clear();
            pendingVideoItems = null;
        }
    }

    /**
     * Video items are placed with GreedySorter and audio items with SequentialSorter by default;
     * both worker threads get a random UUID suffix so their names differ between controller
     * instances.
     */
    public PlaybackController(StreamProvider streamProvider) {
        this.streamProvider = streamProvider;
        videoSorter = new GreedySorter();
        videoTracks = new LinkedList<>();
        audioTracks = new LinkedList<>();
        videoItems = new LinkedList<>();
        audioItems = new LinkedList<>();
        audioSorter = new SequentialSorter();
        pendingVideoTracks = new LinkedList<>();
        pendingAudioTracks = new LinkedList<>();
        pendingAudioItems = new LinkedList<>();
        pendingVideoItems = new LinkedList<>();

        currentRate = Timestamp.zero();
        targetRate = Timestamp.zero();
        streams = new HashMap<>();

        final String audioMessage = UUID.randomUUID().toString();
        audioThread = new WorkerThread("AudioBufferingThread" + audioMessage, null);

        final String loadingMessage = UUID.randomUUID().toString();
        loadingThread = new WorkerThread("LoadingThread" + loadingMessage, null);
    }

    public void reset() {
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * The playRate value is passed to updateVideoTracks as the playhead and clock_on as the async
     * flag; only when canPause is true does notifyTracks report the decoders that cover that
     * position.
     */
    public void setRate(final Timestamp playRate, final boolean canPause, final boolean clock_on) {
        updateVideoTracks(playRate, clock_on);
        if (canPause)
            notifyTracks(playRate);
    }

    /**
     * Audio counterpart of setRate: canPause becomes the paused flag of renderAudioTrack and
     * clock_on the async flag.
     */
    public void seek(final Timestamp playhead, final boolean canPause, final boolean clock_on) {
        seekAll(playhead, canPause, clock_on);
    }

    /**
     * The surface is attached only when a provider is set, so a controller without a provider
     * leaves video decoders with no output.
     */
    private TextureDecoder createVideoStream(String id) {
        TextureDecoder decoder = new TextureDecoder();
        decoder.logMessage(id);

        if (streamProvider != null)
            decoder.setSurface(streamProvider.createSource(this));

        return decoder;
    }

    public void setVideoSorter(Sorter sorter) {
        this.videoSorter = sorter;
    }

    /**
     * Replaces the sorter used for the audio item list and for both pending item lists in
     * applyRate.
     */
    public void setSorter(Sorter sorter) {
        this.audioSorter = sorter;
    }

    /**
     * Drops every item, queued or placed on a track; the tracks and their decoders stay.
     */
    public void clear() {
        videoItems.clear();
        audioItems.clear();
        pendingAudioItems.clear();
        pendingVideoItems.clear();
        for (List<Track> tracks : Arrays.asList(videoTracks, audioTracks, pendingVideoTracks, pendingAudioTracks)) {
            for (Track t : tracks) {
                t.clear();
            }
        }
    }

    /**
     * The end of the last item placed on any track.
     */
    public Timestamp getDuration() {
        // Includes the pending track lists, so items placed there lengthen the reported duration
        // too.
        Timestamp total = Timestamp.zero();
        for (List<Track> tracks : Arrays.asList(videoTracks, audioTracks, pendingVideoTracks, pendingAudioTracks)) {
            for (Track t : tracks) {
                total = Timestamp.union(total, t.computeRange());
            }
        }
        return total;
    }

    /**
     * Rebuilds the track layout from the queued item lists, records the rate and detaches every
     * decoder from its item, so the next prepareTrack on each track sees a different item and
     * reinitializes.
     */
    public void applyRate(Timestamp instruction) {
        videoSorter.sortItems(videoItems, videoTracks);
        audioSorter.sortItems(audioItems, audioTracks);
        // The pending item lists are placed with the audio sorter onto the pending track lists,
        // whichever sorter is set for video.
        audioSorter.sortItems(pendingAudioItems, pendingVideoTracks);
        audioSorter.sortItems(pendingVideoItems, pendingAudioTracks);

        // Track.clear keeps the old cached range, so a track that received no item here would
        // otherwise keep a stale range; recomputing sets it to the union of what it now holds,
        // zero when empty.
        for (Track t : videoTracks) {
            t.computeRange();
        }

        for (Track t : audioTracks) {
            t.computeRange();
        }

        for (Track t : pendingVideoTracks) {
            t.computeRange();
        }

        for (Track t : pendingAudioTracks) {
            t.computeRange();
        }

        currentRate = instruction;
        // targetRate accumulates every instruction passed in, while currentRate keeps only the
        // latest.
        targetRate = Timestamp.add(targetRate, instruction).normalize();

        // Each attached item is closed before its decoder's item is set to null.
        for (Map.Entry<UUID, MediaDecoder> s : streams.entrySet()) {
            MediaItem item = s.getValue().getItem();
            if (item != null) {
                item.close();
            }

            s.getValue().setItem(null);
        }
    }

    /**
     * Blocks on the decoder's permit only when it covers the playhead and is neither ready nor
     * prepared; in async mode that permit is released by the task prepareTrack posted to the
     * loading thread.
     */
    private void updateVideoTrack(Track t, Timestamp playhead, boolean async) {
        MediaDecoder decoder = prepareTrack(t, playhead, async);
        if (decoder == null)
            return;

        if (decoder.containsPosition(playhead)) {
            if (!decoder.isReady() && !decoder.isPrepared())
                decoder.permits.acquireUninterruptibly();

            decoder.updatePosition(playhead);
        }
        else {
            // A prepared decoder that does not cover the playhead is resynchronized instead of
            // being moved.
            if (decoder.isPrepared())
                decoder.resyncPosition();
        }
    }

    /**
     * videoTracks and pendingVideoTracks are walked one after the other with the same playhead and
     * flag.
     */
    private void updateVideoTracks(final Timestamp playhead, final boolean async) {
        for (Track t : videoTracks)
            updateVideoTrack(t, playhead, async);

        for (Track t : pendingVideoTracks)
            updateVideoTrack(t, playhead, async);

    }

    /**
     * The cast to TextureDecoder relies on the track ids of both lists mapping to video decoders
     * in streams.
     */
    private void notifyTracks(Timestamp playhead) {
        LinkedList<TextureDecoder> vDecoders = new LinkedList<>();
        for (Track t : videoTracks) {
            TextureDecoder decoder = (TextureDecoder)streams.get(t.getTrackId());
            if (decoder.containsPosition(playhead)) {
                vDecoders.add(decoder);
            }
        }

        List<TextureDecoder> aDecoders = new LinkedList<>();
        for (Track t : pendingVideoTracks) {
            TextureDecoder decoder = (TextureDecoder)streams.get(t.getTrackId());
            if (decoder.containsPosition(playhead)) {
                aDecoders.add(decoder);
            }
        }

        // Orders by the start of each decoder's item in-point, so items starting at 3 and 1 are
        // reported as 1 then 3.
        Collections.sort(vDecoders, new Comparator<TextureDecoder>() {
            @Override
            public int compare(TextureDecoder t, TextureDecoder t1) {
                return Timestamp.compare(t.getItem().getInPoint().start, t1.getItem()
                        .getInPoint().start);
            }
        });

        Collections.sort(aDecoders, new Comparator<TextureDecoder>() {
            @Override
            public int compare(TextureDecoder t, TextureDecoder t1) {
                return Timestamp.compare(t.getItem().getInPoint().start, t1.getItem()
                        .getInPoint().start);
            }
        });

        if (listener != null) {
            listener.onTracksSorted(this, playhead, vDecoders, aDecoders);
        }
    }

    /**
     * Only video and audio types get a decoder and a place in a track list; a track of any other
     * type is returned but not kept.
     */
    public Track addTrack(MediaItem.ItemType type, String id) {

        Track track = new Track(type, id);
        if (type == MediaItem.ItemType.VIDEO_ITEM) {
            videoTracks.add(track);
            streams.put(track.getTrackId(), createVideoStream(id));
        }
        else if (type == MediaItem.ItemType.AUDIO_ITEM) {
            audioTracks.add(track);
            streams.put(track.getTrackId(), createAudioStream(id));
        }

        return track;
    }

    public void addItems(List<MediaItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (MediaItem item : items) {
            addItem(item);
        }
    }


    /**
     * Items are only queued here; they reach a track on the next applyRate. Items of other types
     * are ignored.
     */
    public void addItem(MediaItem item) {

        if (item == null) {
            return;
        }

        if (item.getType() == MediaItem.ItemType.VIDEO_ITEM) {
            videoItems.add(item);
        }
        else if (item.getType() == MediaItem.ItemType.AUDIO_ITEM) {
            audioItems.add(item);
        }
    }

    /**
     * The surface is fetched and handed back to the provider after reset and before release.
     */
    private void releaseVideoStream(TextureDecoder decoder) {
        decoder.reset();
        if (this.streamProvider != null)
            this.streamProvider.onSourceReady(this, decoder.getSurface());

        decoder.release();
    }

    private FrameDecoder createAudioStream(String id) {
        FrameDecoder decoder = new FrameDecoder();
        decoder.logMessage(id);
        return decoder;
    }

    /**
     * Both audio track lists get the same playhead and flags, in list order.
     */
    private void seekAll(Timestamp playhead, boolean canPause, boolean clock_on) {
        for (Track t : audioTracks) {
            renderAudioTrack(t, playhead, canPause, clock_on);
        }

        for (Track t : pendingAudioTracks) {
            renderAudioTrack(t, playhead, canPause, clock_on);
        }
    }

    private void releaseAudioStream(FrameDecoder decoder) {
        decoder.reset();
        decoder.release();
    }

    /**
     * When paused, decodes a range starting one frame before the playhead and forwards each frame
     * to the listener; otherwise just moves the decoder to the playhead. Waiting on the permit
     * works as in updateVideoTrack.
     */
    private void renderAudioTrack(final Track t, final Timestamp playhead, final boolean paused,
                                                    final boolean async) {
        final FrameDecoder decoder = (FrameDecoder) prepareTrack(t, playhead, async);

        if (decoder == null)
            return;

        if (decoder.containsPosition(playhead)) {
            if (!decoder.isReady() && !decoder.isPrepared())
                decoder.permits.acquireUninterruptibly();

            if (paused) {
                // With a playhead of 1 and the 1/24 frame, the first operand is 23/24, which is
                // then combined with the item's in-point range.
                decoder.decodeRange(Timestamp.add(Timestamp.subtract(playhead, frameDuration), decoder.getItem().getInPoint().getRange()), new FrameDecoder.FrameListener() {
                    @Override
                    public void onFrame(FrameDecoder decoder, ByteBuffer buf, long offset) {
                        if (listener != null) {
                            listener.onAudioFrame(PlaybackController.this, playhead, decoder, buf, offset);
                        }
                    }

                });
            } else {
                decoder.updatePosition(playhead);
            }
        }
        else {
            if (decoder.isPrepared())
                decoder.resyncPosition();
        }
    }

    /**
     * Returns null for a null or empty track, resetting the empty track's decoder and detaching
     * its item. Otherwise attaches the item under the playhead, closing the previous one, and
     * reinitializes either on the loading thread or inline.
     */
    private MediaDecoder prepareTrack(final Track t, final Timestamp playhead, final boolean async) {

        if (t == null)
            return null;

        final MediaDecoder decoder = streams.get(t.getTrackId());

        if (t.getItemCount() == 0) {
            decoder.reset();
            decoder.setItem(null);
            return null;
        }

        final MediaItem item = t.findItemAt(playhead);

        // findItemAt returns an item here because the track holds at least one.
        if (!item.equals(decoder.getItem())) {

            final MediaItem oldItem = decoder.getItem();

            if (oldItem != null) {
                oldItem.close();
            }

            // Permits are cleared before the new item is set, so a caller's acquire waits for the
            // release posted below for this item.
            decoder.clearPermits();
            decoder.setItem(item);

            if (async) {
                // The permit is released once the decoder has been reinitialized on the loading thread.
                loadingThread.post(new Runnable() {
                    @Override
                    public void run() {
                        item.isReady();

                        decoder.reinitialize();
                        decoder.permits.release();
                    }
                });
            }
            else {
                // In the synchronous branch no permit is released; callers acquire only when the
                // decoder is neither ready nor prepared.
                item.isReady();
                decoder.reinitialize();
            }
        }
        else {
            decoder.getItem().getExtractor();
        }

        return decoder;
    }

    /**
     * Implementations clear every given track, sort the item list in place by in-point, then offer
     * each item to the tracks; an item that no track accepts is left off every track.
     */
    public static abstract class Sorter {
        public abstract void sortItems(List<MediaItem> items, List<Track> tracks);
    }

    /**
     * First-fit placement: with tracks A and B and items spanning 0 to 2, 1 to 3 and 4 to 5, the
     * first goes to A, the second overlaps it and goes to B, and the third fits back on A.
     */
    public static class SequentialSorter extends Sorter {

        @Override
        public void sortItems(List<MediaItem> items, List<Track> tracks) {
            for (Track t : tracks) {
                t.clear();
            }

            Collections.sort(items, MediaItem.IN_POINT_ORDER);

            for (MediaItem item : items) {
                findTrack(item, tracks);
            }
        }

        private int findTrack(MediaItem item, List<Track> tracks) {
            for (int i = 0; i < tracks.size(); i++) {
                Track track = tracks.get(i);
                if (track.tryAdd(item))
                    return i;
            }

            return -1;
        }
    }

    /**
     * With tracks A and B and items spanning 0 to 2, 1 to 3 and 4 to 5, the items land on A, B,
     * then A. With a single track, index 0 stays skipped after the first placement, so only the
     * first item is placed.
     */
    public static class GreedySorter extends Sorter {

        @Override
        public void sortItems(List<MediaItem> items, List<Track> tracks) {
            for (Track t : tracks) {
                t.clear();
            }

            Collections.sort(items, MediaItem.IN_POINT_ORDER);
            int skipped = -1;

            // Never places an item on the track that received the previous item.
            for (MediaItem item : items) {
                int added = findOtherTrack(item, tracks, skipped);
                if (added >= 0)
                    skipped = added;

            }
        }

        /**
         * A skipIndex of -1 skips no track, which is how the first item is placed.
         */
        private int findOtherTrack(MediaItem item, List<Track> tracks, int skipIndex) {
            for (int i = 0; i < tracks.size(); i++) {

                if (i == skipIndex)
                    continue;

                Track track = tracks.get(i);
                if (track.tryAdd(item))
                    return i;
            }

            return -1;
        }
    }

}
