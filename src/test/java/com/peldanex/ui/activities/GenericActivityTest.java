/*
 * Opens GenericActivity on pages picked by the bundle_key_deeplink extra and checks what each
 * shows: the tutorial list and where a tap plays a video, the web page with its title bar and done
 * button, and the drafts page. Where the video plays depends on installed packages, which the
 * second tutorial test changes through the package manager shadow.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.ui.fragments.ProjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GenericActivityTest {

    /**
     * Starts the app and opens the given page id through the deeplink extra.
     */
    private static FragmentActivity open(int page) {
        AppProcess.start();
        return (FragmentActivity) AppProcess.launch(new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
                .putExtra("bundle_key_deeplink", page));
    }

    @Test
    public void tutorialsListSevenVideosAndATapPlaysOneInTheBrowserFallback() {
        FragmentActivity tutorials = open(R.id.LeftMenuTutorials);
        RecyclerView list = tutorials.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());

        // No YouTube app and no custom-tab browser here: the in-app web page plays it.
        list.getChildAt(0).performClick();
        // The fallback is GenericActivity deep-linked to WebPage, with the video url in
        // extraparam1.
        Intent web = shadowOf(tutorials).getNextStartedActivity();
        assertEquals(R.id.WebPage, web.getIntExtra("bundle_key_deeplink", 0));
        assertEquals("http://www.youtube.com/watch?v=7mBjl4MkyfM", web.getStringExtra("bundle_key_deeplink_extraparam1"));
    }

    @Test
    public void tutorialTapPlaysInTheYouTubeAppWhenInstalled() {
        FragmentActivity tutorials = open(R.id.LeftMenuTutorials);
        // Installing a bare PackageInfo under the YouTube package name changes where the tap
        // plays.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(tutorials.getPackageManager()).installPackage(youtube);

        ((RecyclerView) tutorials.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Intent play = shadowOf(tutorials).getNextStartedActivity();
        assertEquals("com.google.android.youtube", play.getPackage());
        // The second item's intent targets that package, carries that item's id at the end of its
        // data, and asks for autoplay.
        assertTrue(play.getDataString().endsWith("2sPCFqMSjr0"));
        assertTrue(play.getBooleanExtra("autoplay", false));
    }

    @Test
    public void webPageLoadsItsUrlUnderTheTitledActionBar() {
        AppProcess.start();
        // bundle_show_actionbar and bundle_actionbar_title put the title into tvCurrentViewTag;
        // the url comes from extraparam1, as on the tutorial fallback.
        FragmentActivity page = (FragmentActivity) AppProcess.launch(new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
                .putExtra("bundle_key_deeplink", R.id.WebPage)
                .putExtra("bundle_key_deeplink_extraparam1", "https://docs.example/terms")
                .putExtra("bundle_show_actionbar", true)
                .putExtra("bundle_actionbar_title", "Terms"));

        assertEquals("Terms", ((TextView) page.findViewById(R.id.tvCurrentViewTag)).getText().toString());
        // The WebView shadow records the last url passed to loadUrl.
        assertEquals("https://docs.example/terms", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.btnDone).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void draftsPageListsTheDrafts() {
        FragmentActivity drafts = open(R.id.DraftPage);
        // The DraftPage deep link puts ProjectFragment into content_frame.
        assertTrue(drafts.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProjectFragment);
    }
}
