/*
 * Loads a Lottie animation and plays it in an endless loop, either live or one rendered frame at a
 * time. The source is a raw resource when the path starts with "raw:", and a JSON file path
 * otherwise. The constructor sorts the composition's duration into a fixed target length and sets
 * the playback speed so that one loop lasts that long, then scales the drawable to the stored
 * width. Live playback sends every animator tick to the listener as a bitmap tagged with the
 * identifier. getFrameAtIndex ignores its argument and steps an internal fractional frame counter
 * instead. Every method except isInitialized, setIdentifier and drawableToBitmap dereferences
 * lottieDrawable, so a caller must check isInitialized() first.
 */
package com.peldanex.ui.png;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import com.peldanex.interfaces.Interfaces;
import com.peldanex.opengl.video.GLPngFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

public class LottiePlayer extends PNGPlayer {

    /**
     * Hides the inherited bitmap field; it holds the latest frame from getFrameAtIndex, which
     * recycles it on the next call.
     */
    private Bitmap bitmap;
    private LottieDrawable lottieDrawable;
    private UUID identifier;
    private float scale = 1;
    /**
     * Fractional frame position, advanced by getFrameAtIndex and set back to 0 by reset().
     */
    private float currentFrame;
    private int width = GLPngFilter.maxHeightSupport;
    private int defaultSaveFps = 30;

    public LottiePlayer(Context context, String path, final Interfaces.FrameLoadedListener listener) {
        super();
        LottieComposition composition = null;
        if (path.startsWith("raw:")) {
            String resourceName = path.split("raw:")[1];
            int rawId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
            composition = LottieCompositionFactory.fromRawResSync(context, rawId).getValue();
        } else {
            final File file = new File(path);
            try {
                // If the file is missing, the exception is only logged and composition stays null,
                // so lottieDrawable is never created and isInitialized() returns false; a null
                // result from either loader has the same effect.
                composition = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(file), path).getValue();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (composition != null) {
            lottieDrawable = new LottieDrawable();
            // Loop forever
            lottieDrawable.setRepeatCount(LottieDrawable.INFINITE);
            lottieDrawable.setComposition(composition);
            // Each tick renders the drawable at its intrinsic size and passes the result to the
            // listener with the current identifier, which is still null if setIdentifier has not
            // been called.
            lottieDrawable.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (listener != null) {
                        Bitmap bmp = drawableToBitmap(lottieDrawable);
                        listener.onFrameLoaded(identifier, bmp);
                    }
                }
            }
            );
            // Duration is in milliseconds and picks a target: up to 1200 gives 1000, under 2500
            // gives 2000, under 3500 gives 3000, and anything longer gives 6000. For example, 1800
            // ms gives 2000 and a speed of 0.9, so one loop lasts 1800 / 0.9 = 2000 ms.
            float duration = (lottieDrawable.getComposition().getDuration());
            if (duration <= 1200) {
                minimumDuration = 1000;
            } else if (duration < 2500) {
                minimumDuration = 2000;
            } else if (duration < 3500) {
                minimumDuration = 3000;
            } else {
                minimumDuration = 6000;
            }
            float speed = duration / minimumDuration;
            lottieDrawable.setSpeed(speed);
            Log.d("Test", "speed: " + speed + ", " + duration);
            // Runs only after the composition is attached, because the scale divides by the
            // composition's width.
            setDesiredWidth(width);
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it draws into a new
     * ARGB_8888 bitmap at the intrinsic size, or a 1x1 bitmap when either dimension is zero or
     * less. As a side effect, the drawable's bounds are reset to the bitmap's size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public Bitmap getFrameAtIndex(int index) {
        int index2Send = (int) currentFrame;
        float endFrame = lottieDrawable.getComposition().getEndFrame();
        // Gives composition frames per second of playback at the current speed; dividing it by
        // defaultSaveFps gives frames per output frame. For example, 60 fps at speed 0.9 gives 54,
        // or 1.8 frames per call.
        float speed = lottieDrawable.getComposition().getFrameRate() * lottieDrawable.getSpeed();
        float multiplier = currentFrame / endFrame;
        // Wraps past the end by removing whole loops, because the cast applies to multiplier
        // before the multiplication. For example, with endFrame 60 and currentFrame 130.5, the
        // multiplier 2.175 becomes 2, and 130.5 - 120 gives frame 10.
        if (endFrame <= currentFrame) {
            index2Send = (int) (currentFrame - (int) multiplier * endFrame);
        }
        lottieDrawable.setFrame(index2Send);

        // A caller must stop using the previously returned bitmap once it calls this method again,
        // because that bitmap is recycled here.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        lottieDrawable.draw(new Canvas(bitmap)); //To fetch a specific frame
        currentFrame += (speed / defaultSaveFps);
        return bitmap;
    }

    @Override
    public boolean isInitialized() {
        return lottieDrawable != null;
    }

    @Override
    public boolean isPlaying() {
        return lottieDrawable.isAnimating();
    }

    @Override
    public void pause() {
        lottieDrawable.stop();
    }

    /**
     * Keeps lottieDrawable non-null, so isInitialized() stays true. Methods that read the
     * composition, such as getFrameAtIndex and setDesiredWidth, must not be called after this.
     */
    @Override
    public void release() {
        lottieDrawable.clearComposition();
    }

    @Override
    public void reset() {
        // Stops and rewinds to frame 0; release() is what discards the composition.
        lottieDrawable.stop();
        currentFrame = 0;
    }

    @Override
    public void setDesiredWidth(int width) {
        // For example, a width of 1080 with an unscaled composition width of 540 gives a scale of 2.
        this.width = width;
        scale = (float) width / lottieDrawable.getComposition().getBounds().width();
        lottieDrawable.setScale(scale);
    }

    @Override
    public void setIdentifier(UUID identifier) {
        this.identifier = identifier;
    }

    @Override
    public void start() {
        lottieDrawable.playAnimation();
    }

    @Override
    public void stop() {
        lottieDrawable.stop();
    }

}
