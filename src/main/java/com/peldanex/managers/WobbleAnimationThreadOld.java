/*
 * Plays a wobble animation and saves it as a GIF or a video by warping a bitmap triangle by
 * triangle between two keyframes of a cycle. The base timer's callbacks drive playback: onInit
 * sets up the mesh and mask, each onTick calls processDistortion, and onFinish restarts the cycle.
 * processDistortion builds affine transforms for the frame indices frameActual1 and frameActual2,
 * caching them per frame in map. It blends the two in MotionFilter, and processFrame then advances
 * both indices according to the wobble type. Saving runs on a separate thread through
 * WobbleRunnable, which steps mFrame at 30 frames per second until mDuration is reached.
 */
package com.peldanex.managers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;


import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.GlUtility;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.managers.WobbleAnimationThread.Transform;
import com.peldanex.managers.WobblePointsManager.WobbleInstance;
import com.peldanex.util.constants.Constants;
import com.peldanex.videos.AnimatedGIFWriter;
import com.peldanex.videos.WobbleCountDownTimerThread;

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

public class WobbleAnimationThreadOld extends WobbleCountDownTimerThread {
  private Mat mMask;
  private WobbleGLView mWobbleGLView;
  private int mHeight;
  private int mWidth;
  private Bitmap mOriginalBitmap, mOriginalMaskBitmap;
  private Interfaces.iFileSavedListener iFileSavedListener;
  private MotionFilter motionFilter;
  private boolean mAnimating;
  private int duration = 10 * 1000;
  private OpenCVMotionFilter mMotionFilter;
  private Point[] originalPoints;
  private Point[] distortedPoints;
  private MatOfPoint2f matOfPoint2f;
  /**
   * The two frame indices blended on each step; processFrame keeps them between 0 and frameLength
   * and half a cycle apart.
   */
  private int frameActual1 = 0;
  private int frameActual2 = 0;
  /**
   * Frames per cycle; the start methods must set it before initAnimation, which passes it to the
   * native filter and to initFrameValues.
   */
  private int frameLength = 0;
  private int repeatCount = 0;
  private Bitmap maskBitmap;
  private int length;
  /**
   * Transforms of the previous step, kept so their mask bitmaps can be recycled once the next pair
   * replaces them.
   */
  private Transform mTransform1, mTransform2;
  private Bitmap mOutputBitmap;
  private boolean mRecording;
  /**
   * Frame step while saving a GIF, also multiplied by 30 to give the writer's frame delay.
   */
  private int mGIFQuality = 4;
  private Thread saveThread;
  /**
   * Cache from frame index to packed affine values; initAnimation clears it because a new mesh
   * makes old entries invalid.
   */
  private ConcurrentHashMap<Integer, float[]> map = new ConcurrentHashMap<>();
  /**
   * Per-frame video state: 0 queued by saveVideo, 1 once processDistortion has set the filter, 2
   * once computePresentationTimeNsec has returned its timestamp.
   */
  private ConcurrentHashMap<Integer, Integer> hashMap;
  private int mWobbleType = 0;
  /**
   * Shared between the save thread and callers of incrementFrameCount and
   * computePresentationTimeNsec.
   */
  private volatile int mFrame = 0;
  private long mDuration = 4 * 1000;
  private boolean isIncreasing = true;

  @Override
  public void onFinish() {
    // Needs both the controller flag and the local flag, so after cancel clears mAnimating the
    // timer is not restarted.
    if (isAnimating()) {
      repeatCount++;
      log("***** Repeating Animation " + repeatCount + ", " + getThreadId() + " *****");
      repeat();
    }
  }

  @Override
  public void onTick() {
    if (isAnimating()) {
      try {
        processDistortion();
        motionFilter.setIsAnimating(isAnimating());
        time1 = System.currentTimeMillis();
      } catch (Exception e) {

      }
    }
  }

