/*
 * Saves a 64 by 48 JPEG in the cache, registers it in SqlMediaStore and opens GallaryActivity to
 * check that the grid lists that one photo. A tap must then load the photo into WobbleApplication
 * and start CropActivity for a result, which the test polls for, for up to ten seconds, idling the
 * main looper between tries.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.GalleryRulesTest.SqlMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The album grid: the device's photos, and a tap loads the photo and goes to crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GallaryActivityTest {

    @Test
    public void albumGridShowsThePhotoAndATapGoesToCrop() throws Exception {
        Application app = AppProcess.start();
        File file = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SqlMediaStore.install();
        // The path and mime type match the file written above; SqlMediaStore.add's third argument
        // is passed as 1.
        SqlMediaStore.add(file.getAbsolutePath(), "image/jpeg", 1);

        GallaryActivity activity = (GallaryActivity) AppProcess.launch(new Intent(app, GallaryActivity.class));
        RecyclerView grid = activity.findViewById(R.id.recycler_items);
        // Measuring and laying out by hand gives the grid a 720 by 1000 size, so it has child
        // views to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult crop = null;
        for (long end = System.currentTimeMillis() + 10000; crop == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            crop = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(crop);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen must be started for result with request code 1020.
        assertEquals(1020, crop.requestCode);
        // Loaded at the largest supported size, in the photo's proportions.
        Bitmap loaded = WobbleApplication.getInstance().getCurrentBitmap();
        // Cross-multiplying checks the 64:48 proportion without rounding; for example 1280 by 960
        // passes, as 1280 * 48 and 960 * 64 are both 61,440.
        assertEquals(loaded.getWidth() * 48, loaded.getHeight() * 64);
    }
}
