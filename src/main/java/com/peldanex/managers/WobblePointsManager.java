/*
 * Converts user-placed motion points to and from a string-encoded metadata record, and builds an
 * OpenCV motion filter from that record. getMetadata writes each MotionPoints list as "x,y|x,y"
 * chains joined by "~", divided by a resolution factor, and Gson maps the JSON onto
 * AnimItem.Metadata. saveToDB adds overlay, PNG-sequence and filter settings and passes the record
 * to WobbleHelper. For playback, getWobbleInstanceFor scales the image and mask to a pixel budget,
 * then getMotionFilterFor parses the same strings back and divides them by the scale. The encoding
 * in getMetaData and the parsing in getMotionFilterFor must change together.
 */
package com.peldanex.managers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class WobblePointsManager {
    /**
     * Created on the first getInstance call; the manager has no other fields, so one shared
     * instance serves every caller.
     */
    private static WobblePointsManager _instance;

    public static WobblePointsManager getInstance() {
        if (_instance == null) {
            _instance = new WobblePointsManager();
        }
        return _instance;
    }

    private JsonObject getMetaData(ArrayList<MotionPoints> pointsArray, Bitmap bitmap,
                                        int length, int statedResolution, float resolution, float referenceRes) {

        // Divisor applied to every coordinate and to width and height; getMetadata passes
        // referenceRes 1.0, so this equals the resolution argument, and a value of 2 halves every
        // number.
        float resEff = resolution / referenceRes;
        String dIpoints = "", gpoints = "", spoints = "";
        if (pointsArray != null && pointsArray.size() > 0) {
            for (int i = 0; i < pointsArray.size(); i++) {
                MotionPoints mp = pointsArray.get(i);
                // Stabilising points contribute only their end point, each followed by "|"; points
                // (100,40) and (8,6) at resEff 2 give "50.0,20.0|4.0,3.0|" before the trailing bar
                // is cut.
                if (mp.isStabPoint()) {
                    Point p = mp.getActualEndPoint();
                    spoints += (p.x/resEff) + "," + (p.y/resEff) + "|";
                } else {
                    if (mp.isGeometry()) {
                        // Each geometry MotionPoints becomes one chain, and "~" separates chains
                        // only once the string already holds text.
                        if (!TextUtils.isEmpty(gpoints)) { gpoints += "~"; }
                        Point p = null;
                        MotionPoints.MotionPoint n = null;
                        // A chain lists the start point of every MotionPoint, then the end point
                        // of the last one, so n segments yield n+1 points; starts (0,0) and (10,0)
                        // with last end (10,10) at resEff 2 give "0.0,0.0|5.0,0.0|5.0,5.0".
                        Iterator<MotionPoints.MotionPoint> ptArray = mp.getArrayList().iterator();
                        while (ptArray.hasNext()) {
                            n = ptArray.next();
                            if (p != null) {
                                gpoints += "|";
                            }
                            p = n.getActualStartPoint();
                            gpoints += (p.x/resEff) + "," + (p.y/resEff);
                        }
                        // This guard skips the closing point when the MotionPoints holds no
                        // segments.
                        if (p != null && n != null) {
                            gpoints += "|";
                            p = n.getActualEndPoint();
                            gpoints += (p.x/resEff) + "," + (p.y/resEff);
                        }
                    } else {
                        // MotionPoints that are neither geometry nor stabilising are encoded
                        // exactly like geometry chains, but into the dynamic string.
                        if (!TextUtils.isEmpty(dIpoints)) { dIpoints += "~"; }
                        Point p = null;
                        MotionPoints.MotionPoint n = null;
                        Iterator<MotionPoints.MotionPoint> ptArray = mp.getArrayList().iterator();
                        while (ptArray.hasNext()) {
                            n = ptArray.next();
                            if (p != null) {
                                dIpoints += "|";
                            }
                            p = n.getActualStartPoint();
                            dIpoints += (p.x/resEff) + "," + (p.y/resEff);
                        }
                        if (p != null && n != null) {
                            dIpoints += "|";
                            p = n.getActualEndPoint();
                            dIpoints += (p.x/resEff) + "," + (p.y/resEff);
                        }
                    }
                }
            }
        }
        // Removes the separator left after the last static point; with no static points the string
        // stays empty.
        if (spoints.endsWith("|")) {
            spoints = spoints.substring(0, spoints.length() - 1);
        }
        if (dIpoints.endsWith("|")) {
            dIpoints = dIpoints.substring(0, dIpoints.length() - 1);
        }
        JsonObject response = new JsonObject();
        response.addProperty("dynamicInitialPoints", dIpoints);
        // Always written empty, because getMotionFilterFor takes end points from consecutive
        // entries of the initial chains.
        response.addProperty("dynamicFinalPoints", "");
        response.addProperty("geometryPoints", gpoints);
        response.addProperty("staticPoints", spoints);
        // The integer width is divided by the float factor, so 1080 / 2 gives "540.0"; it is
        // stored as text, like frameLength.
        response.addProperty("width", String.valueOf((double) (bitmap.getWidth() / resEff)));
        response.addProperty("height", String.valueOf((double) (bitmap.getHeight() / resEff)));
        response.addProperty("frameLength", String.valueOf(length));
        // The statedResolution argument is stored as the wobble type, which getMotionFilterFor
        // later hands to the filter.
        response.addProperty("wobbleType", Integer.valueOf(statedResolution));

        return response;
    }

    /**
     * Divides both bitmap dimensions by the factor, truncating to int, with filtering on;
     * 1080x1920 at 1.5 gives 720x1280.
     */
    public static Bitmap getScaledBitmap(Bitmap actualBitmap, float resolutionEff) {
        return Bitmap.createScaledBitmap(actualBitmap, (int)((float)actualBitmap.getWidth()/resolutionEff), (int)((float)actualBitmap.getHeight()/resolutionEff), true);
    }

    /**
     * Returns a single-channel 8-bit grey Mat of the mask. The temporary RGBA Mat from bitmapToMat
     * is released here, while the returned Mat belongs to the caller.
     */
    public Mat getMaskMatFor(Bitmap maskImage) {
        Mat maskMat = new Mat();
        maskMat.create(maskImage.getHeight(), maskImage.getWidth(), CvType.CV_8UC1);
        Mat maskedImageMat = new Mat();
        Utils.bitmapToMat(maskImage, maskedImageMat);
        Imgproc.cvtColor(maskedImageMat, maskMat, Imgproc.COLOR_RGBA2GRAY);
        maskedImageMat.release();
        return maskMat;
    }

    public AnimItem.Metadata getMetadata(Bitmap originalBitmap, ArrayList<MotionPoints> pointsArray, int frameLength, int representingInt, float normalScale) {
        // Builds the JSON with reference resolution 1.0 and lets Gson map its properties onto the
        // Metadata fields.
        return new Gson().fromJson(getMetaData(pointsArray, originalBitmap, frameLength, representingInt, normalScale, 1.0f), AnimItem.Metadata.class);
    }

    public OpenCVMotionFilter getMotionFilterFor(Bitmap originalBitmap, AnimItem.Metadata metaData, float scale) {
        OpenCVMotionFilter openCVMotionFilter = new OpenCVMotionFilter();
        openCVMotionFilter.setWobbleType(metaData.getWobbleType());

        Mat originalImageMat = new Mat();
        originalImageMat.create(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(originalBitmap, originalImageMat);
        Mat rgbImageMat = new Mat();
        // The filter receives a three-channel image, so alpha is dropped and the four-channel
        // source is freed at once.
        Imgproc.cvtColor(originalImageMat, rgbImageMat, Imgproc.COLOR_RGBA2RGB);
        originalImageMat.release();

        // Image corners in clockwise order from top-left, in pixels of the bitmap passed in, which
        // is the scaled copy during playback.
        Point[] stdPoints = {new Point(0+0,0+0),new Point(originalBitmap.getWidth()+0,0+0),new Point(originalBitmap.getWidth()+0,originalBitmap.getHeight()+0),new Point(0+0,originalBitmap.getHeight()+0)};

        MatOfPoint2f rPoints0Mat = new MatOfPoint2f(stdPoints);

        openCVMotionFilter.setOriginalMat(rgbImageMat);

        openCVMotionFilter.setInitialCoordinateArray(rPoints0Mat);

        // frameLength is stored as text; a null or non-numeric value makes parseFloat throw.
        openCVMotionFilter.setFrameLength(Float.parseFloat(metaData.getFrameLength()));

        // The size is passed as a single point holding width and height.
        Point[] imageSize = {new Point(originalBitmap.getWidth(), originalBitmap.getHeight())};
        MatOfPoint2f imgMat = new MatOfPoint2f(imageSize);

        openCVMotionFilter.setImageSize(imgMat);

        // Each "~" chain of n points becomes n-1 start/end pairs taken from consecutive entries,
        // all divided by scale. For example, "0,0|10,0|10,10" at scale 2 adds (0,0)->(5,0) and
        // (5,0)->(5,5). A malformed number throws NumberFormatException.
        String dPoints = metaData.getDynamicInitialPoints();
        if (!TextUtils.isEmpty(dPoints)) {
            String[] C_Array = dPoints.split("\\~");
            for (int i=0; i<C_Array.length; i++) {
                String[] D_Array = C_Array[i].split("\\|");
                for (int j=1; j<D_Array.length; j++) {
                    String[] s = D_Array[j - 1].split(",");
                    String[] e = D_Array[j].split(",");

                    Point[] startPoint = {new Point(Double.valueOf(s[0])/scale, Double.valueOf(s[1])/scale)};
                    MatOfPoint2f startPointMat = new MatOfPoint2f(startPoint);

                    Point[] endPoint = {new Point(Double.valueOf(e[0])/scale, Double.valueOf(e[1])/scale)};
                    MatOfPoint2f endPointsMat = new MatOfPoint2f(endPoint);

                    openCVMotionFilter.addDynamicPointForPlay(startPointMat, endPointsMat);
                }
            }
        }

        // Geometry chains are decoded the same way and added through the same dynamic-point call.
        String gPoints = metaData.getGeometryPoints();
        if (!TextUtils.isEmpty(gPoints)) {
            String[] C_Array = gPoints.split("\\~");
            for (int i=0; i<C_Array.length; i++) {
                String[] D_Array = C_Array[i].split("\\|");
                for (int j=1; j<D_Array.length; j++) {
                    String[] s = D_Array[j - 1].split(",");
                    String[] e = D_Array[j].split(",");

                    Point[] startPoint = {new Point(Double.valueOf(s[0])/scale, Double.valueOf(s[1])/scale)};
                    MatOfPoint2f startPointMat = new MatOfPoint2f(startPoint);

                    Point[] endPoint = {new Point(Double.valueOf(e[0])/scale, Double.valueOf(e[1])/scale)};
                    MatOfPoint2f endPointsMat = new MatOfPoint2f(endPoint);

                    openCVMotionFilter.addDynamicPointForPlay(startPointMat, endPointsMat);
                }
            }
        }

        // Static points form one "|" list with no chains, and each is added alone after scaling.
        String sPoints = metaData.getStaticPoints();
        if (!TextUtils.isEmpty(sPoints)) {
            String[] D_Array = sPoints.split("\\|");
            for (int j=0; j<D_Array.length; j++) {
                String[] s = D_Array[j].split(",");
                Point[] startPoint = {new Point(Double.valueOf(s[0])/scale, Double.valueOf(s[1])/scale)};
                MatOfPoint2f startPointMat = new MatOfPoint2f(startPoint);
                openCVMotionFilter.addStaticPointForPlay(startPointMat);
            }
        }

        // Called last, once all dynamic, geometry and static points are in the filter.
        openCVMotionFilter.applyPlayDelauney(0);

        return openCVMotionFilter;
    }

    /**
     * Sizes the playback image to an explicit width and height. scale is the square root of the
     * pixel-count ratio: 2160x3840 (8,294,400) to 1080x1920 (2,073,600) gives sqrt(4) = 2. Stored
     * coordinates are divided by scale/normalizedScale.
     */
    public WobbleInstance getWobbleInstanceFor(Bitmap originalBitmap, Bitmap maskBitmap, AnimItem.Metadata metaData, int width, int height, float normalizedScale) {
        WobbleInstance wobbleInstance = new WobbleInstance();
        float currentResolution = originalBitmap.getWidth()*originalBitmap.getHeight();
        int maxResolution = height * width;
        float scale = (float) Math.sqrt(currentResolution/maxResolution);
        // Any scale other than exactly 1, including one below 1, resizes to the given size, so a
        // smaller source is enlarged; maxResolution is recorded only in this branch.
        if (scale != 1) {
            wobbleInstance.maxResolution = maxResolution;
            // An odd dimension is reduced by one to make it even, so 1081 becomes 1080.
            if (width % 2 == 1) { --width; }
            if (height % 2 == 1) { --height; }
            wobbleInstance.bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            Bitmap newMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
            wobbleInstance.openCVMotionFilter = getMotionFilterFor(wobbleInstance.bitmap, metaData, (scale/normalizedScale));
            wobbleInstance.maskMat = getMaskMatFor(newMaskBitmap);
            // The scaled mask is needed only to build the Mat, so it is recycled straight after.
            newMaskBitmap.recycle();
        } else {
            // The instance holds the caller's own bitmap here, not a scaled copy.
            wobbleInstance.bitmap = originalBitmap;
            wobbleInstance.openCVMotionFilter = getMotionFilterFor(originalBitmap, metaData, (scale/normalizedScale));
            wobbleInstance.maskMat = getMaskMatFor(maskBitmap);
        }
        return wobbleInstance;
    }

    public void saveToDB(String videoLink, String bgAudioPath, String bgAudioId, Bitmap origImage, Bitmap maskImage, ArrayList<MotionPoints> pointsArray, WobbleHelper.UploadType uploadType, int frameLength, int resolution, VideoGroupFilter mFilter, Interfaces.IDraftOperationListener dbListener) {
        // Coordinates are saved with factor 1, at the pixel size of origImage.
        AnimItem.Metadata metadata = getMetadata(origImage, pointsArray, frameLength, resolution, 1);

        if (mFilter.isOverlayAdded()) {
            Layer overlayLayer = mFilter.getOverlayLayer();
            metadata.overlayPath = overlayLayer.mPath;
            metadata.transparency = overlayLayer.getTransparency();
            metadata.blendMode = overlayLayer.blendMode;
            metadata.strength = overlayLayer.mStrength;
            // Layer ids must be numeric or parseInt throws, and the texture view must supply at
            // least four corner points.
            metadata.selectedIndex = Integer.parseInt(overlayLayer.id);
            metadata.thumbPath = overlayLayer.mThumb;
            ArrayList<Point> pointArray = overlayLayer.textureView.getPtArray();
            String dataPointsString = "";
            // The four corners are joined as "x,y|x,y|x,y|x,y", the same pattern used for motion
            // chains.
            dataPointsString = pointArray.get(0).x+","+ pointArray.get(0).y;
            dataPointsString += ("|"+ pointArray.get(1).x+","+ pointArray.get(1).y);
            dataPointsString += ("|"+ pointArray.get(2).x+","+ pointArray.get(2).y);
            dataPointsString += ("|"+ pointArray.get(3).x+","+ pointArray.get(3).y);
            metadata.ptArray = dataPointsString;
        }

        if (mFilter.isPngSequnceAdded()) {
            List<Layer> apngLayer = mFilter.getApngLayer();
            List<String> items = new ArrayList<>();
            List<AnimItem.PNG> pnglist = new ArrayList<>();
            AnimItem.PNG mpng;
            // Each PNG-sequence layer becomes an AnimItem.PNG with the overlay's fields plus its
            // type and corner string.
            for (Layer pngLayer : apngLayer) {
                mpng = new AnimItem.PNG();
                mpng.pngPath = pngLayer.mPath;
                mpng.transparency = pngLayer.getTransparency();
                mpng.blendMode = pngLayer.blendMode;
                mpng.strength = pngLayer.mStrength;
                mpng.selectedIndex = Integer.parseInt(pngLayer.id);
                mpng.thumbPath = pngLayer.mThumb;
                mpng.type = pngLayer.type;
                ArrayList<Point> pointArray = pngLayer.textureView.getPtArray();
                String dataPointsString = "";
                dataPointsString = pointArray.get(0).x + "," + pointArray.get(0).y;
                dataPointsString += ("|" + pointArray.get(1).x + "," + pointArray.get(1).y);
                dataPointsString += ("|" + pointArray.get(2).x + "," + pointArray.get(2).y);
                dataPointsString += ("|" + pointArray.get(3).x + "," + pointArray.get(3).y);

                mpng.setPNGPointArray(dataPointsString);
                pnglist.add(mpng);
                items.add(dataPointsString);
            }
            metadata.setPNGList(pnglist);
        }

        // Filter and audio settings are copied last, just before the record is inserted.
        metadata.adjustment = mFilter.getAdjustment();
        metadata.glitchMode = mFilter.getGlitchMode();
        metadata.animationMode = mFilter.getAnimationMode();
        metadata.mSpeed = mFilter.getSpeed();
        metadata.mTilt = mFilter.getTilt();
        metadata.audioId = bgAudioId;
        metadata.audioPath = bgAudioPath;
        // Both bitmaps are stored with the metadata under the WOBBLE module, and dbListener is
        // passed through to insert.
        WobbleHelper.getInstance().insert(origImage, maskImage, metadata, uploadType, WobbleHelper.Module.WOBBLE, videoLink, null, dbListener);
    }

    /**
     * Fits the playback image under a maximum pixel count while keeping its aspect ratio. For
     * example, 3000x4000 (12,000,000 px) with maxResolution 3,000,000 gives scale 2 and a
     * 1500x2000 bitmap.
     */
    public WobbleInstance getWobbleInstanceFor(Bitmap originalBitmap, Bitmap maskBitmap, AnimItem.Metadata metaData, int maxResolution, float normalizedScale) {
        WobbleInstance wobbleInstance = new WobbleInstance();
        float currentResolution = originalBitmap.getWidth()*originalBitmap.getHeight();
        float scale = (float) Math.sqrt(currentResolution/maxResolution);

        // never upscale
        if (!(scale > 1)) {
            // Any scale of 1 or less, and NaN, becomes 1, so a smaller image is used as it is.
            scale = 1;
        }
        if (scale > 1) {
            wobbleInstance.maxResolution = maxResolution;

            // Truncation and even-rounding can leave the result slightly under the budget: 1003 /
            // 2 truncates to 501, which then becomes 500.
            int width = (int) (originalBitmap.getWidth()/scale);
            int height = (int)(originalBitmap.getHeight()/scale);
            if (width % 2 == 1) { --width; }
            if (height % 2 == 1) { --height; }
            wobbleInstance.bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            // With a recycled mask only the scaled bitmap is set, and the filter and mask Mat stay
            // null for callers to handle.
            if (!maskBitmap.isRecycled()) {
                Bitmap newMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, width, height, true);
                wobbleInstance.openCVMotionFilter = getMotionFilterFor(wobbleInstance.bitmap, metaData, (scale / normalizedScale));
                wobbleInstance.maskMat = getMaskMatFor(newMaskBitmap);
                newMaskBitmap.recycle();
            }
        } else {
            wobbleInstance.bitmap = originalBitmap;
            // Here scale is exactly 1, so stored coordinates are divided by 1/normalizedScale,
            // which multiplies them by normalizedScale.
            wobbleInstance.openCVMotionFilter = getMotionFilterFor(originalBitmap, metaData, (scale/normalizedScale));
            wobbleInstance.maskMat = getMaskMatFor(maskBitmap);
        }
        return wobbleInstance;
    }

    /**
     * Holds one playback setup: the image, its grey mask Mat and the configured filter. The
     * manager writes the private fields directly. The class has no release logic of its own, and
     * isReleased is only a flag that callers set and read.
     */
    public class WobbleInstance {
        private Bitmap bitmap;
        private boolean isReleased;

        public boolean isReleased() {
            return isReleased;
        }

        public void setReleased(boolean released) {
            isReleased = released;
        }

        private Mat maskMat;

        public int getMaxResolution() {
            return maxResolution;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Mat getMaskMat() {
            return maskMat;
        }

        public OpenCVMotionFilter getOpenCVMotionFilter() {
            return openCVMotionFilter;
        }

        private OpenCVMotionFilter openCVMotionFilter;
        /**
         * The pixel budget used when the image was resized; it stays 0 when the original was kept.
         */
        private int maxResolution;
    }
}