  @Override
  public void onInit() {
    // With metadata, the wobble instance supplies its own bitmap, mask and filter, and the view
    // setup, initAnimation and startTimer run on the main looper in that order, so the view holds
    // the image before ticks begin.
    if (mMotionFilter.getMetadata() != null) {
      WobbleInstance wobbleInstance = WobblePointsManager.getInstance().getWobbleInstanceFor(mOriginalBitmap, mOriginalMaskBitmap, mMotionFilter.getMetadata()
          , Constants.LOWER_PERMISSIBLE_RESOLUTION, 1.0f);
      mOutputBitmap = wobbleInstance.getBitmap();
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          mWobbleGLView.setRatio((float) mOutputBitmap.getWidth() / mOutputBitmap.getHeight());
          mWobbleGLView.setImage(mOutputBitmap);
          mWobbleGLView.setFilter(new BaseFilter());
          initAnimation(mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), wobbleInstance.getMaskMat(), wobbleInstance.getOpenCVMotionFilter());
          mAnimating = true;
          AnimationController.getInstance().setAnimating(true);
          startTimer();
          log("***** Animation Init Finished " + getThreadId() + " *****");
        }
      });
    } else {
      mOutputBitmap = mOriginalBitmap;
      initAnimation(mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), mMask, mMotionFilter);
    }
  }

  @Override
  public void cancel() {
    mAnimating = false;
    super.cancel();
  }

  /**
   * Converts the native filter's processed mask for one frame into an ARGB bitmap, turning a
   * single-channel mask into BGRA first; it returns null if conversion throws, and getFrameMoments
   * treats that as a skipped frame.
   */
  private Bitmap createMaskBitmap(int frame) {
    Mat mask = new Mat();
    mMotionFilter.getProcessedMaskMat(mask, frame);

    Bitmap maskBitmap = BitmapUtils.create(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    try {
      if (mask.channels() == 1) {
        Mat copy = new Mat();
        copy.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(mask, copy, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(copy, maskBitmap);
        copy.release();
      } else {
        Utils.matToBitmap(mask, maskBitmap);
      }
    } catch (Exception e) {
      maskBitmap = null;
      e.printStackTrace();
    }
    mask.release();

    return maskBitmap;
  }

  /**
   * Renders one GIF frame off-screen through GlUtility rather than the view; if either transform
   * is missing it still advances by mGIFQuality so the save loop keeps progressing, and it returns
   * null.
   */
  private Bitmap getDistortedBitmap() {
    Transform from = getFrameMoments(frameActual1);
    Transform to = getFrameMoments(frameActual2);
    if (from == null || to == null) {
      processFrame(mGIFQuality);
      return null;
    }
    float fromAlpha = getAlpha(frameActual1);
    float toAlpha = getAlpha(frameActual2);
    motionFilter.setWrapMat(from.transformValues, to.transformValues, fromAlpha, toAlpha);
    motionFilter.setBitmap(from.bitmap);
    motionFilter.setLastBitmap(to.bitmap);
    Bitmap bitmap = GlUtility.getInstance().getBitmapWithFilterApplied(motionFilter, mOriginalBitmap);
    if (mTransform1 != null) {
      BitmapUtils.recycle(mTransform1.bitmap);
      BitmapUtils.recycle(mTransform2.bitmap);
    }
    mTransform1 = from;
    mTransform2 = to;
    processFrame(mGIFQuality);
    return bitmap;
  }

  /**
   * Triangle vertices come in triples, in the same order as originalPoints from frame 0.
   */
  private Transform getFrameMoments(int frameCount) {
    mMotionFilter.applyDelaunayForFrame(frameCount);
    Bitmap maskBitmap = createMaskBitmap(frameCount);
    if (maskBitmap == null) {
      return null;
    }
    matOfPoint2f.setTo(new Scalar(0));

    mMotionFilter.getDynamicTriangles(matOfPoint2f);
    distortedPoints = matOfPoint2f.toArray();
    matOfPoint2f.release();

    // Only the affine values are cached; the mask bitmap is rebuilt on every call.
    float image[] = map.get(frameCount);
    if (image == null) {
      image = new float[length * 4];
      // One affine transform per triangle, each row packed into four floats
      for (int i = 0; i < distortedPoints.length; i += 3) {
        MatOfPoint2f matA = new MatOfPoint2f(originalPoints[i], originalPoints[i + 1], originalPoints[i + 2]);
        MatOfPoint2f matB = new MatOfPoint2f(distortedPoints[i], distortedPoints[i + 1], distortedPoints[i + 2]);
        // Maps distorted vertices back to original ones, the inverse direction, so each output
        // pixel can find its source.
        Mat warp_mat = Imgproc.getAffineTransform(matB, matA);

        for (int j = 0; j < warp_mat.rows(); j++) {
          // Triangle t = i/3 owns rows 2t and 2t+1, four floats each: three coefficients, then
          // 255. For i=3, j=1 this gives ((6/3)+1)*4 = 12, so floats 12 to 14 hold coefficients
          // and float 15 holds 255.
          int index = ((i * 2) / 3 + j) * 4;
          for (int k = 0; k < warp_mat.cols(); k++) {

            double[] swatch = warp_mat.get(j, k);
            float s = swatch == null || swatch.length <= 0 ? 0 : (float) swatch[0];
            image[index + k] = s;
          }
          index += 3;
          image[index] = 255;
        }
        matA.release();
        matB.release();
        warp_mat.release();
      }
      map.put(frameCount, image);
    }
    return new Transform(maskBitmap, image);
  }

  /**
   * Triangle weight that is 0 at frame 0 and at frameLength and 1 at the midpoint; with
   * frameLength 30, frames 10 and 20 both give 10/15 ≈ 0.667, and frame 15 gives 1.
   */
  public float getAlpha(int frame) {
    int halfOfFrameLength = frameLength / 2;
    int toDivide = frame >= halfOfFrameLength ? frameLength - frame : frame;
    return (float) toDivide / halfOfFrameLength;
  }

  public BaseFilter getFilter() {
    return motionFilter;
  }

  public WobbleGLView getVideoGLView() {
    return mWobbleGLView;
  }

  public void incrementFrameCount() {
    mFrame += 1;
  }

  private void initAnimation(int width, int height, Mat mask, OpenCVMotionFilter mMotionFilter) {
    initAnimation(width, height, mask, mMotionFilter, false);
  }

  private void initAnimation(int width, int height, Mat mask, OpenCVMotionFilter mMotionFilter, boolean fromSaveMode) {
    this.mHeight = height;
    this.mWidth = width;
    this.mMask = mask;
    this.mMotionFilter = mMotionFilter;
    // Cached transforms belong to the previous mesh.
    map.clear();
    mWobbleType = this.mMotionFilter.getWobbleType();
    this.mMotionFilter.setFrameLength(frameLength);
    // Frame 0 fixes the original triangles that every affine transform maps back to.
    this.mMotionFilter.applyDelaunayForFrame(0);
    matOfPoint2f = new MatOfPoint2f();
    this.mMotionFilter.getOriginalTriangles(matOfPoint2f);
    originalPoints = matOfPoint2f.toArray();
    matOfPoint2f.release();
    motionFilter = new MotionFilter();
    motionFilter.setHeightWidth(mWidth, mHeight);
    if (maskBitmap != null && !maskBitmap.isRecycled()) {
      maskBitmap.recycle();
    }
    maskBitmap = BitmapUtils.create(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    Mat newMat = new Mat();
    // Sets every nonzero mask pixel to 255, in place, so the mask bitmap handed to the filter is
    // binary.
    mMask.setTo(new Scalar(255), mMask);
    newMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
    Imgproc.cvtColor(mMask, newMat, Imgproc.COLOR_GRAY2BGRA);
    Utils.matToBitmap(newMat, maskBitmap);
    motionFilter.setFifthBitmap(maskBitmap);
    // Two rows per triangle set the size of the packed buffer, via getCount.
    length = motionFilter.getCount(originalPoints.length / 3 * 2);
    initFrameValues();
  }

  /**
   * Types 0 and 1 start at (0, half) and count up; type 2 starts at (frameLength, half) and counts
   * down.
   */
  private void initFrameValues() {
    switch (mWobbleType) {
      case 0:
        frameActual1 = 0;
        frameActual2 = frameLength / 2;
        break;

      case 2:
        frameActual2 = (frameActual1 = frameLength) / 2;
        break;

      case 1:
        frameActual1 = 0;
        frameActual2 = frameLength / 2;
        break;
    }
  }

  private boolean isAnimating() {
    return AnimationController.getInstance().isAnimating() && mAnimating;
  }

  private boolean isRecording() {
    return AnimationController.getInstance().isRecording();
  }

  private void log(String s) {
  }

  private void processDistortion() {
    long curTimeMillis = System.currentTimeMillis();
    Transform from = getFrameMoments(frameActual1);
    Transform to = getFrameMoments(frameActual2);

    if (from != null && to != null) {
      float fromAlpha = getAlpha(frameActual1);
      float toAlpha = getAlpha(frameActual2);
      motionFilter.setWrapMat(from.transformValues, to.transformValues, fromAlpha, toAlpha);
      motionFilter.setBitmap(from.bitmap);
      motionFilter.setLastBitmap(to.bitmap);
      // The filter reaches the view only while animating or recording; marking mFrame as 1 lets
      // computePresentationTimeNsec release that frame's timestamp.
      if (isAnimating() || AnimationController.getInstance().isRecording()) {
        if (mWobbleGLView != null) {
          if (hashMap != null) {
            hashMap.put(mFrame, 1);
          }
          mWobbleGLView.setFilter(motionFilter);
        }
      }
      if (mTransform1 != null) {
        BitmapUtils.recycle(mTransform1.bitmap);
        BitmapUtils.recycle(mTransform2.bitmap);
      }
      mTransform1 = from;
      mTransform2 = to;
    }
    // Advances even when a transform was missing, so a bad frame does not stall the animation.
    processFrame(1);
  }

  private void processFrame(int frame) {
    switch (mWobbleType) {
      case 0:
        // Type 0 runs forward, wrapping past frameLength to 1; with frameLength 30, index 30 plus
        // 1 gives 31, which becomes 1.
        frameActual1 += frame;
        frameActual2 += frame;
        if (frameActual1 > frameLength)
          frameActual1 = 1;
        if (frameActual2 > frameLength)
          frameActual2 = 1;
        break;

      case 2:
        frameActual1 -= frame;
        frameActual2 -= frame;
        if (frameActual1 <= 0)
          frameActual1 = frameLength;
        if (frameActual2 <= 0)
          frameActual2 = frameLength;
        break;
      case 1:
        // Type 1 ping-pongs: with frameLength 30, (14, 29) steps to (15, 30), which reaches the
        // half and reverses, then counts down to (0, 15) and turns forward again.
        if (isIncreasing) {
          frameActual1 += frame;
          frameActual2 += frame;
          if (frameActual1 >= frameLength / 2) {
            isIncreasing = false;
            frameActual1 = frameLength / 2;
            frameActual2 = frameLength;
          }
        } else {
          frameActual1 -= frame;
          frameActual2 -= frame;
          if (frameActual1 <= 0) {
            isIncreasing = true;
            frameActual1 = 0;
            frameActual2 = frameLength / 2;
          }
        }
        break;
    }
  }

  private void saveGif(long duration) {
    // Stops and waits for any running save before replacing saveThread, so two saves never step
    // the shared frame state at once.
    if (saveThread != null && saveThread.isAlive()) {
      try {
        saveThread.interrupt();
        saveThread.join();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    mDuration = duration;
    saveThread = new Thread(new WobbleRunnable(true));
    saveThread.start();
  }

  private void saveVideo(long duration) {
    if (saveThread != null && saveThread.isAlive()) {
      try {
        saveThread.interrupt();
        saveThread.join();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    saveThread = new Thread(new WobbleRunnable(duration));
    saveThread.start();
  }


  long time1;

  /**
   * Yields each rendered frame's timestamp once, at 30 fps with integer milliseconds: mFrame 45
   * gives 1500 ms, that is 1,500,000,000 ns. It returns -1 if the frame is not rendered yet or was
   * already taken.
   */
  public long computePresentationTimeNsec() {
    if (hashMap.containsKey(mFrame) && hashMap.get(mFrame) == 1) {
      hashMap.put(mFrame, 2);
      long nanoSeconds = ((mFrame * 1000) / (30)) * 1000000L;
      return nanoSeconds;
    }
    return -1;
  }

  private class WobbleRunnable implements Runnable {
    private boolean mGenerateGif;
    private int frame = -1;

    /**
     * Constructors run on the caller's thread inside saveGif and saveVideo, so mFrame and hashMap
     * are reset before the new thread starts.
     */
    WobbleRunnable(boolean generateGif) {
      mGenerateGif = generateGif;
      mFrame = 0;

    }

    WobbleRunnable(long duration) {
      mDuration = duration;
      mGenerateGif = false;
      hashMap = new ConcurrentHashMap<>();
      mFrame = 0;
      hashMap.clear();
    }

    /**
     * With mDuration 4000, frame 120 maps to 4000 ms and continues, while frame 121 maps to about
     * 4033 ms and stops.
     */
    public boolean isFinished(int frame) {
      float time = (frame * 1000) / 30f;
      return time > mDuration;
    }

    @Override
    public void run() {
      String savedFileName = null;
      if (mGenerateGif) {
        savedFileName = saveGIF();
      } else {
        saveVideo();
      }
      mRecording = false;
      // The video path leaves savedFileName null, and an interrupted save reports nothing.
      if (iFileSavedListener != null && !Thread.currentThread().isInterrupted()) {
        iFileSavedListener.onFileSaved(savedFileName);
      }
    }

    private String saveGIF() {
      log("********* Starting Save Gif *********");

      AnimatedGIFWriter writer = new AnimatedGIFWriter(true);
      File tempFile = com.peldanex.util.Utils.getTempGifFile();
      // A step of 2 becomes 1 and any other value becomes 2; with step 2, frames 0, 2, 4… are
      // encoded with a delay value of 60.
      mGIFQuality = mGIFQuality == 2 ? 1 : 2;
      FileOutputStream os = null;
      try {
        os = new FileOutputStream(tempFile.getAbsolutePath());
        writer.prepareForWrite(os, -1, -1);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      while (!isFinished(mFrame) && !Thread.currentThread().isInterrupted()) {
        log("Encoding frame: " + mFrame + " " + frameActual1 + " " + frameActual2);
        Bitmap bitmap = getDistortedBitmap();
        try {
          if (bitmap != null) {
            writer.writeFrame(os, bitmap, mGIFQuality * 30);
            bitmap.recycle();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Percent of duration: frame 60 of a 4000 ms save is 2000 ms, which gives 50.
        iFileSavedListener.onProgressUpdate((int) ((mFrame * 1000) / 30f * 100f / mDuration));
        mFrame += mGIFQuality;
      }
      try {
        writer.finishWrite(os);
      } catch (Exception e) {
        e.printStackTrace();
      }
      log("********* Ending Save Gif *********");
      return tempFile.getAbsolutePath();
    }

    private void saveVideo() {
      log("********* Starting Save Video *********");

      // Waits until mFrame changes through incrementFrameCount, then renders that frame once and
      // marks it 0, which processDistortion then turns into 1.
      while (!isFinished(mFrame) && !Thread.currentThread().isInterrupted()) {
        if (frame != mFrame) {
          log("Encoding frame: " + mFrame);
          frame = mFrame;
          hashMap.put(mFrame, 0);
          processDistortion();
          iFileSavedListener.onProgressUpdate((int) ((frame * 1000) / 30f * 100f / mDuration));
        }
      }
      log("********* Ending Save Video *********");
    }

  }

  /**
   * Only stores inputs and resets direction; onInit reads these fields to build the mesh.
   */
  public void startAnimation(Bitmap originalBitmap, Bitmap originalMaskBitmap, WobbleGLView glView, OpenCVMotionFilter OpenCVMotionFilter, int frameLength) {
    mWobbleGLView = glView;
    mOriginalBitmap = originalBitmap;
    mOriginalMaskBitmap = originalMaskBitmap;
    mMotionFilter = OpenCVMotionFilter;
    mWobbleType = OpenCVMotionFilter.getWobbleType();
    this.frameLength = frameLength;
    isIncreasing = true;
    startThread();
  }

  public void startSaveGif(Bitmap originalBitmap, Mat mask, WobbleGLView glView, OpenCVMotionFilter motionFilter, int type, long duration,
                           Interfaces.iFileSavedListener iFileSavedListener, int frameLength) {
    mOriginalBitmap = originalBitmap;
    mWobbleGLView = glView;
    this.iFileSavedListener = iFileSavedListener;
    this.frameLength = frameLength;
    // initAnimation creates a new MotionFilter, so GIF mode has to be enabled on it afterwards.
    initAnimation(originalBitmap.getWidth(), originalBitmap.getHeight(), mask, motionFilter, true);
    this.motionFilter.enableGifMode(true);
    // saveGIF toggles this value again before encoding.
    mGIFQuality = type;
    isIncreasing = true;
    saveGif(duration);
  }

  public void startSaveVideo(Bitmap originalBitmap, Mat mask, WobbleGLView glView, OpenCVMotionFilter motionFilter,
                             long duration, Interfaces.iFileSavedListener iFileSavedListener, int frameLength) {
    mOriginalBitmap = originalBitmap;
    mWobbleGLView = glView;
    this.iFileSavedListener = iFileSavedListener;
    this.frameLength = frameLength;
    isIncreasing = true;
    initAnimation(originalBitmap.getWidth(), originalBitmap.getHeight(), mask, motionFilter);
    saveVideo(duration);
  }

  public void updateBitmap(Bitmap bitmap) {
    // Rescales to the current output size so the animation's dimensions stay the same;
    // mOutputBitmap must already exist.
    mOutputBitmap = bitmap.createScaledBitmap(bitmap, mOutputBitmap.getWidth(), mOutputBitmap.getHeight(), true);
    mWobbleGLView.setImage(mOutputBitmap);
  }

}
