package com.peldanex.ui.png;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.GlUtility;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.SDCardManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SequencePlayer extends PNGPlayer {
    private ApngDrawable mApngDrawable;
    private Bitmap lastFetchedBitmap;
    private float currentFrame;
    /**
     * Starts as false, so isPlaying() returns true before start() is called, and also when no
     * drawable was created.
     */
    boolean isPaused = false;
    private int defaultSaveFps = 30;

    SequencePlayer(Context context, String path, Interfaces.FrameLoadedListener listener) {
        super();
        // Initializes the APNG loader with the application instance before any ApngDrawable is
        // built.
        initConfiguration();
        minimumDuration = 4000;
        if (path.startsWith("raw:")) {
            String resourceName = path.split("raw:")[1];
            int rawId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
            File cacheApng = SDCardManager.getInstance().createApngFile("raw", resourceName, false);
            path = copyResources(context, rawId, cacheApng);
        }
        bitmap = GlUtility.getBitmap(path);

        if (path.contains("assets://")) {
            path = path.split("assets://")[1];
        }
        // decodeFile returns null when the path is not a readable image file, and that case is
        // treated as an asset path.
        Bitmap apngBitmap = BitmapFactory.decodeFile(path);
        File cacheApng;
        if (apngBitmap == null) {
            cacheApng = downloadAndSave(context, path, "sticker", "sequence");
            if (cacheApng == null) {
                return;
            }
            mApngDrawable = new ApngDrawable(context, bitmap, Uri.fromFile(cacheApng), listener);
        } else {
            Uri UriPath = Uri.parse(path);
            mApngDrawable = new ApngDrawable(context, bitmap, UriPath, listener);
        }

    }

    /**
     * Copies the asset in 1024-byte chunks and stops when a read returns 0 or less. The nested
     * finally blocks close each stream even if a read or write throws. Returns the cache file's
     * absolute path, or null after any IOException, including a missing asset.
     */
    private String copyAndSave(String assetPath, File cacheFile, Context context) {
        try {
            final InputStream is = context.getAssets().open(assetPath);
            try {
                final OutputStream os = new FileOutputStream(cacheFile);
                try {
                    byte[] data = new byte[1024];
                    int len;
                    while ((len = is.read(data)) > 0) {
                        os.write(data, 0, len);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            return cacheFile.getAbsolutePath();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The asset is copied into the file from the createApngFile call with true. Only after
     * copyAndSave returns a path is that file renamed onto the file from the call with false, and
     * the second file is returned. Returns null when the copy fails.
     */
    private File downloadAndSave(Context context, String path, String type, String media) {
        File cacheApng = SDCardManager.getInstance().createApngFile(type, media, true);
        String absolutePath = copyAndSave(path, cacheApng, context);
        if (!TextUtils.isEmpty(absolutePath)) {
            final File cacheApngFile = cacheApng;
            cacheApng = SDCardManager.getInstance().createApngFile(type, media, false);
            cacheApngFile.renameTo(cacheApng);
            return cacheApng;
        } else {
            return null;
        }
    }

    private void initConfiguration() {
        ApngImageLoader.getInstance().init(WobbleApplication.getInstance());
    }

    /**
     * The copy is skipped only when a file named after the resource entry exists at that relative
     * path. The cache file's path is returned in either case, even if the copy threw.
     */
    public String copyResources(Context hostRef, int resId, File cacheApng) {
        InputStream iStream = hostRef.getResources().openRawResource(resId);
        String name = hostRef.getResources().getResourceEntryName(resId);
        File f = new File(name);

        if (!f.exists()) {
            OutputStream oStream = null;
            try {
                oStream = new FileOutputStream(cacheApng);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = iStream.read(buffer, 0, 1024)) != -1) {
                    oStream.write(buffer, 0, read);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(oStream);
            }
        }
        closeQuietly(iStream);
        return cacheApng.getAbsolutePath();
    }

    /**
     * Does nothing for null, and only logs a failure to close instead of throwing it.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInitialized() {
        return mApngDrawable != null;
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public boolean isPlaying() {
        return !isPaused;
    }

    @Override
    public void pause() {
        if (mApngDrawable != null) {
            mApngDrawable.stop();
            isPaused = true;
        }

    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {

    }

    /**
     * Forwards only to the drawable and leaves the inherited fps field unchanged, so getFps()
     * keeps returning 30 for this player.
     */
    @Override
    public void setFPS(int fps) {
        if (mApngDrawable != null) {
            mApngDrawable.setFps(fps);
        }
    }

    @Override
    public void setIdentifier(UUID id) {
        if (mApngDrawable != null) {
            mApngDrawable.setIdentifier(id);
        }
    }

    @Override
    public Bitmap getFrameAtIndex(int index) {
        if (mApngDrawable != null) {
            // The first call prepares the drawable and fetches frame 0. The fetch below then
            // replaces that frame with the one for the current position.
            if (!mApngDrawable.isPrepared()) {
                mApngDrawable.prepare();
                lastFetchedBitmap = mApngDrawable.fetchApngBitmap(0);
            }
            int endFrame = mApngDrawable.getFctlArrayList().size();
            int index2Send = (int) currentFrame;
            // endFrame is the frame count, and wrapping removes whole loops. With 12 frames and
            // currentFrame 25, the multiplier 2.08 becomes 2, so frame 1 is sent. A drawable at 15
            // fps adds 0.5 per call, so each frame is shown for two output frames.
            float multiplier = currentFrame / endFrame;


            if (endFrame <= currentFrame) {
                index2Send = (int) (currentFrame - (int) multiplier * endFrame);
            }
            Log.d("Test", "getFrameAtIndex: " + index2Send + " " + currentFrame);
            lastFetchedBitmap = mApngDrawable.fetchApngBitmap(index2Send);

            currentFrame += ((float) mApngDrawable.getFps() / defaultSaveFps);

        }
        // Returns null when no drawable was created.
        return lastFetchedBitmap;
    }

    @Override
    public void start() {

        if (mApngDrawable != null) {
            mApngDrawable.start();
            isPaused = false;
        }
    }

    @Override
    public void stop() {
        if (mApngDrawable != null) {
            mApngDrawable.stop();
            isPaused = true;
        }
    }


}
