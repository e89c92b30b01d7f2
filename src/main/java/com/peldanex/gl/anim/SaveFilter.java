/*
 * Produces the export's frames on the export thread's GL context. setValues stores the still
 * image, its mask, the output size, the motion data, the duration, the editor's group filter and
 * the sticker players. setUpSurface must run next, on the GL thread: it builds a separate
 * VideoGroupFilter from the editor's settings and layers, uploads the image and prepares the
 * wobble state. Each draw computes two wobble frames' triangle maps and affine warps, hands them
 * with their blend weights to the MotionFilter, moves the stickers to the current frame, draws the
 * group at the output size and advances the frame cursors. release frees the group, the textures,
 * the mask bitmap and every player.
 */
package com.peldanex.gl.anim;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.effects.IGlVideoFilter;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.gl.util.TextureRotationUtil;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.models.Layer;
import com.peldanex.opengl.video.IPlayer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The export's frame source. On the export thread's GL context it rebuilds the editor's chain (a
 * new group filter with the editor's settings, its stickers and overlay), and each draw renders
 * the next wobble frame: the two frame cursors' triangle warps, weighted as in the preview, then
 * adjustment, glitch, overlay (the decoded video), stickers (their players' frames) and camera FX.
 */
public class SaveFilter extends IGlVideoFilter {

    /**
     * The still image; its width and height size the triangle maps, the motion filter and the
     * group.
     */
    private Bitmap bitmap;
    /**
     * Must be single-channel, because setUpWobble converts it with GRAY2BGRA.
     */
    private Mat mask;
    /**
     * Output size, used for the group's output size and for the viewport on each draw.
     */
    private int width;
    private int height;
    private OpenCVMotionFilter openCVMotionFilter;
    /**
     * Used only when the motion metadata gives no frame length, at 30 frames per second.
     */
    private long durationMs;
    private VideoGroupFilter source;
    /**
     * One player per sticker layer, paired with the layers by index.
     */
    private List<IPlayer> players;

    /**
     * Holds a single external OES texture for decoded frames; with an overlay, its entry is
     * replaced by the overlay layer's texture.
     */
    private int[] textureIds;
    private int imageTexture = OpenGlUtils.NO_TEXTURE;
    private VideoGroupFilter group;
    private MotionFilter motionFilter;
    private Bitmap maskBitmap;
    /**
     * Copies of the editor's sticker layers, in the same order as players, so the export group
     * gets its own Layer objects.
     */
    private final List<Layer> pngLayers = new ArrayList<>();
    /**
     * Triangle corners at frame 0, three consecutive points per triangle.
     */
    private Point[] originalPoints;
    /**
     * Number of float4 rows the motion filter expects for two rows per triangle; warp allocates
     * four floats per row.
     */
    private int length;
    private int frameLength;
    private int wobbleType;
    /**
     * Frames drawn so far; selects sticker frames and sets progress.
     */
    private int frame;
    /**
     * The wobble frame numbers of the two warps blended on each draw.
     */
    private int cursor1;
    private int cursor2;
    /**
     * Direction of the ping-pong for wobble type 1.
     */
    private boolean increasing = true;
    private FloatBuffer cubeBuffer;
    private FloatBuffer textureBuffer;

    public void setValues(Bitmap bitmap, Mat mask, int width, int height, OpenCVMotionFilter openCVMotionFilter,
                          long durationMs, int size, VideoGroupFilter videoGroupFilter, List<IPlayer> apngPlayers) {
        // setUpSurface reads every value stored here, so this must run first.
        this.bitmap = bitmap;
        this.mask = mask;
        this.width = width;
        this.height = height;
        this.openCVMotionFilter = openCVMotionFilter;
        this.durationMs = durationMs;
        this.source = videoGroupFilter;
        this.players = apngPlayers;
    }

    /**
     * The still image is the base unless an overlay video plays over it.
     */
    @Override
    public boolean isBaseImageMode() {
        // Needs source set by setValues.
        return !source.isOverlayAdded();
    }

    @Override
    public int count() {
        // One texture: the decoder's output, or the overlay's texture.
        return 1;
    }

    @Override
    public int getTextureId(int idx) {
        return textureIds[idx];
    }

    @Override
    public void setUpSurface() {
        // External OES textures with linear filtering, to receive decoded video frames.
        textureIds = new int[count()];
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        for (int id : textureIds) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }
        motionFilter = new MotionFilter();
        // A separate group given the editor's animation mode, speed, tilt, glitch and adjustment;
        // the source group is only read.
        group = new VideoGroupFilter(source.getAnimationMode());
        group.setSpeed(source.getSpeed());
        group.setTilt(source.getTilt());
        group.setGlitchMode(source.getGlitchMode(), source.getGlitchSpeed(), false);
        if (source.getAdjustment() != null) {
            group.setAdjustment(source.getAdjustment());
        }
        // The group gets the image's own size, while its output size is set below.
        group.setBitmapWidth(bitmap.getWidth());
        group.setBitmapHeight(bitmap.getHeight());
        group.setMotionFilter(motionFilter);
        group.setIsPlaying(true);
        List<Layer> sourceLayers = source.getApngLayer();
        // Layers and players are paired by index and the loop stops at the shorter list; each
        // sticker starts at frame 0.
        for (int i = 0; i < sourceLayers.size() && i < players.size(); i++) {
            Layer layer = copy(sourceLayers.get(i));
            pngLayers.add(layer);
            group.addAPngLayer(layer, players.get(i).getFrameAtIndex(0), null);
        }
        if (source.isOverlayAdded()) {
            // The overlay pass samples the decoder's texture: its own SurfaceTexture is let go and
            // the decoder surface attaches to the same texture.
            Layer overlay = copy(source.getOverlayLayer());
            group.addOverlayLayer(overlay, null);
            // Runs the overlay filter's queued tasks now, before the layer's SurfaceTexture and
            // textureId are used below.
            group.getOverlayFilter().runPendingTasks();
            overlay.mSurfaceTexture.release();
            // The texture generated above is deleted, and index 0 now names the overlay texture,
            // so getTextureId(0) gives the decoder that texture.
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = overlay.textureId;
            group.setPrepared(true);
        }
        group.init();
        // The output size is set after init.
        group.onOutputSizeChanged(width, height);
        // Uploads the still image; this is the base texture handed to the group on each draw.
        imageTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
        cubeBuffer = buffer(VideoGroupFilter.CUBE);
        // Texture coordinates with no rotation and no flips.
        textureBuffer = buffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
        setUpWobble();
    }

    private static Layer copy(Layer from) {
        // New Layer of the same type; only the fields copied here carry over, and the rest keep
        // what createLayer gives them.
        Layer layer = Layer.createLayer(from.type);
        layer.uuid = from.uuid;
        layer.mPath = from.mPath;
        layer.textureView = from.textureView;
        layer.blendMode = from.blendMode;
        layer.mStrength = from.mStrength;
        layer.isHidden = from.isHidden;
        layer.fps = from.fps;
        return layer;
    }

    private static FloatBuffer buffer(float[] values) {
        // Direct buffer in native order, 4 bytes per float, positioned at 0 so GL reads from the
        // start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * As the preview: the mask as the fifth input, the triangles at frame 0, the cursors half a
     * cycle apart.
     */
    private void setUpWobble() {
        String frames = openCVMotionFilter.getMetadata() != null ? openCVMotionFilter.getMetadata().getFrameLength() : null;
        // Frame length comes from the metadata string; otherwise from the duration, for example
        // 4000 ms gives 4000 * 30 / 1000 = 120 frames.
        frameLength = frames != null ? Integer.parseInt(frames) : (int) (durationMs * 30 / 1000);
        wobbleType = openCVMotionFilter.getWobbleType();
        openCVMotionFilter.setFrameLength(frameLength);
        // Frame 0 is applied first, so the triangles read next are the unmoved originals.
        openCVMotionFilter.applyDelaunayForFrame(0);
        MatOfPoint2f points = new MatOfPoint2f();
        openCVMotionFilter.getOriginalTriangles(points);
        originalPoints = points.toArray();
        points.release();
        motionFilter.setHeightWidth(bitmap.getWidth(), bitmap.getHeight());
        Mat binary = new Mat();
        mask.copyTo(binary);
        // The mask is its own mask here: every nonzero pixel becomes 255 and zeros stay, so the
        // mask holds only 0 or 255.
        binary.setTo(new Scalar(255), binary);
        Mat rgba = new Mat();
        Imgproc.cvtColor(binary, rgba, Imgproc.COLOR_GRAY2BGRA);
        maskBitmap = Bitmap.createBitmap(rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, maskBitmap);
        binary.release();
        rgba.release();
        motionFilter.setFifthBitmap(maskBitmap);
        // Two rows per triangle; for example, 300 points make 100 triangles and 200 rows.
        length = motionFilter.getCount(originalPoints.length / 3 * 2);
        // Type 2 counts down, so cursor1 starts at the top; the other types start at 0. With 120
        // frames, cursor2 starts at 60, half a cycle away.
        if (wobbleType == 2) {
            cursor1 = frameLength;
            cursor2 = frameLength / 2;
        } else {
            cursor1 = 0;
            cursor2 = frameLength / 2;
        }
    }

    @Override
    public void draw() {
        // Each triangleMap call moves the motion filter's triangles to that frame, so each warp
        // must come right after its own map and before the next map.
        Bitmap map1 = triangleMap(cursor1);
        float[] warp1 = warp();
        Bitmap map2 = triangleMap(cursor2);
        float[] warp2 = warp();
        // Each warp's weight comes from its cursor's position in the cycle, computed by alpha.
        motionFilter.setWrapMat(warp1, warp2, alpha(cursor1), alpha(cursor2));
        motionFilter.setBitmap(map1);
        motionFilter.setLastBitmap(map2);
        for (int i = 0; i < pngLayers.size(); i++) {
            // Stickers follow the count of frames drawn, not the wobble cursors.
            group.updateApngFrame(pngLayers.get(i).uuid, players.get(i).getFrameAtIndex(frame), false);
        }
        // Progress through the cycle; for example, frame 130 of 120 gives 10/120, about 0.083. It
        // stays 0 when frameLength is 0.
        group.setProgress(frameLength > 0 ? (frame % frameLength) / (float) frameLength : 0);
        GLES20.glViewport(0, 0, width, height);
        // The still image is the base texture; the group draws its passes over it.
        group.onDraw(imageTexture, cubeBuffer, textureBuffer, 0, 0, 0, width, height, 0, false);
        // The draw above uploaded both maps.
        map1.recycle();
        map2.recycle();
        frame++;
        advance();
    }

    /**
     * The triangle index map of a wobble frame (the triangles are then that frame's).
     */
    private Bitmap triangleMap(int frameCount) {
        // Applied first, so the processed map and the moved triangles belong to this frame.
        openCVMotionFilter.applyDelaunayForFrame(frameCount);
        Mat map = new Mat();
        openCVMotionFilter.getProcessedMaskMat(map, frameCount);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A one-channel map is widened to BGRA before it is copied into the ARGB bitmap; other
        // maps are copied as they are.
        if (map.channels() == 1) {
            Mat four = new Mat();
            four.create(map.rows(), map.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(map, four, Imgproc.COLOR_GRAY2BGRA);
            Utils.matToBitmap(four, result);
            four.release();
        } else {
            Utils.matToBitmap(map, result);
        }
        map.release();
        return result;
    }

    /**
     * Per triangle, the affine map from the moved triangle back to the original, packed as two
     * rows of four floats (the fourth 255), as the motion shader reads them.
     */
    private float[] warp() {
        MatOfPoint2f points = new MatOfPoint2f();
        openCVMotionFilter.getDynamicTriangles(points);
        Point[] moved = points.toArray();
        points.release();
        float[] transform = new float[length * 4];
        // Walks complete triples only; a leftover point or two at the end is not used.
        for (int i = 0; i < moved.length - 2; i += 3) {
            MatOfPoint2f original = new MatOfPoint2f(originalPoints[i], originalPoints[i + 1], originalPoints[i + 2]);
            MatOfPoint2f distorted = new MatOfPoint2f(moved[i], moved[i + 1], moved[i + 2]);
            // Maps the moved triangle back to its original, as a 2x3 matrix.
            Mat warpMat = Imgproc.getAffineTransform(distorted, original);
            for (int j = 0; j < warpMat.rows(); j++) {
                // Triangle t = i / 3 fills rows 2t and 2t+1; for example, i = 6 is triangle 2, so
                // rows 4 and 5 fill floats 16 to 19 and 20 to 23.
                int index = (i * 2 / 3 + j) * 4;
                for (int k = 0; k < warpMat.cols(); k++) {
                    transform[index + k] = (float) warpMat.get(j, k)[0];
                }
                transform[index + 3] = 255;
            }
            original.release();
            distorted.release();
            warpMat.release();
        }
        return transform;
    }

    private float alpha(int frame) {
        int half = frameLength / 2;
        // Triangle wave: 0 at frame 0 and at frameLength, 1 at half. With 120 frames, frame 30
        // gives 0.5, frame 60 gives 1 and frame 90 gives 30/60 = 0.5.
        return (frame >= half ? frameLength - frame : frame) / (float) half;
    }

    /**
     * Moves the cursors one frame as the preview does: type 1 ping-pongs, type 2 counts down, type
     * 0 counts up, both wrapping.
     */
    private void advance() {
        // Both cursors step together. With 120 frames they rise until cursor1 reaches 60, reset to
        // 60 and 120, and then fall until cursor1 reaches 0, where they reset to 0 and 60.
        if (wobbleType == 1) {
            int step = increasing ? 1 : -1;
            cursor1 += step;
            cursor2 += step;
            if (increasing && cursor1 >= frameLength / 2) {
                increasing = false;
                cursor1 = frameLength / 2;
                cursor2 = frameLength;
            } else if (!increasing && cursor1 <= 0) {
                increasing = true;
                cursor1 = 0;
                cursor2 = frameLength / 2;
            }
        } else if (wobbleType == 2) {
            // Counting down, a step to 0 or below wraps to frameLength, so the cursors stay in
            // 1..frameLength.
            cursor1 = cursor1 - 1 <= 0 ? frameLength : cursor1 - 1;
            cursor2 = cursor2 - 1 <= 0 ? frameLength : cursor2 - 1;
        } else {
            // Counting up, a step past frameLength wraps to 1; 0 is reached only at the start.
            cursor1 = cursor1 + 1 > frameLength ? 1 : cursor1 + 1;
            cursor2 = cursor2 + 1 > frameLength ? 1 : cursor2 + 1;
        }
    }

    @Override
    public void release() {
        // Destroyed once and set to null, so a second release skips it.
        if (group != null) {
            group.destroy();
            group = null;
        }
        GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
        // After setUpSurface with an overlay, this deletes the overlay's texture.
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        // The players passed to setValues are released here.
        for (IPlayer player : players) {
            player.release();
        }
    }
}
