/*
 * Static helpers shared across the app: bitmap and drawable conversion, device, network and locale
 * queries, timestamped output file naming, SHA-512 request tokens, and small view and keyboard
 * tweaks. Most methods reach the platform through BaseApplication.getInstance(), so the
 * application object must exist before they are called. Request signing runs from getRequestToken
 * into getDynamicSalt, which hashes getDeviceId plus the native layer string, and getSha512Hex
 * hashes each joined string. Two static fields are shared between calls: a ConnectivityManager
 * that hasInternetAccess caches on first use, and a connection-type array that getConnectionType
 * builds lazily or resetDownloadImageSettings rebuilds.
 */
package com.peldanex.util;

import androidx.collection.LruCache;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.GLApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.managers.SDCardManager;
import com.peldanex.util.feed.Enums;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;

public class Utils {


    public static final int DEFAULT_FONT_SIZE = 17;

    /**
     * Compares after scaling by 100000 and rounding, so values that match to five decimals compare
     * equal: 0.123454 and 0.123451 both become 12345 and the result is 0. Math.round(float) clamps
     * to the int range, so all magnitudes above about 21474.8 compare equal.
     */
    public static int compareFloat(final float a, final float b) {
        final int a1 = Math.round(a * 100000);
        final int b1 = Math.round(b * 100000);
        if (a1 > b1) {
            return 1;
        } else if (a1 < b1) {
            return -1;
        } else {
            return 0;
        }
    }

    public static Bitmap copy(final Bitmap source) {
        // A null source returns null. Otherwise the result is a new mutable bitmap that keeps the
        // source's config, and only a source that reports no config is copied as ARGB_8888.
        if (source != null) {
            final Bitmap.Config c = source.getConfig();
            // We copy the bitmap to change the config to ARGB8888
            return c != null ? source.copy(c, true) : source.copy(
                    Bitmap.Config.ARGB_8888, true);
        }
        return null;
    }


