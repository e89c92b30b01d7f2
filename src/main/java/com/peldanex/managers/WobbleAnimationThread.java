/*
 * Drives a mesh-warp wobble animation of a masked bitmap, both as a live preview and as an
 * animated GIF export. A countdown timer calls onInit, then onTick on each tick and onFinish at
 * the end of each period. While animating, each tick asks the native motion filter for the
 * triangle mesh at two frame cursors half a cycle apart. Each triangle becomes an affine matrix,
 * and the matrices go to the GL motion filter with per-frame mask bitmaps and crossfade alphas. A
 * handler thread advances the group filter's 0-to-1 progress only after each reported render, and
 * GIF export repeats the per-frame path on a worker thread.
 */
package com.peldanex.managers;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;


import com.peldanex.gl.GLGlitchFilter;
import com.peldanex.gl.GlUtility;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.util.constants.Constants;
import com.peldanex.videos.AnimatedGIFWriter;
import com.peldanex.videos.WobbleCountDownTimerThread;
import com.dorroro.adjustment.Adjustment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class WobbleAnimationThread extends WobbleCountDownTimerThread implements WobbleRenderer.RenderingListener, SurfaceTexture.OnFrameAvailableListener {

    private int duration = 10000;
    private Mat mMask;
    private Bitmap mOriginalBitmap, mOutputBitmap;
    private Bitmap mOriginalMaskBitmap;
    /**
     * Two cursors into the motion filter's frameLength-frame cycle; processFrame moves them and
     * getAlpha turns each into a blend weight.
     */
    private int frameActual1 = 0;
    private int frameActual2 = 0;
    private boolean mAnimating;
    private Point[] originalPoints;
    private Point[] distortedPoints;
    private int frameLength = 0;
    private com.peldanex.gl.effects.MotionFilter motionFilter;
    private long start;
    private WobbleGLView mWobbleGLView;
    private VideoGroupFilter videoLayerGroupFilter;
    /**
     * Picks the cursor motion in initFrameValues and processFrame: 0 loops forward, 1 ping-pongs,
     * 2 loops backward, and any other value leaves the cursors where they are.
     */
    private int mWobbleType = 0;
    private com.peldanex.jni.OpenCVMotionFilter mMotionFilter;
    private int mHeight;
    private int mWidth;

    private Handler handler;
    private boolean isIncreasing = true;
    private long startTime;
    private int cycle;
    private Thread saveThread;
    private Interfaces.iFileSavedListener iFileSavedListener;
    private long mDuration = 4000L;
    /**
     * Number of progress steps per cycle; startAnimation chooses it from the filter speed and
     * updateValues divides by it.
     */
    private float divisor = 30;
    /**
     * Set by onRendering and cleared by the progress loop, so progress advances at most once per
     * reported render.
     */
    private boolean render = true;
    private int repeatCount = 0;
    private int length;
    private float frameCount;
    private float progress;
    private MatOfPoint2f matOfPoint2f;
    /**
     * Per-frame cache of packed affine matrices keyed by frame index; filled by getFrameMoments
     * from the timer and save threads, and emptied by initAnimation and release.
     */
    private ConcurrentHashMap<Integer, float[]> map = new ConcurrentHashMap<>();
    private Bitmap maskBitmap;

    /**
     * Clears the local flag first so isAnimating() turns false: onTick stops drawing, onFinish
     * stops repeating, and when not recording the progress loop exits on its next pass.
     */
    @Override
    public void cancel() {
        mAnimating = false;
        super.cancel();
    }


    /**
     * Acts once per wobble instance and does nothing when there is none; marking it released makes
     * getFrameMoments and createMaskBitmap return null from then on. The instance bitmap is
     * recycled only when it differs from the bitmap passed to startAnimation, so that one is left
     * intact.
     */
    public void release() {
        if (wobbleInstance != null && !wobbleInstance.isReleased()) {
            wobbleInstance.setReleased(true);
            if (wobbleInstance.getBitmap() != mOriginalBitmap && !wobbleInstance.getBitmap().isRecycled()) {
                wobbleInstance.getBitmap().recycle();
            }
            if (map != null) {
                map.clear();
            }
            distortedPoints = null;
            originalPoints = null;
        }
    }

    /**
     * Only stores the inputs and starts the timer thread; the setup itself is done by onInit.
     * isIncreasing is reset so a ping-pong wobble starts by moving forward.
     */
    public void startAnimation(final Bitmap originalBitmap, Bitmap originalMask, WobbleGLView wobbleGLView, com.peldanex.jni.OpenCVMotionFilter openCVMotionFilter, int frameCount, VideoGroupFilter group) {
        mWobbleGLView = wobbleGLView;

        mOriginalBitmap = originalBitmap;
        mOriginalMaskBitmap = originalMask;
        mMotionFilter = openCVMotionFilter;
        mWobbleType = mMotionFilter.getWobbleType();
        frameLength = frameCount;
        isIncreasing = true;
        videoLayerGroupFilter = group;
        motionFilter = videoLayerGroupFilter.getMotionFilter();
        startThread();
    }

    private int mGIFQuality = 4;
    private boolean mRecording;

    /**
     * Waits for any earlier save to end, then copies the group filter and makes a new GIF-mode
     * MotionFilter so the export does not share filter state with the preview. Setup runs inline
     * instead of through onInit, and mRecording keeps startAnimation from registering this object
     * as the view's render listener.
     */
    public void startSaveGif(Bitmap originalBitmap, Mat mask, WobbleGLView wobbleGLView,
                             com.peldanex.jni.OpenCVMotionFilter openCVMotionFilter, int quality, long duration, Interfaces.iFileSavedListener fileSavedListener, int frameCount, VideoGroupFilter group) {
        if (saveThread != null && saveThread.isAlive()) {
            saveThread.interrupt();
            try {
                saveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mOriginalBitmap = originalBitmap;
        mWobbleGLView = wobbleGLView;
        iFileSavedListener = fileSavedListener;
        frameLength = frameCount;
        mRecording = true;

        videoLayerGroupFilter = new VideoGroupFilter(group.getAnimationMode());
        videoLayerGroupFilter.setSpeed(group.getSpeed());
        videoLayerGroupFilter.setGlitchMode(group.getGlitchMode(), group.getGlitchSpeed(), false);
        videoLayerGroupFilter.setBitmapWidth(mOriginalBitmap.getWidth());
        videoLayerGroupFilter.setBitmapHeight(mOriginalBitmap.getHeight());
        videoLayerGroupFilter.setTilt(group.getTilt());
        motionFilter = new MotionFilter();
        videoLayerGroupFilter.setMotionFilter(motionFilter);
        videoLayerGroupFilter.setAdjustment(group.getAdjustment());


        motionFilter.enableGifMode(true);
        mGIFQuality = quality;
        // A fresh frame-state map for this export; processDistortion marks frames in it and
        // computePresentationTimeNsec reads them.
        hashMap = new ConcurrentHashMap<Integer, Integer>();
        hashMap.clear();
        isIncreasing = true;
        initAnimation(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mask, openCVMotionFilter, true);
        saveGif(duration);
    }

    private void initAnimation(int width, int height, Mat mask, com.peldanex.jni.OpenCVMotionFilter openCVMotionFilter) {
        initAnimation(width, height, mask, openCVMotionFilter, false);
    }

    /**
     * Does nothing without a native filter or once the wobble instance is released. Otherwise it
     * fixes the rest mesh from frame 0, turns the mask into a four-channel bitmap for the GL
     * filter, sizes the matrix buffer, places the cursors and starts the progress loop.
     */
    private void initAnimation(int width, int height, Mat mask, com.peldanex.jni.OpenCVMotionFilter openCVMotionFilter, boolean forGifSave) {
        mHeight = height;
        mWidth = width;
        mMask = mask;

        mMotionFilter = openCVMotionFilter;
        // Cached matrices belong to the previous mesh, so the cache is emptied before any frame is
        // computed.
        map.clear();
        if (mMotionFilter != null && (wobbleInstance == null || !wobbleInstance.isReleased())) {
            mWobbleType = mMotionFilter.getWobbleType();
            mMotionFilter.setFrameLength(frameLength);
            mMotionFilter.applyDelaunayForFrame(0);
            matOfPoint2f = new MatOfPoint2f();
            mMotionFilter.getOriginalTriangles(matOfPoint2f);
            // Vertices come in triples, one per triangle, in the same order as the distorted
            // vertices read for each frame.
            originalPoints = matOfPoint2f.toArray();
            matOfPoint2f.release();
            motionFilter.setHeightWidth(mWidth, mHeight);

            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            maskBitmap = BitmapUtils.create(width, height, Bitmap.Config.ARGB_8888);
            Mat mat = new Mat();
            // Using the mask as its own mask sets every nonzero pixel to 255, so partly set pixels
            // become fully on.
            mMask.setTo(new Scalar(255), mMask);
            mat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(mMask, mat, Imgproc.COLOR_GRAY2BGRA);
            Utils.matToBitmap(mat, maskBitmap);
            mat.release();
            motionFilter.setFifthBitmap(maskBitmap);

            // Two matrix rows per triangle: 300 vertices give 100 triangles and a request for 200
            // rows, and getCount's answer sizes the float buffer as four floats per row.
            length = motionFilter.getCount(originalPoints.length / 3 * 2);
            initFrameValues();
            startAnimation();
        }
    }

    /**
     * With frameLength 60, types 0 and 1 start at 0 and 30 and type 2 at 60 and 30; the half-cycle
     * gap lets the two alphas crossfade.
     */
    private void initFrameValues() {
        switch (mWobbleType) {
            case 2:
                frameActual2 = (frameActual1 = frameLength) / 2;
                break;
            case 1:
            case 0:
                frameActual1 = 0;
                frameActual2 = frameLength / 2;
                break;
        }
    }

    private float increment = 1;
    long time1;
    private int mFrame = 0;
    /**
     * Triangle ramp over the cycle, rising from 0 at frame 0 to 1 at the midpoint and back to 0 at
     * frameLength. With frameLength 60, cursors 10 and 40 give 10/30 = 0.33 and (60 - 40)/30 =
     * 0.67, which add up to one.
     */
    public float getAlpha(int frame) {
        int length = (frameLength / 2);
        float actual = frame;
        if (frame >= length) {
            actual = frameLength - frame;
        }
        return actual / (float) length;
    }

    private boolean isAnimating = false;
    private float diff;

    /**
     * Renders one export frame: it sets both cursor frames on the motion filter, rebuilds the
     * group filter with the current progress, and draws it offscreen onto the original bitmap. It
     * then advances the cursors by the GIF step and calls onRendering so the progress loop may
     * step. The caller recycles the returned bitmap.
     */
    private Bitmap getDistortedBitmap() {
        Transform frameMoments1 = getFrameMoments(frameActual1);
        Transform frameMoments2 = getFrameMoments(frameActual2);

        float alpha1 = getAlpha(frameActual1);
        float alpha2 = getAlpha(frameActual2);
        motionFilter.setWrapMat(frameMoments1.transformValues, frameMoments2.transformValues, alpha1, alpha2);
        motionFilter.setBitmap(frameMoments1.bitmap);
        motionFilter.setLastBitmap(frameMoments2.bitmap);
        int speed = videoLayerGroupFilter.getSpeed();
        float tilt = videoLayerGroupFilter.getTilt();
        Adjustment adjustment = videoLayerGroupFilter.getAdjustment();
        int glitchMode = videoLayerGroupFilter.getGlitchMode();
        GLGlitchFilter glitchFilter = videoLayerGroupFilter.getGlitchFilter();
        float glitchSpeed = videoLayerGroupFilter.getGlitchSpeed();

        // Each frame gets a new group filter carrying the latest progress; animation mode, speed,
        // glitch, tilt and adjustment are copied from the one it replaces.
        videoLayerGroupFilter = new VideoGroupFilter(videoLayerGroupFilter.getAnimationMode());
        videoLayerGroupFilter.setSpeed(speed);
        videoLayerGroupFilter.setGlitchFilter(glitchFilter);
        videoLayerGroupFilter.setGlitchMode(glitchMode, glitchSpeed, false);

        videoLayerGroupFilter.setIsPlaying(true);
        videoLayerGroupFilter.setProgress(progress);
        videoLayerGroupFilter.setBitmapWidth(mOriginalBitmap.getWidth());
        videoLayerGroupFilter.setBitmapHeight(mOriginalBitmap.getHeight());
        videoLayerGroupFilter.setTilt(tilt);
        videoLayerGroupFilter.setAdjustment(adjustment);
        motionFilter.setIsAnimating(true);
        videoLayerGroupFilter.setMotionFilter(motionFilter);


        GlUtility glUtility = GlUtility.getInstance();

        Bitmap bitmapAfterFilter = glUtility.getBitmapWithFilterApplied(videoLayerGroupFilter, mOriginalBitmap);

        // The old pair's mask bitmaps are recycled only after the motion filter has been handed
        // the new pair.
        if (mTransform1 != null) {
            BitmapUtils.recycle(mTransform1.bitmap);
            BitmapUtils.recycle(mTransform2.bitmap);
        }
        mTransform1 = frameMoments1;
        mTransform2 = frameMoments2;
        processFrame(mGIFQuality);
        onRendering(0);
        return bitmapAfterFilter;
    }

    public void incrementFrameCount() {
        mFrame++;
    }

    /**
     * Pairs one frame's mask bitmap with its packed matrices; the bitmap is recycled once the next
     * pair takes its place.
     */
    public static class Transform {
        Bitmap bitmap;
        float[] transformValues;

        Transform(Bitmap bitmap, float[] transformValues) {
            this.bitmap = bitmap;
            this.transformValues = transformValues;
        }
    }

    private Transform mTransform1;
    private Transform mTransform2;

    private WobblePointsManager.WobbleInstance wobbleInstance;

    /**
     * Returns null when the instance is released or the mask conversion fails. The mask bitmap is
     * rebuilt on every call, while the matrices are computed once per frame index and then read
     * from map.
     */
    private Transform getFrameMoments(int frameCount) {
        if (wobbleInstance != null && wobbleInstance.isReleased()) return null;
        mMotionFilter.applyDelaunayForFrame(frameCount);
        Bitmap frameBitmap = createMaskBitmap(frameCount);
        if (frameBitmap == null) {
            return null;
        }

        matOfPoint2f.setTo(new Scalar(0));
        mMotionFilter.getDynamicTriangles(matOfPoint2f);
        // These must line up with originalPoints triple by triple, since each pair of triples
        // defines one triangle's transform.
        distortedPoints = matOfPoint2f.toArray();
        matOfPoint2f.release();
        float[] transform = map.get(frameCount);
        if (transform == null) {
            transform = new float[length * 4];
            for (int i = 0; i < distortedPoints.length - 2; i += 3) {
                Point point1 = originalPoints[i];
                Point point2 = originalPoints[i + 1];
                Point point3 = originalPoints[i + 2];
                MatOfPoint2f matOfPoint2f = new MatOfPoint2f(new Point[]{point1, point2, point3});
                Point distortedPoint1 = distortedPoints[i];
                Point distortedPoint2 = distortedPoints[i + 1];
                Point distortedPoint3 = distortedPoints[i + 2];
                MatOfPoint2f distortedMatOfPoint2f = new MatOfPoint2f(new Point[]{distortedPoint1, distortedPoint2, distortedPoint3});

                // Maps each point of the distorted triangle onto the matching point of the rest
                // triangle.
                Mat warpMat = Imgproc.getAffineTransform(distortedMatOfPoint2f, matOfPoint2f);
                // Each row of the 2x3 affine matrix is packed into four floats, the last one set to 255
                for (int j = 0; j < warpMat.rows(); j++) {
                    // Triangle t = i / 3 owns rows 2t and 2t + 1; for i = 3 and j = 1 the row
                    // starts at float (2 + 1) * 4 = 12.
                    int index = (i * 2 / 3 + j) * 4;
                    for (int k = 0; k < warpMat.cols(); k++) {
                        double values[] = warpMat.get(j, k);
                        if (values != null) {
                            if (values.length > 0)
                                transform[index + k] = (float) (values[0]);
                        }
                    }
                    index += 3;
                    transform[index] = 255;

                }
                matOfPoint2f.release();
                distortedMatOfPoint2f.release();
                warpMat.release();
            }
            // The cache persists across cycles, so a looping animation runs getAffineTransform
            // only the first time each frame index comes up.
            map.put(frameCount, transform);
        }
        return new Transform(frameBitmap, transform);
    }

    private ConcurrentHashMap<Integer, Integer> hashMap;
    /**
     * Gives a timestamp only for a frame that processDistortion marked 1, then marks it 2 so
     * repeated calls for the same mFrame return -1. Time assumes 30 frames per second: mFrame 45
     * gives 45 * 1000 / 30 = 1500 ms, returned as 1,500,000,000 ns.
     */
    public long computePresentationTimeNsec() {
        long result = -1;
        if (hashMap.containsKey(mFrame) && hashMap.get(mFrame) == 1) {
            hashMap.put(mFrame, 2);
            result = ((long) (mFrame * 1000 / 30f)) * 1000000L;
        }
        return result;
    }

    /**
     * With metadata, the wobble instance supplies the working bitmap, mask and native filter, and
     * the view updates and initAnimation are posted to the main thread, with the timer started
     * only after them. Without metadata the original bitmap is used and initAnimation runs
     * directly on the calling thread.
     */
    @Override
    public void onInit() {
        if (mMotionFilter.getMetadata() != null) {
            // Returns without any setup if either input bitmap has been recycled.
            if (mOriginalBitmap.isRecycled() || mOriginalMaskBitmap.isRecycled())
                return;
            wobbleInstance = WobblePointsManager.getInstance()
                    .getWobbleInstanceFor(mOriginalBitmap,
                            mOriginalMaskBitmap, mMotionFilter.getMetadata(), Constants.LOWER_PERMISSIBLE_RESOLUTION, 1f);
            mOutputBitmap = wobbleInstance.getBitmap();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The aspect ratio follows the instance bitmap, which may differ in size from
                    // the original.
                    mWobbleGLView.setRatio((mOutputBitmap.getWidth()) / (float) mOutputBitmap.getHeight());
                    mWobbleGLView.resetImage(mOutputBitmap);
                    mWobbleGLView.requestRender();

                    initAnimation(mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), wobbleInstance.getMaskMat(), wobbleInstance.getOpenCVMotionFilter());

                    mAnimating = true;
                    AnimationController.getInstance().setAnimating(true);
                    startTimer();
                    log("***** Animation Init Finished " + getThreadId() + " *****");
                }
            });
        } else {
            mOutputBitmap = mOriginalBitmap;
            initAnimation(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), mMask, mMotionFilter);
        }
    }


    /**
     * Timer-tick step: both cursors' transforms go to the motion filter, and while animating or
     * recording a render is requested and the current mFrame is marked 1 for
     * computePresentationTimeNsec. If either transform is null the filter keeps its last pair, but
     * the cursors still move on by one.
     */
    private void processDistortion() {
        Transform frameMoments1 = getFrameMoments(frameActual1);
        Transform frameMoments2 = getFrameMoments(frameActual2);

        if (frameMoments1 != null && frameMoments2 != null) {
            float alpha1 = getAlpha(frameActual1);
            float alpha2 = getAlpha(frameActual2);
            motionFilter.setWrapMat(frameMoments1.transformValues, frameMoments2.transformValues, alpha1, alpha2);
            motionFilter.setBitmap(frameMoments1.bitmap);
            motionFilter.setLastBitmap(frameMoments2.bitmap);

            if (isAnimating() || AnimationController.getInstance().isRecording()) {

                if (mWobbleGLView != null) {
                    if (hashMap != null) hashMap.put(mFrame, 1);
                    mWobbleGLView.requestRender();
                }
            }

            if (mTransform1 != null) {
                BitmapUtils.recycle(mTransform1.bitmap);
                BitmapUtils.recycle(mTransform2.bitmap);
            }
            mTransform1 = frameMoments1;
            mTransform2 = frameMoments2;
        }
        processFrame(1);
    }

    // Advances both frame cursors by delta according to the wobble type
    private void processFrame(int delta) {
        // Type 1 with frameLength 60 moves (0, 30) up to (30, 60), then back down to (0, 30). Type
        // 2 counts down and resets a cursor to frameLength once it reaches 0 or below; type 0
        // counts up and wraps a cursor to 1 once it passes frameLength.
        switch (mWobbleType) {
            case 1: {
                if (isIncreasing) {
                    frameActual1 += delta;
                    frameActual2 += delta;
                    if (frameActual1 >= (frameLength / 2)) {
                        isIncreasing = false;
                        frameActual1 = (frameLength / 2);
                        frameActual2 = frameLength;
                    }
                } else {
                    frameActual1 -= delta;
                    frameActual2 -= delta;
                    if (frameActual1 <= 0) {
                        isIncreasing = true;
                        frameActual1 = 0;
                        frameActual2 = (frameLength / 2);
                    }
                }
                break;
            }
            case 2: {
                frameActual1 -= delta;
                frameActual2 -= delta;
                if (frameActual1 <= 0) {
                    frameActual1 = frameLength;
                }
                if (frameActual2 <= 0) {
                    frameActual2 = frameLength;
                }
                break;
            }
            case 0: {
                frameActual1 += delta;
                frameActual2 += delta;
                if (frameActual1 > frameLength) {
                    frameActual1 = 1;
                }
                if (frameActual2 > frameLength) {
                    frameActual2 = 1;
                }
                break;
            }
        }
    }

    /**
     * Converts the native filter's processed mask for one frame into a new bitmap of the working
     * size, expanding one-channel masks to four channels first. Any exception during conversion
     * yields null, which getFrameMoments passes on.
     */
    private Bitmap createMaskBitmap(int frameCount) {
        if (wobbleInstance != null && wobbleInstance.isReleased()) return null;
        Mat maskMat = new Mat();
        mMotionFilter.getProcessedMaskMat(maskMat, frameCount);


        Bitmap b = BitmapUtils.create(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        try {
            if (maskMat.channels() == 1) {
                Mat matFour = new Mat();
                matFour.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
                Imgproc.cvtColor(maskMat, matFour, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(matFour, b);
                matFour.release();
            } else
                Utils.matToBitmap(maskMat, b);
        } catch (Exception e) {
            b = null;
            e.printStackTrace();
        }
        maskMat.release();
        return b;
    }

    /**
     * With divisor 30 and increment 1, frameCount 31 gives progress 1.03. The next call counts a
     * cycle, resets frameCount to 1 and adds the increment, so progress drops to 2/30.
     */
    private void updateValues() {
        if (progress > 1) {
            cycle++;
            log("Updating " + ((System.currentTimeMillis() - start) / 1000f) + ", cycle " + cycle);
            start = System.currentTimeMillis();
            frameCount = 1;
        }
        frameCount += increment;
        progress = (frameCount) / divisor;
        startTime = System.currentTimeMillis();
        diff = 0;
    }

    /**
     * The isAnimating field guard lets only one loop run until it stops. Speed maps to steps per
     * cycle: 1 to 180, 2 and 3 to 90, 4 and 5 to 60, 6 to 45, 7 to 36 and 8 to 30, while other
     * speeds keep the previous divisor. Posts are at least 30 ms apart, so speed 1 takes at least
     * 180 * 30 = 5.4 s per cycle.
     */
    private void startAnimation() {
        if (isAnimating) return;
        isAnimating = true;
        getFilter().setAnimationValues();
        HandlerThread handlerThread = new HandlerThread("animation");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // During export getDistortedBitmap calls onRendering itself, so the view's callbacks are
        // detached.
        if (!mRecording)
            mWobbleGLView.setRenderingListener(this);
        else
            mWobbleGLView.setRenderingListener(null);
        startTime = System.currentTimeMillis();
        float speed = getFilter().getSpeed();
        if (speed == 1) {
            divisor = 180;
        } else if (speed == 2 || speed == 3) {
            divisor = 90;
        } else if (speed == 4 || speed == 5) {
            divisor = 60;
        } else if (speed == 6) {
            divisor = 45;
        }
        if (speed == 7) {
            divisor = 36;
        } else if (speed == 8) {
            divisor = 30;
        }
        start = System.currentTimeMillis();
        repeatAnimation();
    }

    /**
     * Reposts itself every 30 ms on the animation thread. It stops when the isAnimating field is
     * cleared or when neither recording nor isAnimating() holds. Stopping rewinds progress, resets
     * the group filter, redraws, and quits this thread's looper, so a later startAnimation makes a
     * new thread.
     */
    private void repeatAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAnimating || !(mRecording || isAnimating())) {
                    mWobbleGLView.setRenderingListener(null);
                    diff = 0;
                    isAnimating = false;
                    progress = 0;
                    frameCount = 0;
                    videoLayerGroupFilter.resetAnimation();
                    mWobbleGLView.requestRender();
                    Looper.myLooper().quitSafely();
                    return;
                }

                // Progress moves only after a render was reported, which keeps it from running
                // ahead of the drawn frames.
                if (render) {
                    updateValues();
                    videoLayerGroupFilter.setProgress(progress);
                    render = false;
                }
                repeatAnimation();
            }
        }, 30);
    }

    private void log(String message) {
    }

    /**
     * Render callback, also called directly by getDistortedBitmap; it records seconds since the
     * last progress step and allows the next one.
     */
    @Override
    public void onRendering(long timeInNanos) {
        if (isAnimating) {
            long time = System.currentTimeMillis();
            diff = time - startTime;
            diff = diff / 1000;
            render = true;
        }
    }

    @Override
    public void onTick() {
        if (isAnimating()) {
            // Exceptions are printed so a failing frame does not propagate out of the tick.
            try {
                processDistortion();
                motionFilter.setIsAnimating(isAnimating());
                time1 = System.currentTimeMillis();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While the animation is still on, the countdown is restarted through the base class and the
     * repeat is counted.
     */
    @Override
    public void onFinish() {
        if (isAnimating()) {
            repeatCount++;
            log("***** Repeating Animation " + repeatCount + ", " + getThreadId() + " *****");
            super.repeat();
        }
    }

    /**
     * Unlike the isAnimating field, which tracks the progress loop, this needs both the global
     * controller flag and the local flag set in onInit and cleared by cancel.
     */
    private boolean isAnimating() {
        return AnimationController.getInstance().isAnimating() && mAnimating;
    }

    private boolean isRecording() {
        return AnimationController.getInstance().isRecording();
    }

    /**
     * A running save is interrupted without waiting; it stops at its next frame check and reports
     * a null path.
     */
    private void saveGif(long duration) {
        if (saveThread != null && saveThread.isAlive()) {
            try {
                saveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDuration = duration;
        saveThread = new Thread(new com.peldanex.managers.WobbleAnimationThread.WobbleRunnable(true));
        saveThread.start();
    }

    public VideoGroupFilter getFilter() {
        return videoLayerGroupFilter;
    }

    /**
     * Turns on video blending in the view when a new surface frame arrives, but only if the group
     * filter has an overlay.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (videoLayerGroupFilter.isOverlayAdded())
            mWobbleGLView.enableVideoBlend(true);
    }

    /**
     * Export job; both constructors reset the shared mFrame, so the export loop and
     * computePresentationTimeNsec start from frame 0.
     */
    private class WobbleRunnable implements Runnable {
        private int frame = -1;

        /**
         * Treats the index as a 30 fps frame: with mDuration 4000, frame 120 falls at exactly 4000
         * ms and still runs, while frame 121 ends the export.
         */
        public boolean isFinished(int currentTimeStamp) {
            return (((currentTimeStamp * 1000) / 30f) > mDuration);
        }

        private boolean mGenerateGif;

        WobbleRunnable(long duration) {
            mDuration = duration;
            mGenerateGif = false;
            mFrame = 0;
        }

        WobbleRunnable(boolean isGif) {
            this.mGenerateGif = isGif;
            mFrame = 0;
        }

        /**
         * Clears mRecording before reporting, so the progress loop stops on its next pass unless
         * isAnimating() holds. The listener gets null when nothing was generated, opening the file
         * failed, or the save was interrupted.
         */
        @Override
        public void run() {
            String path = null;
            if (mGenerateGif) {
                path = saveGIF();
            }
            mRecording = false;
            if (iFileSavedListener != null) {
                iFileSavedListener.onFileSaved(path);
            }
        }

        private String saveGIF() {
            log("********* Starting Save Gif *********");
            AnimatedGIFWriter writer = new AnimatedGIFWriter(true);
            File file = com.peldanex.util.Utils.getTempGifFile();

            // The quality argument becomes a frame step: 2 turns into 1 and any other value into
            // 2, so a quality of 4 exports every second frame.
            if (mGIFQuality == 2) {
                mGIFQuality = 1;
            } else {
                mGIFQuality = 2;
            }
            // Progress advances by the same step, keeping the filter animation in pace with the
            // skipped frames.
            increment = mGIFQuality;
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file.getAbsolutePath());
                writer.prepareForWrite(os, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            while (!isFinished(mFrame) && !Thread.currentThread().isInterrupted()) {
                log("Encoding frame: " + mFrame + " " + frameActual1 + " " + frameActual2);
                try {
                    Bitmap bitmap = getDistortedBitmap();
                    // The value passed to the writer grows with the step, 30 for each frame index,
                    // so fewer written frames each cover more time.
                    writer.writeFrame(os, bitmap, mGIFQuality * 30);
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Percent of the duration covered: mFrame 60 is 2000 ms, which is 50 for an
                // mDuration of 4000.
                iFileSavedListener.onProgressUpdate((int) ((((mFrame * 1000) / 30f) * 100f) / mDuration));
                // With step 2 and mDuration 4000 the loop writes frames 0, 2, up to 120, which is
                // 61 frames in all.
                mFrame += mGIFQuality;
            }
            try {
                // The file is finished even after an interruption, but then no path is returned.
                writer.finishWrite(os);
            } catch (Exception e) {
                e.printStackTrace();
            }
            log("********* Ending Save Gif *********");
            if (Thread.currentThread().isInterrupted()) return null;
            return file.getAbsolutePath();
        }
    }

}
