/*
 * SeekBar that reports progress to an Interfaces.OnProgressUpdateListener, tagged with the NORMAL
 * slider type and a caller-set position. isProgressRunTime picks the mode: when true, every
 * progress change is forwarded as it happens; when false, only the final value is sent when the
 * user lifts the touch.
 */
package com.peldanex.util.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.peldanex.interfaces.Interfaces;
import com.peldanex.util.feed.Enums;

public class BaseSeekBar extends AppCompatSeekBar {

    protected Interfaces.OnProgressUpdateListener listener;
    private boolean isProgressRunTime = true;
    private int position = 0;

    public BaseSeekBar(Context context) {
        super(context);
    }

    public void setOnProgressUpdateListener(@NonNull final Interfaces.OnProgressUpdateListener listener) {
        this.listener = listener;
        // Replaces any change listener set earlier; the flag is read on each callback, so
        // setProgressRunTime can switch modes after this call.
        this.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null && isProgressRunTime)
                    listener.onProgressUpdate(Enums.SliderType.NORMAL, position, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null && !isProgressRunTime)
                    listener.onProgressUpdate(Enums.SliderType.NORMAL, position, seekBar.getProgress());
            }
        });
    }

    /**
     * Passed unchanged as the second callback argument; it does not change the bar's progress.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgressRunTime(boolean mProgressRunTime) {
        this.isProgressRunTime = mProgressRunTime;
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
