/*
 * Walks the onboarding pager with its Next, Close and Watch Tutorial controls, both on the
 * launcher's first launch and inside GenericActivity opened at the WalkThrough deep link. From the
 * launcher, passing the last page or closing replaces onboarding with ProjectFragment, and closing
 * also unlocks the drawer; on the walkthrough screen, passing the last page finishes the activity
 * instead.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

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
public class OnBoardFragmentTest {

    /**
     * Clicks Next the given number of times, settling after each click so the page change lands
     * before the next one.
     */
    private static void next(FragmentActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.txtNext).performClick();
            AppProcess.settle();
        }
    }

    @Test
    public void nextWalksTheSixPagesAndStartGoesHome() {
        AppProcess.start();
        FragmentActivity launcher = (FragmentActivity) AppProcess.launch();
        ViewPager pager = launcher.findViewById(R.id.viewPager);
        // Six pages, the first titled string_wobble.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(launcher.getString(R.string.string_wobble), ((TextView) pager.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        // Five clicks reach index 5, the last page, where Close is gone and Next reads
        // string_start.
        next(launcher, 5);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.GONE, launcher.findViewById(R.id.txtClose).getVisibility());
        TextView start = launcher.findViewById(R.id.txtNext);
        assertEquals(launcher.getString(R.string.string_start), start.getText().toString());

        // One more click, on Start, leaves onboarding for the drafts home.
        next(launcher, 1);
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProjectFragment);
    }

    @Test
    public void closeStaysOnTheMiddlePages() {
        AppProcess.start();
        FragmentActivity launcher = (FragmentActivity) AppProcess.launch();
        // On page 1, a middle page, Close is still visible.
        next(launcher, 1);
        assertEquals(1, ((ViewPager) launcher.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.txtClose).getVisibility());
    }

    @Test
    public void closeGoesHomeWhereTheDrawerUnlocks() {
        AppProcess.start();
        FragmentActivity launcher = (FragmentActivity) AppProcess.launch();
        DrawerLayout drawer = launcher.findViewById(R.id.DrawerLayout);
        // The drawer stays locked closed while onboarding is up.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        launcher.findViewById(R.id.txtClose).performClick();
        AppProcess.settle();

        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProjectFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void watchTutorialOpensTheTutorials() {
        AppProcess.start();
        FragmentActivity launcher = (FragmentActivity) AppProcess.launch();
        // Watch Tutorial starts GenericActivity at LeftMenuTutorials.
        launcher.findViewById(R.id.txtWatchTutorial).performClick();

        Intent tutorials = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), tutorials.getComponent().getClassName());
        assertEquals(R.id.LeftMenuTutorials, tutorials.getIntExtra("bundle_key_deeplink", 0));
    }

    @Test
    public void walkthroughFinishesItsScreenAtTheEnd() {
        AppProcess.start();
        FragmentActivity walkthrough = (FragmentActivity) AppProcess.launch(new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class)
                .putExtra("bundle_key_deeplink", R.id.WalkThrough));
        assertTrue(walkthrough.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OnBoardFragment);

        // Six clicks: five to the last page, one more to pass it, which here finishes the screen
        // rather than going home.
        next(walkthrough, 6);
        assertTrue(walkthrough.isFinishing());
    }
}
