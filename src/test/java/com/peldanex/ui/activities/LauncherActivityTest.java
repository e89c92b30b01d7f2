/*
 * Launches the app's launcher through the no-argument AppProcess.launch and checks what each
 * session shows, from onboarding on the first launch to home with the seeded demo drafts later on.
 * Sessions are counted in the PREFF_SESSION_COUNTER preference, and the pro page test counts
 * launches against Constants.PRO_PAGE_INTERVAL. launchHome waits for the demo drafts to be seeded
 * and then spends one launch, so the next is a later session.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.ui.fragments.LeftFragment;
import com.peldanex.ui.fragments.ProjectFragment;
import com.peldanex.util.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherActivityTest {

    @Test
    public void firstLaunchShowsOnboarding() {
        Application app = AppProcess.start();
        FragmentActivity launcher = (FragmentActivity) AppProcess.launch();

        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OnBoardFragment);
        // The first launch counts session 1; the read default is 0.
        assertEquals(1, DeviceResourceManager.getIntPreferences(app, "PREFF_SESSION_COUNTER", 0));
    }

    @Test
    public void laterLaunchShowsHomeWithTheFourDemoDrafts() {
        FragmentActivity launcher = launchHome();

        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.llleft_drawer) instanceof LeftFragment);
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProjectFragment);
        RecyclerView grid = launcher.findViewById(R.id.recyclerView);
        // Four demo drafts are seeded.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Newest first: demo 1 was inserted last.
        assertEquals(launcher.getString(R.string.demo_project1), ((TextView) grid.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(launcher.getString(R.string.demo_project4), ((TextView) grid.getChildAt(3).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void proPageOpensEveryIntervalSessionsForAFreeUser() {
        AppProcess.start();
        // The first PRO_PAGE_INTERVAL launches open no pro page; launch number PRO_PAGE_INTERVAL +
        // 1 is the first that does.
        for (int session = 0; session < Constants.PRO_PAGE_INTERVAL; session++) {
            assertNull("session " + session, proPageStartedBy(AppProcess.launch()));
        }
        Intent proPage = proPageStartedBy(AppProcess.launch());
        assertEquals(R.id.ProPage, proPage.getIntExtra("bundle_key_deeplink", 0));
    }

    /**
     * Takes the launcher's next started intent and returns it only if it deep-links to ProPage;
     * any other intent, or none, gives null.
     */
    private static Intent proPageStartedBy(Activity launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return next != null && next.getIntExtra("bundle_key_deeplink", 0) == R.id.ProPage ? next : null;
    }

    /** A second launch, once the demo drafts are seeded: the home screen. */
    public static FragmentActivity launchHome() {
        Application app = AppProcess.start();
        // Settles at most 100 times until PREFF_DUMMY_DRAFT is set; if it never is, the launch
        // goes ahead and the draft count check fails.
        for (int i = 0; i < 100 && !DeviceResourceManager.getBooleanPreference(app, "PREFF_DUMMY_DRAFT", false); i++) {
            AppProcess.settle();
        }
        // The first launch is the onboarding session and is dropped; the second is returned as
        // home.
        AppProcess.launch();
        return (FragmentActivity) AppProcess.launch();
    }
}
