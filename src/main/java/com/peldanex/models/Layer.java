/*
 * Holds the mutable state of one compositing layer: its type (video overlay, Lottie or image
 * sequence), an optional video player and surface texture, a GL texture id, and a TextureView that
 * performs flips and reports transparency. The constructor is private, so instances come from
 * createLayer, and each one gets a random UUID. Fields are public and other code sets them
 * directly.
 */
package com.peldanex.models;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.peldanex.gl.TextureView;
import com.peldanex.opengl.video.IPlayer;

import java.util.UUID;

public class Layer{

    public IPlayer mVideoPlayerInternal;
    public boolean isPrepared;
    public SurfaceTexture mSurfaceTexture;
    public  boolean isPremium;
    public UUID uuid;

    /**
     * The is* methods compare these type codes. They are non-final statics, so reassigning one
     * changes how every layer is classified.
     */
    public static int OVERLAY = 0;
    public static int LOTTIE = 1;
    public static int SEQUENCE = 2;

    public int textureId;
    public TextureView textureView;
    public boolean isHidden;
    public int mLayerHeight;
    public int mLayerWidth;
    public int mRotation;
    public String mThumb;
    public String mPath;
    public float mStrength;
    public String id;

    public int fps;
    public float minimumDuration;
    public float blendMode;
    public int type;

    /**
     * Sets the defaults: no texture (-1), blend 0, visible, 15 fps and a minimum duration of 2000.
     * It then stores the passed type, overriding the earlier OVERLAY assignment.
     */
    private Layer(int type){
        uuid = UUID.randomUUID();
        this.type = OVERLAY;
        textureId = -1;
        this.blendMode = 0f;
        isHidden = false;
        fps = 15;
        minimumDuration = 2000f;
        this.type = type;
    }

    public static Layer createLayer(int type){
        return new Layer(type);
    }

    public void flipHorizontal(){
        if(textureView != null){
            textureView.flipHorizontal();
        }
    }

    public void flipVertical(){

        if(textureView != null){
            textureView.flipVertical();
        }
    }

    public Bitmap getBitmap(){
        return null;
    }

    /**
     * A hidden layer reports 0 without touching textureView; a visible layer delegates to it, so
     * textureView must be set first.
     */
    public float getTransparency(){
        if(!isHidden()){
            return textureView.getTransparency();
        }
        return 0f;
    }

    public boolean isHidden(){
        return isHidden;
    }

    public boolean isLottie(){

        return type == LOTTIE;
    }

    public boolean isPng(){
        // Returns true for both LOTTIE and SEQUENCE, so a sequence layer counts as png but not as
        // lottie.
        return type == LOTTIE || type == SEQUENCE;
    }

    public boolean isSequence(){
        return type == SEQUENCE;
    }

    public boolean isVideo(){
        return type == OVERLAY;
    }
}
