/*
 * Replaces the device media store with an in-memory SQLite table served through a content
 * provider, then fills it with image rows. The tests check GalleryManager's recents list, the path
 * FileUtils resolves for a recent, and the bitmap PhotoActivity decodes when a recent is picked.
 * Before each test the app starts, a fresh empty store is installed and write-storage permission
 * is granted, so rows never carry over. The decode test lowers ResolutionConstants' static maximum
 * resolution for the pick and restores it in a finally block.
 */
package com.peldanex.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.provider.MediaStore;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.util.ResolutionConstants;
import com.peldanex.ui.activities.PhotoActivity;
import com.peldanex.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The rules the photo pick rests on: which recents are listed and how a picked file is decoded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryRulesTest {

    /**
     * A media store that answers queries with SQL over its image rows, as the device's does; a Uri
     * ending in a row id asks for that row.
     */
    public static class SqlMediaStore extends ContentProvider {
        /**
         * Static, so install, add and query share one database; each install replaces it with a
         * new empty one.
         */
        static SQLiteDatabase db;

        /** An empty store, installed as the device's. */
        public static void install() {
            // A null path gives an in-memory database that vanishes with its handle.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, datetaken INTEGER, date_added INTEGER)");
            // Registered under MediaStore.AUTHORITY, so resolver queries for images reach this
            // provider.
            Robolectric.setupContentProvider(SqlMediaStore.class, MediaStore.AUTHORITY);
        }

        /** An image of the Camera album, taken and added at the given time; returns its row id. */
        public static long add(String path, String mimeType, long date) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, path);
            // Every row lands in the same Camera bucket.
            row.put(MediaStore.Images.Media.BUCKET_ID, "Camera");
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            row.put(MediaStore.Images.Media.DATE_TAKEN, date);
            row.put(MediaStore.Images.Media.DATE_ADDED, date);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            return db.insert("images", null, row);
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getLastPathSegment();
            // A numeric last segment replaces the caller's selection with a lookup by _id. Any
            // other Uri runs the caller's projection, selection and order as given.
            if (TextUtils.isDigitsOnly(id)) {
                selection = MediaStore.Images.Media._ID + "=?";
                args = new String[]{id};
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        /**
         * The remaining operations do nothing, since the tests only query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void device() {
        app = AppProcess.start();
        SqlMediaStore.install();
        // Granted before any activity opens, so the recents can be read.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private PhotoActivity open() {
        return (PhotoActivity) AppProcess.launch(new Intent(app, PhotoActivity.class));
    }

    private static RecyclerView recents(PhotoActivity activity) {
        return activity.findViewById(R.id.content_frame).findViewById(R.id.recyclerView);
    }

    @Test
    public void recentsAreJpegAndPngOnlyNewestFirstAndTheGridStopsAt100() {
        // 130 photos taken in shuffled order; every 13th is a GIF or WebP, which the recents leave out.
        for (int i = 0; i < 130; i++) {
            // Rows where i % 13 == 0 (i = 0, 13, …, 117, ten rows) get GIF or WebP; the rest
            // alternate between PNG and JPEG. That leaves 120 of 130.
            String mimeType = i % 13 == 0 ? (i % 2 == 0 ? "image/gif" : "image/webp") : (i % 2 == 0 ? "image/png" : "image/jpeg");
            // 37 and 130 share no factor, so i*37 % 130 takes each value 0..129 once. Every date
            // is distinct in shuffled order; for example, i = 1 gives 37000 and i = 4 gives 148 %
            // 130 = 18, so 18000.
            SqlMediaStore.add("/sdcard/DCIM/" + i + ".img", mimeType, (i * 37 % 130) * 1000L);
        }
        List<Uri> recents = GalleryManager.getInstance().getAlbumThumbnails(app);
        assertEquals(120, recents.size());
        long previous = Long.MAX_VALUE;
        for (Uri uri : recents) {
            // The file name's number is recovered from the last segment of the file Uri.
            int i = Integer.parseInt(uri.getLastPathSegment().replace(".img", ""));
            assertNotEquals(uri.toString(), 0, i % 13);
            assertEquals("file", uri.getScheme());
            // Dates must strictly decrease along the list, which means newest first.
            assertTrue(uri + " out of order", i * 37 % 130 * 1000L < previous);
            previous = i * 37 % 130 * 1000L;
        }

        // The list holds 120 recents, but the grid's adapter shows only 100.
        assertEquals(100, recents(open()).getAdapter().getItemCount());
    }

    @Test
    public void aRecentWhoseNameHoldsAHashOrQuestionMarkLeadsToItsOwnFile() {
        // The # and ? in the name are reserved characters in Uri syntax, yet the path must come
        // back intact.
        SqlMediaStore.add("/sdcard/DCIM/Party #1?.jpg", "image/jpeg", 1000L);
        List<Uri> recents = GalleryManager.getInstance().getAlbumThumbnails(app);
        // The pick resolves the recent's Uri to the file it decodes.
        assertEquals("/sdcard/DCIM/Party #1?.jpg", FileUtils.getPath(app, recents.get(0)));
    }

    @Test
    public void aPickIsSampledNoSmallerThanTheMaximumAndTurnedUprightByItsExif() throws Exception {
        // A camera photo stored sideways, 3240x1440: red on the left half, blue on the right; EXIF says turn 90°.
        Bitmap sideways = Bitmap.createBitmap(3240, 1440, Bitmap.Config.ARGB_8888);
        sideways.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle covers x 0..1620, the left half.
        new Canvas(sideways).drawRect(0, 0, 1620, 1440, red);
        File file = new File(app.getCacheDir(), "sideways.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            sideways.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the EXIF tag says to turn the image; the pixels stay stored sideways.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        SqlMediaStore.add(file.getAbsolutePath(), "image/jpeg", 1000L);

        PhotoActivity activity = open();
        // The originals are saved because these are shared static fields that other tests read.
        int maxWidth = ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH;
        int maxHeight = ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT;
        // A device whose decoder stops at 720p: 3240x1440 into 1080x720 samples by min(3, 2) = 2.
        ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH = ResolutionConstants.HD_WIDTH;
        ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT = ResolutionConstants.HD_HEIGHT;
        try {
            RecyclerView grid = recents(activity);
            // The grid is measured and laid out by hand so that child 0, the single recent, exists
            // to be clicked.
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 720, 1280);
            grid.getChildAt(0).performClick();
            long end = System.currentTimeMillis() + 10000;
            // The pick gets up to 10 s. The loop sleeps briefly and idles the main looper until an
            // activity has been started for result.
            while (shadowOf(activity).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH = maxWidth;
            ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT = maxHeight;
        }
        // 1020 is the request code the pick must start its next screen with.
        assertEquals(1020, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Bitmap picked = WobbleApplication.getInstance().getCurrentBitmap();
        // 3240x1440 sampled by 2 gives 1620x720, and the quarter turn makes it 720 wide by 1620
        // tall.
        assertEquals(720, picked.getWidth());
        assertEquals(1620, picked.getHeight());
        // Turned clockwise: the left (red) half is now on top.
        int top = picked.getPixel(360, 400), bottom = picked.getPixel(360, 1220);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }
}
