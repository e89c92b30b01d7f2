/*
 * Checks GIF export end to end: a short test video is made in a temporary folder, the shared
 * VideoProcessor instance extracts its frames into out.gif, and the test waits for the listener's
 * onFinish before reading the file back with ImageIO to count and measure the frames.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldanex.videos.trim.VideoUtilsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** GIF export: frames of the rendered video are extracted into a GIF through FFmpeg. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsFramesOfTheVideoIntoAGif() throws Exception {
        File video = VideoUtilsTest.video(tmp.getRoot(), 2);
        File gif = new File(tmp.getRoot(), "out.gif");
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; onFinish flips it.
        final boolean[] finished = {false};
        VideoProcessor.getInstance().setListener(new VideoProcessor.ProgressListener() {
            @Override
            public void onProgress(float value) {
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });

        VideoProcessor.getInstance().extractFrames(video.getAbsolutePath(), gif.getAbsolutePath(), 5);
        // Polls for up to 1000 rounds of 20 ms, about 20 s, idling the main looper each round so a
        // finish posted to it is delivered; the loop ends early once the flag is set.
        for (int i = 0; i < 1000 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(finished[0]);
        // Takes the first GIF reader ImageIO offers; getNumImages(true) makes it scan the whole
        // file to count frames.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // 2 s at the fps filter's 5 frames a second
            assertEquals(10, reader.getNumImages(true));
            assertEquals(32, reader.read(0).getWidth());
        }
    }
}
