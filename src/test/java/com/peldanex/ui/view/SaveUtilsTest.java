/*
 * Runs SaveUtils' completion step for a saved video with the Share choice selected, and checks the
 * intent it starts. The test sets the external storage root so that Utils.getNewVideoFile returns
 * a file under it, writes eight bytes to that file, then calls onProcessingCompleted and drains
 * the main looper. The OnSavedListener must report false. The started ACTION_SEND intent must
 * carry a content URI from the app's file provider, and that URI must read back the same bytes.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** After an export: the Share choice hands the saved video on through the app's file provider. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveUtilsTest {

    @Test
    public void shareSendsTheSavedVideosUri() throws Exception {
        AppProcess.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As on a device, the public Movies folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        File video = Utils.getNewVideoFile(false);
        // The content only has to come back unchanged through the provider URI.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Files.write(video.toPath(), bytes);
        // The flag starts true, so the assertion below proves the listener was called with false;
        // if the listener is never called, the check fails.
        final boolean[] saved = {true};
        SaveUtils saveUtils = new SaveUtils(activity, new Interfaces.OnSavedListener() {
            @Override
            public void onFileSaved(boolean success) {
                saved[0] = success;
            }

            @Override
            public void onError(String error) {
            }
        });
        saveUtils.setVideo(true);
        saveUtils.setSelectedIndex(R.id.btnRadioShare);

        saveUtils.onProcessingCompleted(video.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(saved[0]);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // Only the read-grant bit is tested, not the whole flag set. A receiving app needs that
        // grant to open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getString(R.string.app_fileprovider_auth), uri.getAuthority());
        // Opening the URI through the activity's resolver shows that the provider authority maps
        // back to the file just written.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
