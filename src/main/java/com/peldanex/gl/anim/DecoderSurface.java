/*
 * Gives each input texture of a video filter its own SurfaceTexture and Surface, so producers such
 * as decoders can render frames into them. Frame callbacks are counted per distinct texture, and
 * awaitNewImage blocks until a round of frames is signalled, then latches every texture before
 * drawImage renders through the filter. Callers build the object, hand out getSurface(i), loop
 * awaitNewImage and drawImage, and finally call release. markFinished lets a producer that has
 * stopped wake the waiting thread and drop out of the count.
 */
package com.peldanex.gl.anim;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import com.peldanex.gl.effects.IGlVideoFilter;

import java.util.ArrayList;

class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "DecoderSurface";

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private ArrayList<Surface> surfaceArrayList;
    private ArrayList<SurfaceTexture> surfaceTextureArrayList;
    private IGlVideoFilter filter;
    private Object frameSyncObject = new Object();
    private boolean frameAvailable;
    private static final boolean VERBOSE = false;

    boolean isFinishedIntent = false;

    int count = 0;
    int frameCount;

    ArrayList<SurfaceTexture> arrayList = new ArrayList<>();

    /**
     * setUpSurface must run before setup, because setup reads the filter's texture ids.
     */
    DecoderSurface(IGlVideoFilter filter) {
        this.filter = filter;
        this.filter.setUpSurface();
        setup();
    }

    private void setup() {
        surfaceArrayList = new ArrayList<>();
        surfaceTextureArrayList = new ArrayList<>();
        for (int i = 0; i < filter.count(); i++) {
            SurfaceTexture surfaceTexture = new SurfaceTexture(filter.getTextureId(i));
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            surfaceArrayList.add(surface);
            surfaceTextureArrayList.add(surfaceTexture);
        }
    }

    /**
     * A missing frame surfaces as an exception after about ten seconds, not as a hang. Clearing
     * the flag makes the next call wait for a new signal. updateTexImage has to run on the thread
     * whose GL context owns these textures.
     */
    void awaitNewImage() {
        synchronized (frameSyncObject) {
            while (!frameAvailable) {
                try {

                    frameSyncObject.wait(10 * 1000);
                    if (!frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            frameAvailable = false;
        }

        // Latch the data.
        GlUtils.checkGlError("before updateTexImage");
        for (SurfaceTexture surfaceTexture : surfaceTextureArrayList) {
            surfaceTexture.updateTexImage();

        }
    }

    void drawImage() {
        filter.draw();
    }

    public int getCount() {
        return filter.count();
    }

    public long getSpeed() {
        return filter.getSpeed();
    }

    Surface getSurface(int index) {
        return surfaceArrayList.get(index);


    }

    public boolean isBaseImageMode() {

        return filter.isBaseImageMode();
    }

    /**
     * Decrementing frameCount shrinks the divisor used in onFrameAvailable, so the remaining
     * producers can still complete a round.
     */
    public void markFinished() {
        isFinishedIntent = false;
        synchronized (frameSyncObject) {
            frameAvailable = true;
            frameCount--;
            frameSyncObject.notifyAll();
        }
        Log.d(TAG, "markFinished" + " , " + count + " " + frameCount);
    }

    /**
     * frameCount counts textures seen so far, not filter.count(). With textures A and B, the first
     * A gives 1 % 1 == 0 and signals, and B then gives 2 % 2 == 0. After that, A gives 3 (no
     * signal) and B gives 4 (signal).
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameSyncObject) {
            if (!arrayList.contains(surfaceTexture)) {
                arrayList.add(surfaceTexture);
                frameCount++;
            }
            // Signal once every known texture has delivered a frame
            if (frameCount > 0)
                if (++count % frameCount == 0) {
                    frameAvailable = true;
                    frameSyncObject.notifyAll();
                }
        }
    }


    /**
     * The EGL objects are destroyed only if a display was set. The filter is nulled afterwards, so
     * the object cannot be used again.
     */
    void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        for (Surface surface : surfaceArrayList) {
            surface.release();
        }
        for (SurfaceTexture surfaceTexture : surfaceTextureArrayList) {
            surfaceTexture.release();
        }

        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        filter.release();
        filter = null;
    }
}
