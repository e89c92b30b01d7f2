package com.peldanex.videos.trim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.ui.activities.MediaTrimActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The audio trim screen: Done writes the chosen range; the window sits centred at the 120 s limit, and a wider drag is cut back to it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AudioTrimTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A silent 8 kHz, 16-bit mono WAV file of the given length. */
    private File wav(int seconds) throws Exception {
        int size = 16000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        File file = tmp.newFile("track.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        }
        return file;
    }

    private MediaTrimActivity open(File track) {
        MediaTrimActivity activity = (MediaTrimActivity) AppProcess.launch(new Intent(AppProcess.start(), MediaTrimActivity.class)
                .putExtra("EXTRA_AUDIO_PATH", track.getAbsolutePath()));
        TextView end = activity.findViewById(R.id.textTimeEnd);
        for (int i = 0; i < 20 && end.getText().length() == 0; i++) AppProcess.settle();
        return activity;
    }

    /** Drags a thumb of the range bar between two fractions of its width. */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    @Test
    public void doneWritesTheChosenRangeAndHandsItBack() throws Exception {
        File track = wav(6);
        // The host's extractor gives the file's PCM samples.
        MediaFormat pcm = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getAbsolutePath()), pcm, new byte[16000 * 6]);
        MediaTrimActivity activity = open(track);
        View bar = activity.findViewById(R.id.rangeSeekBar);
        drag(bar, 0, 0.25f);
        drag(bar, 1, 0.75f);
        assertEquals("00:01sec", ((TextView) activity.findViewById(R.id.textTimeStart)).getText().toString());
        assertEquals("00:04sec", ((TextView) activity.findViewById(R.id.textTimeEnd)).getText().toString());

        activity.findViewById(R.id.btnTick).performClick();
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) AppProcess.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Seconds 1 to 4 of the track: 3 s of 16-bit samples at 8 kHz.
        assertEquals(48000, new File(shadowOf(activity).getResultIntent().getData().getPath()).length());
    }

    @Test
    public void aWindowDraggedPastTheLimitIsCutBackToTwoMinutes() throws Exception {
        MediaTrimActivity activity = open(wav(140));
        TextView start = activity.findViewById(R.id.textTimeStart), end = activity.findViewById(R.id.textTimeEnd);
        // 140 s of audio: the 120 s window sits in the middle.
        assertEquals("00:10sec", start.getText().toString());
        assertEquals("02:10sec", end.getText().toString());

        // The end thumb dragged to the far right makes 130 s; on release it comes back to start + 120 s.
        View bar = activity.findViewById(R.id.rangeSeekBar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.93f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        assertEquals("02:20sec", end.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        assertEquals("00:10sec", start.getText().toString());
        assertEquals("02:10sec", end.getText().toString());
    }

    @Test
    public void theEndThumbDraggedOntoTheStartCanBeDraggedBack() throws Exception {
        MediaTrimActivity activity = open(wav(6));
        View bar = activity.findViewById(R.id.rangeSeekBar);
        drag(bar, 1, 0);
        assertEquals("00:00sec", ((TextView) activity.findViewById(R.id.textTimeEnd)).getText().toString());
        // Both thumbs sit at zero; a drag to the right takes the end thumb.
        drag(bar, 0, 0.5f);
        assertEquals("00:00sec", ((TextView) activity.findViewById(R.id.textTimeStart)).getText().toString());
        assertEquals("00:03sec", ((TextView) activity.findViewById(R.id.textTimeEnd)).getText().toString());
    }

    @Test
    public void thePlayedPartStartsAtTheStartThumb() throws Exception {
        MediaTrimActivity activity = open(wav(6));
        RangeSeekBar bar = activity.findViewById(R.id.rangeSeekBar);
        ProgressBarView progress = activity.findViewById(R.id.videoProgressIndicator);
        // Played to 2% of the track: the played part reaches the bar's 2% point.
        progress.updateProgress(120, 6000, 2);
        Bitmap line = Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888);
        progress.draw(new Canvas(line));
        assertEquals(0xFFFF7043, line.getPixel((int) bar.valueToPixels(2) - 1, 0));
    }
}
