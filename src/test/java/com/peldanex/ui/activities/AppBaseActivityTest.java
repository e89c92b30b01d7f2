/*
 * Exercises the shared BaseActivity behaviour through a GenericActivity started by AppProcess: the
 * rate prompt and its follow-up dialogs, the progress dialog, the network alert, the pro sheet and
 * the camera capture flow. Dialogs are found through Robolectric's ShadowDialog.getLatestDialog,
 * and started activities through the activity shadow's queue of started intents. The rate tests
 * set state by writing the rate preference keys directly, so each check depends on what those keys
 * hold when checkAndShowRatePopup runs.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.ui.view.GoProWarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The qualifiers give a 360dp by 640dp screen at xhdpi, a density factor of 2, so 720 by 1280
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppBaseActivityTest {

    /**
     * Milliseconds in a day, 86,400,000; the long literal keeps products such as 100 * DAY, about
     * 8.64 billion, from overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Points the given intent at GenericActivity, changing that intent, and launches it; the cast
     * holds only because GenericActivity is a BaseActivity.
     */
    private static BaseActivity screen(Intent intent) {
        AppProcess.start();
        return (BaseActivity) AppProcess.launch(intent.setClass(RuntimeEnvironment.getApplication(), GenericActivity.class));
    }

    /**
     * True only when the call leaves a newer dialog that is showing; if the popup reused the
     * previous Dialog instance, or nothing was shown, this reads false.
     */
    private static boolean ratePopupShows(BaseActivity activity) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.checkAndShowRatePopup();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != null && after != before && after.isShowing();
    }

    @Test
    public void ratePopupShowsFirstThenEveryFifteenDaysUntilRated() {
        BaseActivity activity = screen(new Intent());
        assertTrue(ratePopupShows(activity));
        // The first show stores rate status 0 while the prompt is still unanswered.
        assertEquals(0, DeviceResourceManager.getIntPreferences(activity, "PREFF_RATE_STATUS_NEW", -1));
        // A second check right after the first shows nothing, so the first show already starts the
        // waiting period.
        assertFalse(ratePopupShows(activity));

        // Exactly 15 days back is still too early and 16 days is enough, so the wait is longer
        // than fifteen days.
        DeviceResourceManager.writeToPreferences(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis() - 15 * DAY);
        assertFalse(ratePopupShows(activity));
        DeviceResourceManager.writeToPreferences(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis() - 16 * DAY);
        assertTrue(ratePopupShows(activity));

        // With status 1 the prompt stays away even a hundred days later.
        DeviceResourceManager.writeToPreferences(activity, "PREFF_RATE_STATUS_NEW", 1);
        DeviceResourceManager.writeToPreferences(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis() - 100 * DAY);
        assertFalse(ratePopupShows(activity));
    }

    @Test
    public void ratePopupYesAsksForARatingAndNoAsksForFeedback() {
        BaseActivity activity = screen(new Intent());
        activity.checkAndShowRatePopup();
        // Tapping yes keeps status 0 and replaces the prompt with a dialog holding the rating
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, DeviceResourceManager.getIntPreferences(activity, "PREFF_RATE_STATUS_NEW", -1));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.popup_rate_button).isShown());

        // Rewinding the last-shown time 16 days makes the prompt due again within the same test.
        DeviceResourceManager.writeToPreferences(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis() - 16 * DAY);
        activity.checkAndShowRatePopup();
        // Tapping no sets status 3 and shows the question text rate_app_text_3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_ok).performClick();
        assertEquals(3, DeviceResourceManager.getIntPreferences(activity, "PREFF_RATE_STATUS_NEW", -1));
        assertEquals(activity.getString(R.string.rate_app_text_3),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_question)).getText().toString());
    }

    @Test
    public void sendFeedbackWithoutAMailAppClosesTheFeedbackPrompt() {
        BaseActivity activity = screen(new Intent());
        // With checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(activity.getApplication()).checkActivities(true);  // no app handles mailto:
        activity.checkAndShowRatePopup();
        // No leads to the feedback dialog, whose ok button tries to send mail.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_ok).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btn_ok).performClick();

        // The failed send still stores status 4 and dismisses the feedback dialog.
        assertEquals(4, DeviceResourceManager.getIntPreferences(activity, "PREFF_RATE_STATUS_NEW", -1));
        assertFalse(feedback.isShowing());
    }

    @Test
    public void progressDialogShowsProgressAndHides() {
        BaseActivity activity = screen(new Intent());
        // Each step is followed by AppProcess.settle before the dialog is read.
        activity.showWobbleProgress(false);
        AppProcess.settle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        activity.updateProgress(42);
        AppProcess.settle();
        // Progress 42 is shown as the text 42%.
        assertEquals("42%", ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString());
        activity.hideWobbleProgress();
        AppProcess.settle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void networkErrorAlertShowsTheMessage() {
        BaseActivity activity = screen(new Intent());
        activity.showNetworkErrorAlert();
        // The alert is an AndroidX AlertDialog, whose message view carries the platform id
        // android.R.id.message.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.NETWORK_ERROR_MESSAGE), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void goProSheetOpensTheProPage() {
        BaseActivity activity = screen(new Intent());
        // The sheet is shown with no listener; Go Pro starts a screen deep-linked to ProPage and
        // No Thanks dismisses the sheet.
        GoProWarningDialog sheet = new GoProWarningDialog(activity);
        sheet.showDialog(activity, null);
        sheet.findViewById(R.id.btnGoPro).performClick();

        assertEquals(R.id.ProPage, shadowOf(activity).getNextStartedActivity().getIntExtra("bundle_key_deeplink", 0));
        sheet.findViewById(R.id.btnNoThanks).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void cameraWritesIntoAFileProviderUri() {
        BaseActivity activity = screen(new Intent());
        // As on a device, the public Pictures folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // With a null listener only the started camera intent is checked.
        activity.dispatchTakePictureIntent(null);

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content uri whose authority is the app's file provider string, not a raw
        // file path.
        assertEquals("content", output.getScheme());
        assertEquals(activity.getString(R.string.app_fileprovider_auth), output.getAuthority());
    }

    @Test
    public void cameraResultWithoutAnIntentHandsOnTheStoredPhoto() {
        BaseActivity activity = screen(new Intent().putExtra("bundle_key_deeplink", R.id.DraftPage));
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // One-element array, so the anonymous listener can record the uri through an effectively
        // final local.
        Uri[] selected = new Uri[1];
        activity.dispatchTakePictureIntent(new Interfaces.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri, String mimeType) {
                selected[0] = uri;
            }
        });
        Intent camera = shadowOf(activity).getNextStartedActivity();

        // Camera apps that were given an output uri usually return no intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Even with no result intent, the listener receives exactly the uri the camera was told to
        // write to.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), selected[0]);
    }
}
