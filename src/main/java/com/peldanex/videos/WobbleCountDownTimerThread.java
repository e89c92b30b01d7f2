package com.peldanex.videos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * A background thread that runs one animation pass as a countdown: startThread starts the thread
 * and calls onInit on it; startTimer (from any thread) begins a pass of PASS_MS that calls onTick
 * on the thread about 30 times a second and onFinish when the pass ends. A subclass may call
 * repeat from onFinish for another pass. cancel stops the ticks and ends the thread.
 */
public abstract class WobbleCountDownTimerThread {
    private static final long PASS_MS = 4000L;
    private static final long TICK_MS = 1000L / 30;

    private HandlerThread thread;
    private Handler handler;
    private volatile boolean counting;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            if (SystemClock.uptimeMillis() >= endTime) {
                counting = false;
                onFinish();
            } else {
                onTick();
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void startThread() {
        thread = new HandlerThread("WobbleCountDownTimer");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onInit();
            }
        });
    }

    public void startTimer() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(tick);
                counting = true;
                endTime = SystemClock.uptimeMillis() + PASS_MS;
                tick.run();
            }
        });
    }

    /** Starts the next pass. */
    public void repeat() {
        startTimer();
    }

    public void cancel() {
        counting = false;
        if (thread != null) {
            handler.removeCallbacksAndMessages(null);
            thread.quitSafely();
        }
    }

    public int getThreadId() {
        return thread != null ? thread.getThreadId() : -1;
    }

    public abstract void onInit();

    public abstract void onTick();

    public abstract void onFinish();
}
