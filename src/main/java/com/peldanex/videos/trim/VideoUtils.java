/*
 * Edits MP4 media on disk with mp4parser: it cuts a video to a time range, changes playback speed
 * by rescaling track timescales, repeats a clip back to back, and replaces a video's audio with
 * another file's audio, looped or cropped to the video's length. Trimming parses the source into a
 * Movie, crops each track by sample index, writes a temporary file, then re-parses that file with
 * the speed factor and writes the final file. Audio trimming goes through SoundFile instead. Most
 * failures are logged through the application instance, and the method returns the input path or
 * an error string instead of throwing; only the trimming entry point throws IOException.
 */
package com.peldanex.videos.trim;

import android.net.Uri;
import android.text.TextUtils;

import com.coremedia.iso.IsoFile;

import com.peldanex.application.BaseApplication;
import com.peldanex.util.FileUtils;
import com.peldanex.util.Utils;
import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

public class VideoUtils {

    /**
     * Returns the video path unchanged when there is no audio or audio is ignored. Any exception
     * while resolving the audio Uri to a file path or while muxing is logged, and the original
     * video path is returned, so callers always get a usable path.
     */
    public static String addAudio(final File video, Uri audioUri, boolean ignoreAudio){
        if (audioUri == null || ignoreAudio) { return video.getAbsolutePath();}

        try {
            String path = FileUtils.getPath(BaseApplication.getInstance(), audioUri);
            return muxAudioVideo(video.getAbsolutePath(), path);
        } catch (Exception e) {
            BaseApplication.getInstance().logCrashlyticsException(e);
            e.printStackTrace();
        }
        return video.getAbsolutePath();
    }

    /**
     * Parses the same file count times and joins the copies' tracks end to end, so count 3 plays
     * the clip three times. Count 1 or less returns src without writing a file. A copy that fails
     * to parse is skipped, which gives fewer repeats.
     */
    public static String appendVideo(String src, int count){
        if (count == 1) { return src; }
        List<Movie> inMovies = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            try {
                Movie movie = MovieCreator.build(src);
                inMovies.add(movie);
            } catch (IOException e) {
                e.printStackTrace();
                BaseApplication.getInstance().logCrashlyticsException(e);
            }
        }

        List<Track> videoTracks = new LinkedList<>();
        List<Track> audioTracks = new LinkedList<>();

