package com.peldanex.videos.trim;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The audio trim screen's window: centred at the 120 s limit, and a wider drag is cut back to it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AudioTrimTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A silent 8 kHz, 8-bit mono WAV file of the given length. */
    private File wav(int seconds) throws Exception {
        int size = 8000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        File file = tmp.newFile("track.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            byte[] silence = new byte[size];
            Arrays.fill(silence, (byte) 128);
            out.write(silence);
        }
        return file;
    }

    @Test
    public void aWindowDraggedPastTheLimitIsCutBackToTwoMinutes() throws Exception {
        File track = wav(140);
        MediaTrimActivity activity = (MediaTrimActivity) AppProcess.launch(new Intent(AppProcess.start(), MediaTrimActivity.class)
                .putExtra("EXTRA_AUDIO_PATH", track.getAbsolutePath()));
        TextView start = activity.findViewById(R.id.textTimeStart), end = activity.findViewById(R.id.textTimeEnd);
        for (int i = 0; i < 20 && end.getText().length() == 0; i++) AppProcess.settle();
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
}
