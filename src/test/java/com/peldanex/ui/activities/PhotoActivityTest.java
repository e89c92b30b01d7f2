/*
 * Robolectric tests that drive PhotoActivity through each way of choosing a picture and check what
 * it hands on. A fake media store seeded with two small JPEGs backs the recents grid. The album
 * tab's ACTION_PICK result and the stock search against a local test server are the other two
 * sources. Each path is expected to start the crop screen for a result, with the decoded bitmap
 * placed on the WobbleApplication singleton. The crop result then either starts the editor or
 * leaves the picker open. Helpers lay grids out at a fixed size and poll the main looper so that
 * background decoding and network work can post back.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.GalleryRulesTest.SqlMediaStore;
import com.peldanex.ui.fragments.PhotoSearchFragment;
import com.peldanex.util.constants.UrlConstants;
import com.peldanex.util.feed.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Photo picker: recents grid, system picker, stock search, and the hand-over to crop and to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoActivityTest {

    /**
     * Started fresh before each test; its cache directory holds the seeded JPEGs and its shadow
     * switches the storage permission on and off.
     */
    private Application app;
    /**
     * Absolute path of the 300x500 JPEG; the recents test expects its file: URI on the grid's
     * second tile.
     */
    private String second;
    /**
     * Media-store row id of the 300x500 JPEG, used to build the content URI that the album picker
     * hands back.
     */
    private long secondId;

    /**
     * Seeds two photos so that first.jpg (640x480) lands at grid position 0 and second.jpg
     * (300x500) at position 1, as the recents test checks. The storage permission is granted so
     * the activity opens straight onto the grid; the permission test revokes it again.
     */
    @Before
    public void deviceWithTwoPhotos() throws Exception {
        app = AppProcess.start();
        SqlMediaStore.install();
        SqlMediaStore.add(writeJpeg("first.jpg", 640, 480), "image/jpeg", 2000);
        second = writeJpeg("second.jpg", 300, 500);
        secondId = SqlMediaStore.add(second, "image/jpeg", 1000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Fills a bitmap of the given size with one solid color, compresses it as a JPEG at quality 90
     * into the cache directory and returns the absolute path. The crop checks later compare the
     * decoded bitmap against these sizes, for example 640 by 480 for first.jpg.
     */
    private String writeJpeg(String name, int w, int h) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        // try-with-resources closes the stream, so the file is complete on disk before the media
        // store or the activity's decoder reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Launches through AppProcess and casts the result, because launch returns a plain Activity.
     */
    private PhotoActivity open() {
        return (PhotoActivity) AppProcess.launch(new Intent(app, PhotoActivity.class));
    }

    /**
     * Robolectric does not lay views out by itself, so this measures and lays the grid out at
     * exactly 720x2000 px, which matches the 360dp xhdpi screen width of the config. Only after
     * layout do getChildAt and performClick have real children to act on.
     */
    private static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return grid;
    }

    /**
     * Scopes the lookup to content_frame before finding recyclerView, because the search page uses
     * the same recyclerView id.
     */
    private RecyclerView grid(Activity activity) {
        return laidOut(activity.findViewById(R.id.content_frame).findViewById(R.id.recyclerView));
    }

    /** Lets background work (decoding, downloads, requests) post back to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline, measured in wall-clock time because the background threads run on
        // real time.
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        // ok is reassigned on every pass, so the final assertion reflects the last check. Each
        // miss sleeps 10 ms to give worker threads time, then idles the main looper so whatever
        // they posted actually runs.
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with "timed out" when the condition is still false at the deadline.
        assertTrue("timed out", ok);
    }

    /**
     * A one-element array lets the lambda store the intent it found, since a lambda cannot assign
     * a local variable.
     */
    private static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Robolectric records startActivityForResult in both its for-result queue and its plain
        // started queue. Popping the same intent from the plain queue here means later
        // getNextStartedActivity calls only see launches made after this one.
        assertSame(started[0].intent, shadowOf(activity).getNextStartedActivity());
        return started[0];
    }

    /**
     * Checks the target component and the request code the activity uses for crop. It also checks
     * that the current bitmap kept the source size (640x480 stays 640x480) and that no cropped
     * bitmap is left over from an earlier crop.
     */
    private static void assertCropStartedWith(ShadowActivity.IntentForResult started, int width, int height) {
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1020, started.requestCode);
        assertEquals(width, WobbleApplication.getInstance().getCurrentBitmap().getWidth());
        assertEquals(height, WobbleApplication.getInstance().getCurrentBitmap().getHeight());
        assertNull(WobbleApplication.getInstance().getCroppedBitmap());
    }

    /**
     * Clicks the first tile of the laid-out recents grid and waits for the decode to finish and
     * the crop screen to start.
     */
    private ShadowActivity.IntentForResult tapFirstRecent(PhotoActivity activity) throws InterruptedException {
        grid(activity).getChildAt(0).performClick();
        return awaitStartedForResult(activity);
    }

    /**
     * The grid is visible and lists the two store rows. Each tile carries its file URI under the
     * tagImageUri view tag, and tapping the first tile crops the 640x480 picture.
     */
    @Test
    public void recentsGridFromMediaStoreAndTapGoesToCrop() throws Exception {
        PhotoActivity activity = open();
        RecyclerView grid = grid(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(Uri.parse("file:" + second), grid.getChildAt(1).getTag(R.id.tagImageUri));

        assertCropStartedWith(tapFirstRecent(activity), 640, 480);
    }

    /**
     * With the permission denied, the permission page covers the grid and the activity requests
     * WRITE_EXTERNAL_STORAGE. Once the permission is granted and btnPermission is clicked, the
     * page hides and the grid fills with both photos.
     */
    @Test
    public void withoutPermissionThePermissionPageShowsUntilGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoActivity activity = open();
        View page = activity.findViewById(R.id.permissionPage);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_frame).findViewById(R.id.recyclerView).getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnPermission).performClick();
        // Runs the work posted by the button click before the page and grid are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(2, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void albumTabOpensThePickerAndItsResultGoesToCrop() throws Exception {
        PhotoActivity activity = open();
        activity.findViewById(R.id.action_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1001, pick.requestCode);

        // Builds the content URI for second.jpg by appending secondId to the external images URI,
        // as a gallery app would return it.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, secondId);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertCropStartedWith(awaitStartedForResult(activity), 300, 500);
    }

    @Test
    public void stockSearchShowsTheServersPhotosAndAPickGoesToCrop() throws Exception {
        // SERVER_URL is a static field, so it is pointed at the local server before the activity
        // opens and sends its first request.
        UrlConstants.SERVER_URL = TestServer.start();
        PhotoActivity activity = open();
        activity.findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View progress = activity.findViewById(R.id.progressBar);
        View noContent = activity.findViewById(R.id.noContentTextView);
        EditText searchView = activity.findViewById(R.id.searchView);
        // The default (trending) page lists every photo the server holds.
        View results = ((View) progress.getParent()).findViewById(R.id.recyclerView);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(5, laidOut((RecyclerView) results).getAdapter().getItemCount());

        searchView.setText("sea");
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar is already visible right after the editor action, so the request starts
        // on the call itself.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, laidOut((RecyclerView) results).getAdapter().getItemCount());
        // The same words again, in other case, send nothing.
        searchView.setText("SEA");
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Checked with no wait, because a repeated query differing only in case must not start a
        // request at all.
        assertEquals(View.GONE, progress.getVisibility());
        // A query that matches nothing says so.
        searchView.setText("zebra");
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        // An empty query lists everything again.
        searchView.setText("");
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, noContent.getVisibility());
        RecyclerView grid = laidOut((RecyclerView) results);
        assertEquals(5, grid.getAdapter().getItemCount());

        // The first hit (by name) is blue-sky-clouds.jpg; the full image is downloaded for cropping.
        grid.getChildAt(0).performClick();
        // 320x200 is the size of the server's full image, which the activity downloads before
        // cropping.
        assertCropStartedWith(awaitStartedForResult(activity), 320, 200);
    }

    /**
     * On cancel, the picked bitmap is recycled and the picker stays open. On OK, the cropped
     * bitmap becomes the current bitmap, the cropped and mask bitmaps are cleared, and the editor
     * starts with CLEAR_TOP and REORDER_TO_FRONT and no IMAGE_URI before the picker finishes.
     */
    @Test
    public void cropResultGoesToTheEditorAndCancelStaysHere() throws Exception {
        PhotoActivity activity = open();
        ShadowActivity.IntentForResult crop = tapFirstRecent(activity);
        Bitmap picked = WobbleApplication.getInstance().getCurrentBitmap();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertTrue(picked.isRecycled());
        assertFalse(activity.isFinishing());
        // Null, because awaitStartedForResult already popped the crop launch, so nothing new was
        // started by the cancel.
        assertNull(shadowOf(activity).getNextStartedActivity());

        crop = tapFirstRecent(activity);
        // Plays the crop screen's part: a 200x100 result and a small alpha mask are set on the
        // application before the OK result arrives.
        Bitmap cropped = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        WobbleApplication.getInstance().setCroppedBitmap(cropped);
        WobbleApplication.getInstance().setMaskBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ALPHA_8));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        // Masking with the two flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(flags, editor.getFlags() & flags);
        assertNull(editor.getParcelableExtra("IMAGE_URI"));
        assertSame(cropped, WobbleApplication.getInstance().getCurrentBitmap());
        assertNull(WobbleApplication.getInstance().getCroppedBitmap());
        assertNull(WobbleApplication.getInstance().getMaskBitmap());
        assertTrue(activity.isFinishing());
    }

    /**
     * The activity is taken to stopped with its state saved, which is the point after which
     * fragment transactions can no longer be committed. The test checks that a second tap after
     * resume still adds PhotoSearchFragment under its class-name tag.
     */
    @Test
    public void aTabTappedWhileTheScreenWasAwayOpensWhenTappedAgain() {
        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class, new Intent(app, PhotoActivity.class)).setup();
        PhotoActivity activity = screen.get();
        screen.pause().saveInstanceState(new Bundle()).stop();
        activity.findViewById(R.id.action_search).performClick();  // the tab change cannot be committed now
        screen.restart().start().resume();
        activity.findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PhotoSearchFragment.class.getName()));
    }
}