        for (Movie m : inMovies) {
            for (Track t : m.getTracks()) {
                // Only tracks with the "soun" and "vide" handlers are collected; tracks with any
                // other handler are dropped from the output.
                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);
                }
                if (t.getHandler().equals("vide")) {
                    videoTracks.add(t);
                }
            }
        }

        Movie result = null;
        try {
            result = MovieCreator.build(src);
            // remove all tracks we will create new tracks from the old
            result.setTracks(new ArrayList<Track>());
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().logCrashlyticsException(e);
            return src;
        }

        // A file with no video track produces no output and src is returned. Audio is appended
        // only when present.
        if (!videoTracks.isEmpty()) {
            try {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                if (!audioTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                Container out = new DefaultMp4Builder().build(result);
                File myVideo = Utils.getTempVideoFile(true);
                FileOutputStream fos = new FileOutputStream(myVideo);
                FileChannel fc = fos.getChannel();
                out.writeContainer(fc);
                fc.close();
                return myVideo.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                BaseApplication.getInstance().logCrashlyticsException(e);
                return src;
            }
        }
        return src;
    }

    /**
     * Returns a sync-sample (key frame) time in seconds near cutHere. It first adds up sample
     * durations divided by the media timescale to get each sample's start time. Sync sample
     * numbers are 1-based, hence currentSample + 1, and binarySearch relies on the sync table
     * being sorted ascending. With key frames at 0.0, 2.0 and 4.0, cutHere 3.1 gives 2.0 when next
     * is false and 4.0 when next is true. If no key frame lies after cutHere, the last one (4.0)
     * is returned either way.
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                return next ? timeOfSyncSample : previous;
            }
            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Keeps the video's non-audio tracks and takes the first track of the audio file as the new
     * audio. It measures both durations in seconds as movie-header duration over timescale, then
     * loops or crops the audio to match the video. On IOException the original video path is
     * returned.
     */
    static String muxAudioVideo(String video, String audio) {
        try {
            MovieCreator mc = new MovieCreator();
            Movie fullVideo = mc.build(video);
            List<Track> tracks = new ArrayList<>();
            for (Track track : fullVideo.getTracks()) {
                if (!("soun").equals(track.getHandler())) {
                    tracks.add(track);
                }
            }
            fullVideo.setTracks(new LinkedList<Track>());

            IsoFile baseVideo = new IsoFile(video);
            double baseVideoDuration = (double) baseVideo.getMovieBox().getMovieHeaderBox().getDuration() / baseVideo.getMovieBox().getMovieHeaderBox().getTimescale();
            IsoFile audioVideo = new IsoFile(audio);
            double audioDuration = (double) audioVideo.getMovieBox().getMovieHeaderBox().getDuration() / audioVideo.getMovieBox().getMovieHeaderBox().getTimescale();

            Movie voice = MovieCreator.build(audio);
            Track audioTrack = voice.getTracks().get(0);
            if (audioDuration < baseVideoDuration){
                // loop the audio to cover the video duration
                double missing = baseVideoDuration / audioDuration;
                int times = (int) Math.floor(missing);
                missing = missing - times;
                Track[] tracks_ = new Track[times+1];
                for (int i=0; i < times; i++){
                    tracks_[i] = audioTrack;
                }
                // crop a rest
                int nbSamples = (int) (audioTrack.getSamples().size() * missing);
                audioTrack = new CroppedTrack(audioTrack, 0, nbSamples);
                tracks_[times] = audioTrack;
                tracks.add(new AppendTrack(tracks_));
            } else {
                // crop a rest
                if (audioDuration > baseVideoDuration){
                    // Example: audio 12 s against video 10 s gives a ratio of 1.2, so 240 samples
                    // are cut to 200. When the durations are equal, the audio track is used as is.
                    double ratio = audioDuration / baseVideoDuration;
                    int nbSamples = (int) (audioTrack.getSamples().size() / ratio);
                    audioTrack = new CroppedTrack(audioTrack, 0, nbSamples);
                }
                tracks.add(audioTrack);
            }
            // Index 0 is the video's first non-audio track, and the fitted audio track was
            // appended last. Index 1 is that audio track only when the video has exactly one
            // non-audio track.
            fullVideo.addTrack(tracks.get(0));
            fullVideo.addTrack(tracks.get(1));

            File tempFilePhoneRecording = Utils.getTempVideoFile(false);
            Container container = new DefaultMp4Builder().build(fullVideo);
            FileOutputStream fos = new FileOutputStream(tempFilePhoneRecording);
            BufferedWritableFileByteChannel sink = new BufferedWritableFileByteChannel(fos);
            container.writeContainer(sink);
            sink.close();
            fos.close();

            return tempFilePhoneRecording.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().logCrashlyticsException(e);
        }
        return video;
    }

    /**
     * Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "1:02:05". 65000 ms gives
     * "01:05". Minutes wrap at 60 because hours are printed separately, and any leftover
     * milliseconds are truncated.
     */
    public static String stringForTime(int timeMs) {
        int minute, second;
        int totalSeconds = timeMs / 1000;
        second = totalSeconds % 60;
        minute = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;
        Formatter formatter = new Formatter();
        return hour > 0 ? formatter.format("%d:%02d:%02d", hour, minute, second).toString() :
                formatter.format("%02d:%02d", minute, second).toString();
    }

    /**
     * There are four outcomes: the path of the written file, "Error:Format" when SoundFile.create
     * returns null, "Error:SDCard" when a later exception occurs after a non-empty path was
     * resolved, and null otherwise. The progress listener always returns true.
     */
    public static String trimAudio(int albumSize, Uri audio, final long startMs, final long endMs){
        String path = "";
        try {
            path = FileUtils.getPath(BaseApplication.getInstance(), audio);
            SoundFile soundFile = SoundFile.create(albumSize, path, new SoundFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            }, startMs, endMs);

            if (soundFile == null) {
                return "Error:Format";
            }

            boolean isWav = true;
            File outputFile = Utils.getNewTempAudioFile(true, "");
            try {
                // Start and end go to create in milliseconds but are written as whole seconds, so
                // 2500 ms becomes 2.
                soundFile.WriteFile(outputFile, startMs/1000, endMs/1000);
                return outputFile.getAbsolutePath();
            } catch (Exception e) {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                BaseApplication.getInstance().logCrashlyticsException(e);
                // fall back to writing a WAV file
                if (isWav){
                    outputFile = Utils.getNewTempAudioFile(true, ".wav");
                    try {
                        soundFile.WriteWAVFile(outputFile, startMs/1000, endMs/1000);
                        return outputFile.getAbsolutePath();
                    } catch (Exception e2) {
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        e2.printStackTrace();
                        BaseApplication.getInstance().logCrashlyticsException(e2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseApplication.getInstance().logCrashlyticsException(e);
            if (!TextUtils.isEmpty(path) && (path.startsWith(""))) {
                return "Error:SDCard";
            }
        }
        return null;
    }

    public static String startTrim(File src, long startMs, long endMs, float videoResize, boolean exportAudio) throws IOException {
        return trimVideo(src, startMs, endMs, videoResize, exportAudio);
    }

    /**
     * Builds a Movie directly from the ISO boxes so that each track's media timescale can be
     * changed before it is wrapped. Tracks whose sample entry carries a "cenc" or "cbc1" scheme
     * are wrapped as encrypted tracks and left unscaled. Other tracks have their timescale
     * multiplied by videoSpeed when it is positive. Example: 90000 at speed 2.0 becomes 180000, so
     * each duration in ticks lasts half as long and playback is twice as fast; 0.5 gives 45000 and
     * half speed. Passing -1 leaves timescales untouched.
     */
    public static Movie build(DataSource dataSource, float videoSpeed) throws IOException {
        IsoFile isoFile = new IsoFile(dataSource);
        Movie m = new Movie();
        for (TrackBox trackBox : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
            SchemeTypeBox schemeTypeBox = Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            if (schemeTypeBox != null && (schemeTypeBox.getSchemeType().equals("cenc") || schemeTypeBox.getSchemeType().equals("cbc1"))) {
                m.addTrack(new CencMp4TrackImplImpl(dataSource.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            } else {
                // scaling the timescale changes the playback speed
                if (videoSpeed > 0) {
                    long t = trackBox.getMediaBox().getMediaHeaderBox().getTimescale();
                    t = (long) (t * videoSpeed);
                    trackBox.getMediaBox().getMediaHeaderBox().setTimescale(t);
                }
                m.addTrack(new Mp4TrackImpl(dataSource.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            }
        }
        // The movie header matrix is copied so the output keeps the source's display transform.
        m.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());

        return m;
    }

    /**
     * Converts the millisecond range to seconds, optionally snaps it to key frames, crops every
     * track by sample index, and writes the result in two passes.
     */
    private static String trimVideo(File src, long startMs, long endMs, float videoResize, boolean exportAudio) throws IOException {
        Movie movie = build(new FileDataSourceViaHeapImpl(src.getAbsolutePath()), -1.0f);
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());

        double startTime1 = startMs / 1000.0;
        double endTime1 = endMs / 1000.0;

        double startTime = startTime1;
        double endTime = endTime1;

        // closest key frame correction
        if (!exportAudio) {
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    startTime = correctTimeToSyncSample(track, startTime, false);
                    endTime = correctTimeToSyncSample(track, endTime, true);
                }
            }
        }
        // When snapping collapses the range, the requested times are restored. Example: with the
        // last key frame at 4.0, a range of 5.0 to 6.0 snaps to 4.0 to 4.0.
        if (startTime==endTime){
            startTime = startTime1;
            endTime = endTime1;
        }
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = -1;
            long startSample = -1;
            long endSample = -1;

            // startSample ends as the last sample starting at or before startTime, and endSample
            // as the last sample starting at or before endTime. The currentTime > lastTime test
            // means that among samples sharing a start time (zero durations), only the first one
            // is chosen. Example: with 0.5 s samples and a range of 1.0 to 2.0, startSample is 2
            // and endSample is 4.
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];

                if (currentTime > lastTime && currentTime <= startTime) {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime) {
                    // current sample is after the new start time and still before the new endtime
                    endSample = currentSample;
                }
                lastTime = currentTime;
                currentTime += delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            try {
                // CroppedTrack keeps samples from startSample up to but not including endSample,
                // so in the example samples 2 and 3 cover 1.0 to 2.0. A track that fails to crop
                // is logged and left out of the output.
                movie.addTrack(new AppendTrack(new CroppedTrack(track, startSample, endSample)));
            } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.getInstance().logCrashlyticsException(e);
            }
        }

        /**
         * 1.
         * Write the trimmed movie to a temporary file.
         */
        File outputFile = Utils.getTempVideoFile(true);
        if (!outputFile.exists()) {
            outputFile.createNewFile();
        }
        Container out = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(outputFile);
        FileChannel fc = fos.getChannel();

        out.writeContainer(fc);
        fc.close();
        fos.close();

        /**
         * 2.
         * Rebuild the trimmed file with the requested speed and write the final file.
         */
        final File reOutFile = Utils.getTempVideoFile(false);
        if (!reOutFile.exists()) {
            reOutFile.createNewFile();
        }
        // The second pass re-parses the trimmed file with videoResize as the speed factor. Every
        // unencrypted track is scaled by the same factor, so audio and video stay aligned. The
        // intermediate file is then deleted.
        movie = build(new FileDataSourceViaHeapImpl(outputFile.getAbsolutePath()), videoResize);
        out = new DefaultMp4Builder().build(movie);
        fos = new FileOutputStream(reOutFile);
        fc = fos.getChannel();
        out.writeContainer(fc);

        fc.close();
        fos.close();

        outputFile.delete();

        return reOutFile.getAbsolutePath();
    }

    /**
     * Callbacks for range seek bar events. Each seek callback receives the bar, an index, a value
     * and a percent; onMaxLimitReached takes no arguments.
     */
    public interface OnRangeSeekBarListener {
        void onCreate(RangeSeekBar rangeSeekBar, int index, float value, float percent);

        void onSeek(RangeSeekBar rangeSeekBar, int index, float value, float percent);

        void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value, float percent);

        void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value, float percent);

        void onMaxLimitReached();
    }

    public interface OnProgressVideoListener {
        void updateProgress(int time, int max, float scale);
    }

    /**
     * Lifecycle callbacks for a trim operation: started, error with a message, finished with the
     * result Uri, and cancelled.
     */
    public interface ITrimListener {
        void onTrimStarted();

        void onError(String message);

        void onTrimFinished(Uri uri);

        void onCancelled();
    }
}
