/*
 * Runs VideoUtils' export steps on real MP4 and M4A clips made by the host's ffmpeg, then reopens
 * each result with mp4parser's MovieCreator to measure it. make runs one ffmpeg command into the
 * temporary folder; video and audio feed it generated test sources; track picks a track by its
 * handler type ("vide" or "soun"); seconds turns that track's length into seconds. Every test
 * therefore needs /usr/bin/ffmpeg with the libx264 and aac encoders.
 */
package com.peldanex.videos.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.net.Uri;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Export post-processing on real MP4 files: repeating the loop and adding the soundtrack. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A clip made by the machine's ffmpeg: H.264 video at 10 fps or AAC audio. */
    static File make(File out, String... args) throws Exception {
        // "-v error" limits ffmpeg's output to errors, and "-y" lets it overwrite an existing file
        // instead of stopping to ask.
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        // The output path goes last because ffmpeg applies the options before a file name to that
        // file.
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall ffmpeg; that output is
        // the assertion message, so a failed encode shows ffmpeg's own error.
        assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.waitFor());
        return out;
    }

    /**
     * The length is part of the file name, so clips of different lengths can share a folder; 10
     * frames per second with "-g 10" gives a 1 s clip 10 frames and one keyframe per second.
     */
    public static File video(File dir, double seconds) throws Exception {
        return make(new File(dir, "video" + seconds + ".mp4"), "-f", "lavfi", "-i", "testsrc=size=32x32:rate=10:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "10");
    }

    /**
     * A 440 Hz sine at 44.1 kHz, AAC-encoded, saved under a name such as "audio1.3.m4a".
     */
    private File audio(double seconds) throws Exception {
        return make(new File(tmp.getRoot(), "audio" + seconds + ".m4a"), "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
                "-c:a", "aac");
    }

    /**
     * Returns the first track with that handler, or null, so a missing track fails the test inside
     * seconds.
     */
    private static Track track(Movie movie, String handler) {
        for (Track t : movie.getTracks()) {
            if (t.getHandler().equals(handler)) return t;
        }
        return null;
    }

    /**
     * Track duration is counted in timescale units; for example, 30720 units at a timescale of
     * 10240 is 3.0 s.
     */
    private static double seconds(Track t) {
        return (double) t.getDuration() / t.getTrackMetaData().getTimescale();
    }

    @Test
    public void repeatsTheRenderedLoopNTimes() throws Exception {
        File clip = video(tmp.getRoot(), 1);
        // A count of 1 must hand back the input path unchanged.
        assertEquals(clip.getAbsolutePath(), VideoUtils.appendVideo(clip.getAbsolutePath(), 1));

        String repeated = VideoUtils.appendVideo(clip.getAbsolutePath(), 3);

        assertNotEquals(clip.getAbsolutePath(), repeated);
        Track video = track(MovieCreator.build(repeated), "vide");
        // 10 frames per copy times 3 copies gives 30 samples and 3.0 s.
        assertEquals(30, video.getSamples().size());
        assertEquals(3.0, seconds(video), 0.01);
    }

    @Test
    public void repeatingAClipWithSoundRepeatsItsSoundToo() throws Exception {
        // Two generated inputs, a 1 s picture and a 1 s sine, are muxed into a single file with
        // both tracks.
        File clip = make(new File(tmp.getRoot(), "withSound.mp4"), "-f", "lavfi", "-i", "testsrc=size=32x32:rate=10:duration=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");
        Movie repeated = MovieCreator.build(VideoUtils.appendVideo(clip.getAbsolutePath(), 2));
        assertEquals(2.0, seconds(track(repeated, "vide")), 0.01);
        // AAC codes sound in frames of 1024 samples, about 23 ms at 44.1 kHz, so the sound length
        // only comes near whole seconds; the tolerance is 0.1 s.
        assertEquals(2.0, seconds(track(repeated, "soun")), 0.1);
    }

    @Test
    public void aTrimKeepsTheMillisecondsOfItsRange() throws Exception {
        // 8 frames a second, so each frame lasts an exact 0.125 s.
        File clip = make(new File(tmp.getRoot(), "eight.mp4"), "-f", "lavfi", "-i", "testsrc=size=32x32:rate=8:duration=3",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        // Keeping 1000 to 2500 ms should leave 1.5 s, exactly 12 frames of 0.125 s.
        String trimmed = VideoUtils.startTrim(clip, 1000, 2500, 1f, true);
        assertEquals(1.5, seconds(track(MovieCreator.build(trimmed), "vide")), 0.01);
    }

    @Test
    public void shortSoundtrackIsLoopedAndLongOneCutToTheVideo() throws Exception {
        File clip = video(tmp.getRoot(), 3);

        // A 1.3 s soundtrack under a 3 s video has to fill 1.3 + 1.3 + 0.4 s to end with the
        // picture.
        Movie looped = MovieCreator.build(VideoUtils.addAudio(clip, Uri.fromFile(audio(1.3)), false));
        assertEquals(3.0, seconds(track(looped, "vide")), 0.01);
        assertEquals(3.0, seconds(track(looped, "soun")), 0.1);

        // A 5 s soundtrack must be cut to the 3 s of the video.
        Movie cut = MovieCreator.build(VideoUtils.addAudio(clip, Uri.fromFile(audio(5)), false));
        assertEquals(3.0, seconds(track(cut, "soun")), 0.1);

        // No soundtrack, or sound turned off, leaves the video as it is.
        assertEquals(clip.getAbsolutePath(), VideoUtils.addAudio(clip, null, false));
        // With the third argument true, the input path comes back even though a soundtrack is
        // given.
        assertEquals(clip.getAbsolutePath(), VideoUtils.addAudio(clip, Uri.fromFile(audio(1)), true));
    }

    @Test
    public void aSoundtrackGivenAsAPlainPathIsFound() throws Exception {
        // A downloaded catalogue track reaches the export as a Uri without a scheme.
        File clip = video(tmp.getRoot(), 2);
        // Uri.parse on an absolute path gives a Uri with no scheme whose path is the file path.
        Movie mixed = MovieCreator.build(VideoUtils.addAudio(clip, Uri.parse(audio(2).getAbsolutePath()), false));
        assertEquals(2.0, seconds(track(mixed, "soun")), 0.1);
    }
}
