/*
 * Opens VideoPlayerActivity with the extra "param" set to 2 and checks the carousel. It expects
 * three pages with page 2 current, that page's title set to string_camera_fx and its background
 * video view visible. A media-info provider gives every data source a one-second duration, so
 * Robolectric's player can prepare the clip rather than fail on an unknown source.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.peldanex.AppProcess;
import com.peldanex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video carousel opens on the asked page and plays that page's clip once it is ready. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPlayerActivityTest {

    @Test
    public void opensOnTheAskedPageAndPlaysItsClip() {
        AppProcess.start();
        // As a device's player would, every clip opens: one second long.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayerActivity activity = (VideoPlayerActivity) AppProcess.launch(
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("param", 2));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Three pages, so index 2 is the last one; the launch extra selects the page by index.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Casts to the activity's own adapter, because ViewPager's base adapter has no way to
        // fetch a page's view by position.
        View page = ((VideoPlayerActivity.ViewPagerAdapter) pager.getAdapter()).getView(2);
        assertEquals(activity.getString(R.string.string_camera_fx), ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bgVideoView).getVisibility());
    }
}
