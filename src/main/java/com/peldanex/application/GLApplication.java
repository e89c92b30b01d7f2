/*
 * Holds the process-wide application instance and the image state that screens share: the chosen
 * image Uri, four bitmaps, a stack counter and an observable pro flag. onCreate hands this
 * instance to ResolutionConstants as its OpenGL config. Subclasses supply the release flag, the
 * JNI layer string, the main activity, the app name, the file provider path and the animation
 * filters. The setters only store the reference they are given.
 */
package com.peldanex.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.databinding.ObservableBoolean;

import com.peldanex.gl.anim.AnimationFilter;
import com.peldanex.gl.util.ResolutionConstants;

import java.io.File;

public abstract class GLApplication extends Application implements ResolutionConstants.IOpenGlConfig {

    /**
     * Public and static, and read through getInstance; it is null until assigned.
     */
    public static GLApplication mInstance;
    /**
     * Starts false; views bound to it update whenever its value is set.
     */
    private ObservableBoolean proObservable = new ObservableBoolean(false);

    private Uri mImageUri;
    private Bitmap mCroppedBitmap;
    private Bitmap mCurrentBitmap;
    private Bitmap mProfileBlurBitmap;
    private Bitmap mMaskBitmap;

    /**
     * Not clamped: decrements past zero give negative values, and setImageStackCount accepts any
     * int.
     */
    private int imageStackCount = 0;


    public static GLApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ResolutionConstants.setOpenGlConfig(this);
    }

    public abstract boolean isRelease();

    public abstract String getJNILayerString();

    public abstract Class<?> getMainActivity();

    public abstract String getAppname();

    public abstract void logCrashlyticsException(Exception e);

    public abstract String getFileProviderPath();

    public abstract AnimationFilter getAnimationFilter(int effectId);

    public ObservableBoolean getProObservable() {
        return proObservable;
    }

    public boolean isAppInDataSaveMode() {
        // Defaults to false; subclasses may override it.
        return false;
    }

    public Uri getUri() {
        return mImageUri;
    }

    public void setUri(final Uri imageUrl) {
        this.mImageUri = imageUrl;
    }

    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    public void setCurrentBitmap(Bitmap mCurrentBitmap) {
        this.mCurrentBitmap = mCurrentBitmap;
    }

    public Bitmap getProfileBlurBitmap() {
        return mProfileBlurBitmap;
    }

    public void setProfileBlurBitmap(Bitmap mProfileBlurBitmap) {
        this.mProfileBlurBitmap = mProfileBlurBitmap;
    }

    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    public void setMaskBitmap(Bitmap mMaskBitmap) {
        this.mMaskBitmap = mMaskBitmap;
    }

    public Bitmap getCroppedBitmap() {
        return mCroppedBitmap;
    }

    public void setCroppedBitmap(Bitmap mCroppedBitmap) {
        this.mCroppedBitmap = mCroppedBitmap;
    }

    public void incrementImageStackCount() {
        imageStackCount++;
    }

    public void decrementImageStackCount() {
        imageStackCount--;
    }

    public int getImageStackCount() {
        return imageStackCount;
    }

    public void resetImageStackCount() {
        imageStackCount = 0;
    }

    public void setImageStackCount(int stackCount) {
        imageStackCount = stackCount;
    }

    public void delete(String filePath) {
        // Deletes only a file that exists and ignores whether the deletion succeeded; a null path
        // throws NullPointerException from the File constructor.
        final File photoFile = new File(filePath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
    }
}