    /**
     * Scales by the display's horizontal physical dpi over the 160 dpi baseline, read from the
     * application's resources, so 10 dp on a screen reporting xdpi 320 gives round(10 * 2) = 20
     * px.
     */
    public static int dpToPx(final Context context, final int dp) {
        return Math.round(dp
                * (BaseApplication.getInstance().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dpToPx(final int dp) {
        return dpToPx(BaseApplication.getInstance(), dp);
    }

    /**
     * The nine-patch chunk is read from the bitmap itself, so the bitmap needs to carry one; it is
     * then stretched to fill rect on the canvas.
     */
    public static void drawNinePath(final Canvas canvas, final Bitmap bitmap,
                                    final Rect rect) {
        new NinePatch(bitmap, bitmap.getNinePatchChunk(), null).draw(canvas,
                rect);
    }

    /**
     * Bitmap drawables with a nonzero height are scaled so their intrinsic height becomes
     * maxHeight, keeping the aspect ratio: maxHeight 100 and intrinsic height 50 give scale 2,
     * turning a 40 x 50 bitmap into 80 x 100. Any other drawable, or a bitmap drawable with no
     * usable bitmap, is drawn into a new square ARGB_8888 bitmap with maxHeight on each side.
     */
    public static Bitmap drawableToBitmap(final int maxHeight,
                                          final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bmd = (BitmapDrawable) drawable;
            final Bitmap bitmap = bmd.getBitmap();
            if (bitmap != null && bitmap.getHeight() > 0) {
                final int bmOriginalWidth = bitmap.getWidth();
                final int bmOriginalHeight = bitmap.getHeight();
                final Matrix matrix = new Matrix();
                // Multiplying by 1.0f forces float division; with ints, 100 / 150 would give a
                // scale of 0.
                final float scale = maxHeight * 1.0f
                        / bmd.getIntrinsicHeight();
                matrix.postScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0,
                        bmOriginalWidth, bmOriginalHeight, matrix, true);
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(maxHeight, maxHeight,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The paint flags turn on dithering, anti-aliasing and bitmap filtering for the layer when it
     * is composited.
     */
    public static void enableHardwareAcceleration(final View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(
                Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Uses the same paint as the hardware variant, but the view is rendered into a software layer.
     */
    public static void enableSoftwareAcceleration(final View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(
                Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Rasterises at the drawable's intrinsic pixel size into a new ARGB_8888 bitmap. A drawable
     * with an intrinsic width or height of zero or less makes createBitmap throw.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap getBitmap(final VectorDrawable vectorDrawable) {
        final Bitmap bitmap = Bitmap
                .createBitmap(vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * A bitmap drawable hands back its own bitmap, while both vector types are drawn at intrinsic
     * size into a new ARGB_8888 bitmap. Any other type, including a null drawable because
     * instanceof fails on null, throws IllegalArgumentException.
     */
    public static Bitmap getBitmapFromDrawable(final Context context, final int drawableId) {
        final Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat
                || drawable instanceof VectorDrawable) {
            final Bitmap bitmap = Bitmap
                    .createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException(
                    "unsupported drawable type");
        }
    }

    /**
     * Falls back to ARGB_8888 when the bitmap reports no config, the same fallback that copy uses.
     */
    public static Bitmap.Config getConfig(final Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * Builds the array on the first call through resetDownloadImageSettings, then returns that
     * same shared instance, so a caller that writes into it changes what every later caller sees.
     */
    public static Enums.ConnectionType[] getConnectionType(final Context context) {
        if (mConnectionType == null) {
            resetDownloadImageSettings(context);
        }
        return mConnectionType;
    }

    public static String getDeviceId() {


        // The id is the device model, an underscore, and the secure ANDROID_ID setting.
        String deviceID = Build.MODEL + "_";
        deviceID += Settings.Secure.getString(BaseApplication.getInstance()
                        .getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            // URL encoding turns spaces and reserved characters into escapes, so a model of "Model
            // X" becomes "Model+X_..."; if encoding throws, the unencoded string is returned.
            deviceID = URLEncoder.encode(deviceID, "UTF-8");
        } catch (Exception e) {
        }
        return deviceID;
    }

    public static String getDeviceMemory() {
        String availableMemory = "NOT SET";
        // Before Lollipop the method returns the literal NOT SET without querying memory.
        if (hasLollipop()) {
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            final ActivityManager activityManager = (ActivityManager) BaseApplication
                    .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // totalMem is total RAM in bytes, and dividing by 1048576 gives binary megabytes, so
            // 4294967296 bytes reports 4096MB.
            final long availableMnemory = mi.totalMem / 1048576L;
            availableMemory = availableMnemory + "MB";

        }
        return availableMemory;
    }

    public static String getDeviceName(final Context context) {
        return Build.MODEL;
    }

    /**
     * Formats in the default locale as day, short month name and year; any failure while
     * formatting returns an empty string.
     */
    public static String getDisplayDate(final long savedtime) {
        try {
            final SimpleDateFormat df = new SimpleDateFormat(
                    "dd MMM yyyy");
            final Calendar expirecal = Calendar.getInstance();
            expirecal.setTimeInMillis(savedtime);

            return df.format(expirecal.getTime());
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * The salt depends only on the device id and the native layer string, so it changes only when
     * one of those two inputs changes.
     */
    public static String getDynamicSalt() {
        return getSha512Hex(getDeviceId() + "|"
                + BaseApplication.getInstance().getJNILayerString());
    }

    /**
     * Saves the bitmap through MediaStore.insertImage with a title of QR_ followed by a
     * second-resolution timestamp and .png. When the insert returns null, null is returned instead
     * of a Uri.
     */
    public static Uri getImageUri(final Context inContext, final Bitmap inImage) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        final String uri = MediaStore.Images.Media.insertImage(
                inContext.getContentResolver(), inImage,
                "QR_" + timeStamp + ".png",
                null);

        return uri == null ? null : Uri.parse(uri);
    }

    public static String getLanguageId() {

        // Locale.toString joins language, country and variant with underscores.
        final String Language = String.valueOf(Locale.getDefault());

        final String[] parts = Language.split("_");

        String Languageid = Language;

        // Only the first two parts are kept and joined with a hyphen, so en_US becomes en-US and a
        // bare en stays en.
        if (parts.length > 1) {
            Languageid = parts[0] + "-" + parts[1];

        }

        return Languageid;
    }

    /**
     * Hong Kong, Taiwan and mainland Chinese locales map to resource-style qualifiers such as
     * zh-rTW. Every other locale has each underscore replaced with a hyphen, so en_US gives en-US,
     * and a null or empty locale gives en.
     */
    public static String getLocale() {
        final Locale currentLocale = Locale.getDefault();
        if (currentLocale == null
                || TextUtils.isEmpty(currentLocale.toString())) {
            return "en";
        } else {
            if (currentLocale.toString().startsWith("zh_HK")) {
                return "zh-rHK";
            } else if (currentLocale.toString().startsWith("zh_TW")) {
                return "zh-rTW";
            } else if (currentLocale.toString().startsWith("zh_CN")) {
                return "zh-rCN";
            } else {
                return currentLocale.toString().replace("_", "-");
            }
        }
    }

    public static LruCache<String, Bitmap> getLruCache(
            final int maxCacheSizeInBytes) {
        return new LruCache<String, Bitmap>(maxCacheSizeInBytes);
    }

    /**
     * Returns WiFi for a connected Wi-Fi network and a generation label chosen by subtype for
     * connected mobile networks (HSPAP gives 3G, LTE gives 4G). Any other connected network or
     * unlisted subtype gives UNKNOWN, and no active network or a disconnected one gives
     * NO_CONNECTION.
     */
    public static String getNetworkType() {
        final ConnectivityManager cm = (ConnectivityManager) BaseApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WiFi";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT: {
                            return "2G";
                        }
                        case TelephonyManager.NETWORK_TYPE_CDMA: {
                            return "2G";
                        }
                        case TelephonyManager.NETWORK_TYPE_EDGE: {
                            return "2G";
                        }
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_GPRS: {
                            return "2G";
                        }
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            return "2G";
                        }
                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            return "4G";
                        }
                        case TelephonyManager.NETWORK_TYPE_UMTS: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_EHRPD: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_HSDPA: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_HSPA: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_HSPAP: {
                            return "3G";
                        }
                        case TelephonyManager.NETWORK_TYPE_HSUPA: {
                            return "3G";
                        }
                        default: {
                            return "UNKNOWN";
                        }
                    }

                }
                // Reached for connected networks that are neither Wi-Fi nor mobile.
                return "UNKNOWN";

            } else {
                return "NO_CONNECTION";
            }
        }

        return "NO_CONNECTION";
    }

    /**
     * Places the file under the public Movies directory in Wobble/Wobble GIF, named by a
     * second-resolution timestamp, so two calls in the same second return the same path. Only the
     * parent folders are created; the file itself is not.
     */
    public static File getNewGifFile() {
        final File newdir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        final File file = new File(newdir, "Wobble/Wobble GIF/" + timeStamp
                + ".gif");

        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Builds a timestamped name under the SD card manager's destination path, with type as the
     * extension. Muted files use one underscore after Temp_Wobble and unmuted ones use two, so
     * type mp3 gives Temp_Wobble__<stamp>.mp3 when not muted.
     */
    public static File getNewTempAudioFile(final boolean isMuted, final String type) {
        final String AUDIO_DUPLQCATE_PATH = SDCardManager.getInstance()
                .getDestinationPath();

        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // The name is appended to the destination path string as it is, with no separator added
        // between them.
        final String path = AUDIO_DUPLQCATE_PATH
                + (isMuted ? "Temp_Wobble_" + timeStamp + "." + type
                : "Temp_Wobble__" + timeStamp + "." + type);

        final File file = new File(path);

        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Muted videos get an underscore after the timestamp (<stamp>_.mp4 against <stamp>.mp4) in the
     * public Movies/Wobble/Wobble Video folder. Parent folders are created, but not the file.
     */
    public static File getNewVideoFile(final boolean isMuted) {
        final File newdir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        final File file = new File(newdir, "Wobble/Wobble Video/"
                + (isMuted ? timeStamp + "_" : timeStamp) + ".mp4");

        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * The character class keeps digits, hyphens and question marks, since ? inside brackets is a
     * literal, and removes everything else: "a-?3 b4" becomes "-?34".
     */
    public static String getNumerics(final String str) {
        return str.replaceAll("[^-?0-9]+", "");
    }

    public static String getOS() {
        return "ANDROID";
    }

    public static String getOsVersion(final Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Fills and returns a fresh MemoryInfo from the given context's activity manager; callers read
     * totalMem, which is in bytes.
     */
    public static ActivityManager.MemoryInfo getRamSizeInMeg(final Context context) {
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Joins method name, API key, timestamp and dynamic salt with | separators and hashes the
     * whole with SHA-512, so the same method, key and timestamp on the same device give equal
     * tokens.
     */
    public static String getRequestToken(final String methodName,
                                         final String apiKey, final long timeStamp) {

        return getSha512Hex(methodName + "|" + apiKey + "|" + timeStamp
                + "|" + getDynamicSalt());

    }

    /**
     * Returns the default display's height in pixels from Display.getSize, or -1 when there is no
     * default display.
     */
    public static int getScreenHeight(final Context context) {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            final Point size = new Point();
            display.getSize(size);

            return size.y;
        }

        return -1;
    }

    /**
     * Same lookup as getScreenHeight but returns the width, again -1 without a default display.
     */
    public static int getScreenWidth(final Context context) {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            final Point size = new Point();
            display.getSize(size);

            return size.x;
        }
        return -1;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 128 lowercase hex
     * characters for the 64-byte digest. Returns null if the SHA-512 algorithm is unavailable.
     */
    public static String getSha512Hex(final String text) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(text.getBytes());
            final byte[] sha = md.digest();
            return new String(Hex.encodeHex(sha));

        } catch (final NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Unlike the muted and unmuted variants, the temporary GIF name always uses the
     * double-underscore form, Temp_Wobble__<stamp>.gif, appended straight onto the destination
     * path.
     */
    public static File getTempGifFile() {
        final String GIF_DUPLQCATE_PATH = SDCardManager.getInstance()
                .getDestinationPath();

        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        final String path = GIF_DUPLQCATE_PATH + "Temp_Wobble__" + timeStamp
                + ".gif";

        final File file = new File(path);

        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Follows the same naming rule as getNewTempAudioFile with a fixed .mp4 extension: one
     * underscore when muted, two otherwise.
     */
    public static File getTempVideoFile(final boolean isMuted) {
        final String VIDEO_DUPLQCATE_PATH = SDCardManager.getInstance()
                .getDestinationPath();

        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        final String path = VIDEO_DUPLQCATE_PATH
                + (isMuted ? "Temp_Wobble_" + timeStamp + ".mp4"
                : "Temp_Wobble__" + timeStamp + ".mp4");

        final File file = new File(path);

        file.getParentFile().mkdirs();
        return file;
    }

    public static String getPrivacyPolicy() {

        return "https://docs.google.com/document/d/e/DOCUMENT_ID/pub";
    }

    public static String getTnC() {

        return "https://docs.google.com/document/d/e/DOCUMENT_ID/pub";
    }

    /**
     * Reads the stored PREFF_UTM_SOURCE preference and reports Organic when it is missing or
     * empty.
     */
    public static String getUtmSource() {
        final String result = DeviceResourceManager.getStringPreferences(
                BaseApplication.getInstance(), "PREFF_UTM_SOURCE");
        return TextUtils.isEmpty(result) ? "Organic" : result;
    }

    /**
     * If the package manager cannot find this app's own package, the stack trace is printed and
     * 100 is returned in place of a version code.
     */
    public static int getVersionCode(final Context context) {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pInfo.versionCode;

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Same lookup as getVersionCode; if the package is not found, "1.0.0" is returned instead.
     */
    public static String getVersionName(final Context context) {
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pInfo.versionName;

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    /**
     * The ConnectivityManager is fetched once and kept in mCM for later calls; the result is true
     * only for an active network that reports itself connected.
     */
    public static boolean hasInternetAccess() {
        if (mCM == null) {
            mCM = ((ConnectivityManager) BaseApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
        }

        final NetworkInfo activeNetwork = mCM.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected()) ? true
                : false;
    }

    /**
     * Checks for API 17, JELLY_BEAN_MR1, the level at which the Activity.isDestroyed call used by
     * isActivityAlive exists.
     */
    public static final boolean hasJellybean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static final boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static final boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean hasMarshMellow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean hasPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * A null view does nothing, and any exception while hiding the keyboard is swallowed, so
     * exceptions from it do not reach the caller.
     */
    public static void hideSoftKeyboard(final Context context, final View view) {
        if (view != null) {
            try {
                final InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            } catch (final Exception e) {
            }

        }

    }

    /**
     * The stream is read to the end but not closed, so the caller still owns it and must close it.
     */
    public static String inputStreamToString(final InputStream inputStream)
            throws IOException {
        // Reads until the end of the stream, and decodes the bytes with the platform default
        // charset.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityAlive(final Activity activity) {
        return (activity != null && !activity.isDestroyed() && !activity
                .isFinishing());
    }

    /**
     * Parses MM/dd/yyyy and compares the birth date at midnight against now minus 13 calendar
     * years, so a 13th birthday that falls today counts once the day has started. Parsing is
     * lenient by default, so month 13 rolls into the next year instead of failing. An unparseable
     * string prints its stack trace and returns false.
     */
    public static boolean isAgeGreaterThan13(final String dob) {
        boolean flag = false;

        try {
            final Date date = new SimpleDateFormat("MM/dd/yyyy")
                    .parse(dob);
            final Calendar limit = Calendar.getInstance();
            limit.add(Calendar.YEAR, -13);

            // 13 calendar years, so leap days are counted
            if (date.before(limit.getTime())) {
                flag = true;
            }

        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * From API 17 the activity must also not be destroyed; on older versions only null and
     * finishing are checked.
     */
    public static boolean isAlive(final Activity activity) {
        if (hasJellybean()) {
            return isActivityAlive(activity);
        } else {
            return (activity != null && !activity.isFinishing());
        }
    }

    /**
     * Uses decimal units: totalMem in bytes over 1000000 gives megabytes, which are compared with
     * minRamSizeInGb times 1000. A 2900000000-byte device gives 2900, below 3000, so a 3 GB
     * minimum returns false. Before Lollipop the answer is false.
     */
    public static boolean isDeviceWithRamSize(final Context context,
                                              final float minRamSizeInGb) {
        if (!hasLollipop()) {
            return false;
        }
        final float ramSizeInMB = getRamSizeInMeg(context).totalMem / 1000000f;

        if (ramSizeInMB < minRamSizeInGb * 1000) {
            return false;
        }

        return true;
    }

    /**
     * Reads total RAM through the GL application instance in decimal megabytes and treats anything
     * under 2800 as low end; 3000000000 bytes gives 3000 and returns false.
     */
    public static boolean isLowEndDevice() {

        final float ramSizeInMB = getRamSizeInMeg(GLApplication.getInstance()).totalMem / 1000000f;

        if (ramSizeInMB < 2800) {
            return true;
        }

        return false;
    }

    /**
     * Reflects the static isOverlaySupported flag on WobbleApplication at the time of the call.
     */
    public static boolean isOverlaySupported() {
        return WobbleApplication.isOverlaySupported;
    }

    /**
     * The suffix check is case sensitive, so .SVG returns false; null and empty URLs also return
     * false.
     */
    public static boolean isSvg(final String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".svg");
    }

    /**
     * Asks the package manager for the YouTube app's package; a NameNotFoundException means it is
     * absent and leaves the result false.
     */
    public static boolean isYoutubeInstalled(final Context outerContext) {
        boolean app_installed = false;
        try {
            if (outerContext.getPackageManager()
                    .getPackageInfo("com.google.android.youtube", 0) != null) {
                app_installed = true;

            }

        } catch (final PackageManager.NameNotFoundException e) {
        }

        return app_installed;
    }

    /**
     * Numbers under 1000 in absolute value are truncated to an integer; larger ones take their
     * unit from the count of whole thousands given by log10. The sign is dropped, since only the
     * absolute value is formatted.
     */
    public static String minimizeNumInThousands(final double num) {

        final double d = num;
        double absD = Math.abs(d);
        String value = "";
        if (absD < 1000) {
            value = String.valueOf((int) absD);
        } else {
            final char[] units = {'K', 'M', 'B', 'T'};
            // For 1530000, log10 is about 6.18, so powerTime is 2, the value becomes 1.53, is
            // formatted as 1.5 and gets units[1], giving 1.5M. A trailing .0 is removed, so 2000
            // gives 2K.
            final int powerTime = (int) (Math.log10(absD) / 3);
            absD /= java.lang.Math.pow(1000, powerTime);
            value = String.format(Locale.ENGLISH, "%.1f%s", absD,
                            units[powerTime - 1])
                    .replace(".0", "");
        }

        return value;

    }

    /**
     * Returns a value from min to max inclusive: min 3 and max 5 call nextInt(3), giving 0 to 2,
     * plus 3, so 3 to 5. A max below min makes the bound zero or negative, which Random.nextInt
     * rejects with IllegalArgumentException.
     */
    public static int randInt(final int min, final int max) {

        // Usually this can be a field rather than a method variable
        final Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Replaces the shared array with a new one listing high speed, low speed and Wi-Fi in that
     * order; arrays handed out earlier by getConnectionType are separate objects and keep their
     * old contents.
     */
    public static void resetDownloadImageSettings(final Context context) {
        mConnectionType = new Enums.ConnectionType[3];
        mConnectionType[0] = Enums.ConnectionType.H_SPEED;
        mConnectionType[1] = Enums.ConnectionType.L_SPEED;
        mConnectionType[2] = Enums.ConnectionType.WIFI;
    }

    /**
     * A non-empty path goes to the media scanner, which reports through the listener when the scan
     * finishes. An empty or null path calls the listener at once with a null path and Uri, so the
     * listener must be non-null in that case.
     */
    public static void scanMedia(final Context context, final String path,
                                 final MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
        if (!TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(context, new String[]{path},
                    null, onScanCompletedListener);
        } else {
            onScanCompletedListener.onScanCompleted(null, null);
        }

    }

    /**
     * fontName is treated as a file path for Typeface.createFromFile, not as an asset name.
     */
    public static void setFont(final String fontName, final TextView tv) {
        final Typeface tf = Typeface.createFromFile(fontName);
        tv.setTypeface(tf);
    }

    /**
     * Forces the soft keyboard through toggleSoftInput with SHOW_FORCED; when the input method
     * service is unavailable, the call is skipped.
     */
    public static void showKeyBoard(final Context context) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

    }

    /**
     * Raises the snackbar text's line limit to 5 and applies the app's text and background colours
     * before showing it; if the snackbar has no view, it is shown without these changes.
     */
    public static void showMultilineSnackBar(final Snackbar snackbar) {

        final View sncakbarView = snackbar.getView();
        if (sncakbarView != null) {

            final TextView tv = sncakbarView
                    .findViewById(R.id.snackbar_text);
            tv.setMaxLines(5);
            tv.setTextColor(BaseApplication.getInstance().getResources()
                    .getColor(R.color.generic_text_color));
            sncakbarView.setBackgroundColor(BaseApplication.getInstance()
                    .getResources().getColor(R.color.content_background));

        }

        snackbar.show();
    }

    /**
     * Cached on first use by hasInternetAccess and reused afterwards.
     */
    private static ConnectivityManager mCM;

    /**
     * Null until getConnectionType or resetDownloadImageSettings first builds it.
     */
    private static Enums.ConnectionType[] mConnectionType;
    private static long hour = (60 * 60);

    private static long day = (hour * 24);

    /**
     * Returns true without consulting any stored consent.
     */
    public static boolean isEuConsentAccepted() {
        return true;
    }
}
