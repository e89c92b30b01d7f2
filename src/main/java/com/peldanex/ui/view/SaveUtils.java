/*
 * Saves a processed video or GIF into a new output file on a background thread, then reports back
 * on the main thread. The setters for video mode, repetition count, audio URI and the chosen radio
 * button must run before appendAndSave, because the worker reads those fields. Videos go through
 * VideoUtils.appendVideo, and addAudio when an audio URI is set, before the copy; GIFs are copied
 * directly. After the copy, onProcessingCompleted starts a media scan and then either reports a
 * plain save with a toast or opens a share intent. An IOException sets the application's
 * mErrorInSaving flag and calls onError from the worker thread.
 */
package com.peldanex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.GLApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.util.Utils;
import com.peldanex.videos.trim.VideoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveUtils {
    private Interfaces.OnSavedListener onSavedListener;
    private Context context;
    private String mAudioUri = null;
    private boolean isVideo = false;
    private int mRepetetion = 1;
    /**
     * Defaults to the video radio id, so a save counts as a plain save unless setSelectedIndex is
     * called.
     */
    private int selectedIndex = R.id.btnRadioVideo;

    public SaveUtils(Context context, Interfaces.OnSavedListener onSavedListener) {
        this.context = context;
        this.onSavedListener = onSavedListener;
    }

    public void appendAndSave(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isVideo) {
                        final File f = new File(filePath);
                        saveVideo(f);
                    } else {
                        File dst = new File(filePath);
                        File destFile = Utils.getNewGifFile();
                        copyAndSave(dst, destFile);
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    BaseApplication.getInstance().mErrorInSaving = true;
                    onSavedListener.onError(context.getResources().getString(R.string.generic_error));
                }
            }
        }).start();
    }

    private void saveVideo(File f) {
        // The repetition count defaults to 1 and is passed on as given.
        String outputPath = VideoUtils.appendVideo(f.getAbsolutePath(), mRepetetion);
        String audioOutputPath = outputPath;
        // Audio is added only when a non-empty URI was set; if addAudio returns an empty path, the
        // appended video is copied instead.
        if (!TextUtils.isEmpty(mAudioUri)) {
            audioOutputPath = VideoUtils.addAudio(new File(outputPath), Uri.parse(mAudioUri), false);
        }

        try {
            String outputPath1 = null;
            if (!TextUtils.isEmpty(audioOutputPath)) {
                outputPath1 = audioOutputPath;
            } else {
                outputPath1 = outputPath;
            }
            File dst1 = new File(outputPath1);
            // Copy failures in the video branch are reported here, so the catch in appendAndSave
            // sees only failures from the GIF copy.
            File destFile1 = Utils.getNewVideoFile(false);
            copyAndSave(dst1, destFile1);
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().mErrorInSaving = true;
            onSavedListener.onError(context.getResources().getString(R.string.generic_error));
        }
    }

    private void copyAndSave(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop; copying in 1 KB
                // chunks keeps memory use fixed.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Completion is posted while both streams are still open; the finally blocks close
                // the output and then the input, whether or not the copy fails.
                onProcessingCompleted(dst.getAbsolutePath());
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public void onProcessingCompleted(final String outputPath) {
        // Posting to the main looper makes the toast, the listener call and the activity launches
        // run on the UI thread, even though the copy ran on a worker.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override public void run() {
                BaseApplication.getInstance().mErrorInSaving = false;
                Utils.scanMedia(GLApplication.getInstance(), outputPath, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

                // The video and GIF radios both mean a plain save and pass true; share and the
                // app-targeted option pass false and open an intent; any other id only scans the
                // file.
                if (selectedIndex == R.id.btnRadioVideo || selectedIndex == R.id.btnRadioGif) {
                    onSavedListener.onFileSaved(true);
                    if (isVideo)
                        Toast.makeText(context, context.getResources().getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
                    else {
                        Toast.makeText(context, context.getResources().getString(R.string.gif_saved), Toast.LENGTH_SHORT).show();
                    }
                } else if (selectedIndex == R.id.btnRadioShare) {
                    onSavedListener.onFileSaved(false);
                    shareFile(outputPath);
                } else if (selectedIndex == R.id.btnRadioInstagram) {
                    onSavedListener.onFileSaved(false);
                    createInstagramIntent("video/*", outputPath);
                }
            }
        });
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setRepetetion(int repetetion) {
        this.mRepetetion = repetetion;
    }

    public void setAudioUri(String audioUri) {
        this.mAudioUri = audioUri;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private void createInstagramIntent(String type, String filePath) {
        File file = new File(filePath);
        // Nothing happens if the file is missing. If the named package has no launch intent, its
        // store page opens instead, using FLAG_ACTIVITY_NEW_TASK.
        if(file.exists()) {
            if (context.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                // A FileProvider content URI is sent, built with the authority the application
                // supplies.
                Uri uri = FileProvider.getUriForFile(context, BaseApplication.getInstance().getFileProviderPath(), file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(type);
                Uri.fromFile(new File(filePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setPackage("com.instagram.android");
                context.startActivity(shareIntent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                context.startActivity(marketIntent);

            }
        }
    }

    private void shareFile(String filePath) {
        File file = new File(filePath);
        if(file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, BaseApplication.getInstance().getFileProviderPath(), file);
            ShareCompat.IntentBuilder builder
                    = ShareCompat.IntentBuilder.from((Activity) context);
            builder.setStream(uri);
            builder.setType("video/*");
            Intent shareIntent = builder.getIntent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(shareIntent);
        }
    }
}
