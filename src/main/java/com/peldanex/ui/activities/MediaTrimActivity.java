/*
 * Hosts a trimming view from the layout, found as R.id.timeLine and used through
 * IMediaTrimInterface, and drives it from the intent that started the activity. onCreate reads the
 * path and options from that intent, configures the view and registers the activity as its trim
 * listener. The trim callbacks then show or hide a dialog and end the screen: success returns the
 * URI and speed as the result, an error shows an alert that finishes on OK. The application-wide
 * mErrorInSaving flag is set true on error and false on success, and pause and destroy are
 * forwarded to the view.
 */
package com.peldanex.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.managers.SDCardManager;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.util.Utils;
import com.peldanex.videos.trim.VideoUtils;

public class MediaTrimActivity extends AppBaseActivity implements VideoUtils.ITrimListener {

    /**
     * Assigned in onCreate, so onPause and onDestroy depend on onCreate having run first.
     */
    private IMediaTrimInterface mMediaTrimmer;


    @Override
    public void changeFragment(AppBaseFragment fr) {
    }

    /**
     * Defaults apply when the intent is null; a duration of 0 or below makes onCreate pass 120
     * instead.
     */
    private int duration = 0;
    private boolean enableProMode = true;
    private boolean enableCompression = false;
    private boolean isUpload = false;


    /**
     * Offline, only the network alert is shown and nothing is launched.
     */
    public void launchProPage() {
        if (Utils.hasInternetAccess()) {
            Intent i = new Intent(this, GenericActivity.class);
            i.putExtra("bundle_key_deeplink", R.id.ProPage);
            this.startActivityForResult(i, 1011);
        } else {
            showNetworkErrorAlert();
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    @Override
    public void onCancelled() {
        hideDialog();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        String mAudioPath = null;
        if (i != null) {
            mAudioPath = i.getStringExtra("EXTRA_VIDEO_PATH");
            duration = i.getIntExtra("param", 0);
            enableProMode = i.getBooleanExtra("param1", true);
            enableCompression = i.getBooleanExtra("param2", false);
            isUpload = i.getBooleanExtra("param3", false);
        }
        // If both extras are present, the audio path replaces the video path read above.
        if (i != null && i.getStringExtra("EXTRA_AUDIO_PATH") != null) {
            mAudioPath = i.getStringExtra("EXTRA_AUDIO_PATH");
        }
        setContentView(R.layout.activity_trimmer_audio);
        mMediaTrimmer = (IMediaTrimInterface) findViewById(R.id.timeLine);
        // For example, "param" = 45 gives 45, while a missing or 0 value gives 120.
        mMediaTrimmer.setMaxDuration(duration > 0 ? duration : 120);
        mMediaTrimmer.enableProMode(enableProMode);
        mMediaTrimmer.enableCompression(enableCompression);
        mMediaTrimmer.setIsUpload(isUpload);
        // Despite the get prefix, this hands the activity to the view as its ITrimListener.
        mMediaTrimmer.getTrimListener(this);
        mMediaTrimmer.setDestinationPath(SDCardManager.getInstance().getDestinationPath());
        // The URI is passed last, after every option and the destination path have been applied.
        mMediaTrimmer.setMediaUri(Uri.parse(mAudioPath));
    }


    @Override
    protected void onDestroy() {
        mMediaTrimmer.destroy();
        super.onDestroy();
    }

    @Override
    public void onError(final String message) {
        hideDialog();
        BaseApplication.getInstance().mErrorInSaving = true;
        // Only the exact text "Error:SDCard" selects the SD card message; null, empty or any other
        // text maps to image_corrupted.
        final int finalMessageID = TextUtils.isEmpty(message) ? R.string.image_corrupted :
                (message.equals("Error:SDCard") ? R.string.error_sd_card : R.string.image_corrupted);
        // Posting to the UI thread builds the alert there, whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOkayAlert(finalMessageID);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMediaTrimmer.pause();
    }

    @Override
    public void onTrimFinished(Uri uri) {
        hideDialog();
        BaseApplication.getInstance().mErrorInSaving = false;
        Intent intent = new Intent();
        intent.setData(uri);
        // The caller reads the speed from the "param" extra and the trimmed media from the intent
        // data.
        intent.putExtra("param", mMediaTrimmer.getSpeed());
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * Implemented by the R.id.timeLine view; the activity uses no other view methods.
     */
    public interface IMediaTrimInterface {
        float getSpeed();

        void setMediaUri(Uri uri);

        void setIsUpload(boolean isUpload);

        void enableProMode(boolean enableProMode);

        void enableCompression(boolean enableCompression);

        void destroy();

        void getTrimListener(VideoUtils.ITrimListener listener);

        void setDestinationPath(String destinationFilePath);

        void setMaxDuration(int maxDuration);

        void pause();

    }

    @Override
    public void onTrimStarted() {
        showDialog(false);
    }

    @Override
    public void showOkayAlert(int messageId) {
        // -1 means no alert, and isAlive() skips showing a dialog on a screen that is going away.
        if (messageId != -1 && isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            // Not cancelable, so the only way out is OK, which also finishes the activity.
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(messageId));
            builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        }
    }
}
