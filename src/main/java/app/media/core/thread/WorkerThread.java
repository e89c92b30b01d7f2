package app.media.core.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread with its own looper; posted work runs on it in order. It starts at
 * once. The callback, if given, receives messages sent to the thread's handler.
 */
public class WorkerThread extends HandlerThread {
    private final Handler handler;

    public WorkerThread(String name, Handler.Callback callback) {
        super(name);
        start();
        handler = new Handler(getLooper(), callback);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /** Lets the work already posted finish, then ends the thread. */
    public static void quit(WorkerThread thread) {
        thread.quitSafely();
    }
}
