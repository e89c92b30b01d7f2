package com.peldanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as a new process on a device would. Robolectric keeps one class loader for all
 * tests, so the static singletons an earlier test left (preferences, database, folders, Glide) are
 * dropped first; the host gets an H.264 decoder, as a device has. Tests using it are annotated
 * with @LazyApplication(ON), so the application is created here.
 */
public final class AppProcess {

    private static final String[][] SINGLETONS = {
            {"com.peldanex.managers.DeviceResourceManager", "mSettings"},
            {"com.peldanex.dbhelper.BaseDBHelper", "mDB"},
            {"com.peldanex.dbhelper.WobbleHelper", "instance"},
            {"com.peldanex.managers.SDCardManager", "mSdCardManager"},
            {"com.peldanex.payment.PurchaseManager", "mPurchaseManager"},
            {"com.peldanex.purchase.billing.BillingClientLifecycle", "INSTANCE"},
            {"com.peldanex.util.ads.AdLoader", "mLoader"},
            {"com.peldanex.util.WobbleEventBus", "mInstance"},
            {"com.peldanex.managers.DeeplinkManager", "_instance"},
            {"com.bumptech.glide.Glide", "glide"},
    };

    public static Application start() {
        for (String[] singleton : SINGLETONS) setStatic(singleton[0], singleton[1], null);
        setStatic("com.bumptech.glide.request.target.ViewTarget", "isTagUsedAtLeastOnce", false);
        // The file provider keeps each authority's roots, which lie in the last test's storage.
        setStatic("androidx.core.content.FileProvider", "sCache", new java.util.HashMap<>());
        ShadowMediaCodecList.addCodec(h264Decoder());
        com.google.android.exoplayer2.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
        return RuntimeEnvironment.getApplication();
    }

    /** The activity of the manifest's launcher intent, set up and settled. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static ActivityController<? extends Activity> controller;

    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(cls, intent).setup();
            settle();
            controller.visible();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The user leaves the last launched screen and comes back to it. */
    public static void leaveAndReturn() {
        controller.pause().stop().restart().start().resume();
        settle();
    }

    /**
     * Runs what is due on the main looper, including what background threads post meanwhile, and
     * two seconds of delayed work.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static void setStatic(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException ignored) {
            // Not part of this build.
        }
    }

    private static MediaCodecInfo h264Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        return MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
    }
}
