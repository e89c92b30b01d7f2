/*
 * Runs a chain of FFmpeg commands that reverses split video segments and concatenates them, or
 * that extracts frames, and reports progress to one listener. Every command goes through
 * runCommand, whose handler's onSuccess reads processingStage to choose the next step: stage 0
 * starts reverseSegments, each reverse queues the next, the last reverse leads to mergeSegments,
 * and stage 3 or 4 ends the job. Because each step continues from a callback, the state shared
 * between steps lives in fields of the single instance. A failure resets the stage to 0 and ends
 * the job.
 */
package app.video;

import android.content.Context;
import android.util.Log;

import com.peldanex.application.GLApplication;
import com.peldanex.managers.SDCardManager;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.io.File;

public class VideoProcessor {
    /**
     * onFinish comes once per job, after a failing command or after the success that ends stage 3
     * or 4.
     */
    public interface ProgressListener {
        void onProgress(float progress);

        void onFinish();
    }

    private static VideoProcessor instance;
    private String outputPath;

    /**
     * Stage 0 means the first command is running and 1 means reversing. Stage 2 means the last
     * reverse is queued, so its success starts the merge. Stage 3 is the merge. Stage 4 is frame
     * extraction.
     */
    private int processingStage = 0;
    /**
     * onFinish checks this for null; in onProgress, a null listener only leads to a printed stack
     * trace.
     */
    private ProgressListener listener;
    /**
     * False parses frame= and treats totalDuration as a frame count; true parses time=HH:MM:SS and
     * treats totalDuration as seconds.
     */
    private boolean timeBasedProgress = false;
    private long totalDuration = 0;
    private File[] reverseInputs;
    private int reverseIndex;

    /**
     * The split directory is the input for reversing; the reverse directory is the input for
     * merging.
     */
    private File getReverseDir() {
        String outputVideoPart = SDCardManager.getInstance().getDestinationPath();
        return new File(outputVideoPart, ".VideoPartsReverse");
    }

    private File getSplitDir() {
        String outputVideoPart = SDCardManager.getInstance().getDestinationPath();
        return new File(outputVideoPart, ".VideoSplit");
    }

    public static VideoProcessor getInstance() {
        if (instance == null) {
            instance = new VideoProcessor();
        }
        return instance;
    }

    /**
     * Clears and recreates the reverse directory, then reverses the split files one at a time.
     * Outputs are named reverse_video0.mp4, reverse_video1.mp4, and so on, in listing order.
     */
    private void reverseSegments() {
        String inputDir = getSplitDir().getAbsolutePath();
        String outputDir = getReverseDir().getAbsolutePath();

        File dir = new File(inputDir);
        File[] files = dir.listFiles();

        File dir2 = new File(outputDir);
        // Old outputs must be cleared because mergeSegments concatenates every file in this
        // directory.
        if (dir2.exists()) {
            deleteRecursively(dir2);
        }
        dir2.mkdir();

        // These are kept in fields because each next reverse starts from the previous command's
        // onSuccess, not from a loop here.
        reverseInputs = files;
        reverseIndex = 0;
        if (files.length > 0) {
            reverseNextSegment();
        }
    }

    /**
     * Runs the reverse command for the next split file.
     */
    private void reverseNextSegment() {
        File[] files = reverseInputs;
        File dir2 = getReverseDir();
        // Post-increment: this call uses index i and the next call uses i + 1.
        int i = reverseIndex++;
        File inputVideo = files[i];
        File outputVideo = new File(dir2, "reverse_video" + i + ".mp4");
        String[] cmd = {"-i", inputVideo.getAbsolutePath(), "-vf", "reverse", "-af", "areverse", outputVideo.getAbsolutePath()};

        // With three files, indexes 0 and 1 run in stage 1 and index 2 sets stage 2, so the
        // success of index 2 starts the merge; a single file goes straight to stage 2.
        if (i == files.length - 1) {
            processingStage = 2;
        }
        runCommand(cmd);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Every load callback is empty, so whether loading worked is not tracked.
     */
    public void initialize(Context context) {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Ignored: FFmpeg is not supported on this device.
        }
    }

    public void runCommand(String[] cmd) {
        FFmpeg ffmpeg = FFmpeg.getInstance(GLApplication.getInstance());
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                // This belongs to one command only, since each runCommand call creates a new
                // handler; onFinish reads it.
                private boolean lastStep;

                @Override
                public void onFinish() {
                    Log.d("Test", "onFinish");
                    if (lastStep && listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d("Test", "onFailure " + s);
                    processingStage = 0;
                    // A failure ends the job as well; onFinish is the listener's only end signal.
                    lastStep = true;
                }

                @Override
                public void onProgress(String s) {
                    Log.d("Test", "onProgress: " + s);
                    try {
                        if (!timeBasedProgress) {
                            // "frame= 120 fps=30 ..." yields 120; with a totalDuration of 240,
                            // that reports 50.
                            String frames = s.split("fps")[0];
                            String[] arraySplit = frames.split("frame=");
                            if (arraySplit.length > 1 && totalDuration > 0) {
                                listener.onProgress((Float.valueOf(arraySplit[1].trim())) * 100f / (float) totalDuration);
                            }
                        } else {
                            // "time=00:01:30.00 bitrate=..." yields 0*3600 + 60 + 30 = 90 s; with
                            // a totalDuration of 180, that reports 50.
                            String time = s.split("bitrate")[0];
                            String[] nowTimes = time.split("time=");
                            if (nowTimes.length > 1) {
                                String text = nowTimes[1].trim();
                                String[] textSplit = text.split(":");
                                float hours = Float.valueOf(textSplit[0]) * 3600;
                                float min = Float.valueOf(textSplit[1]) * 60;
                                float sec = Float.valueOf(textSplit[2]);

                                float nowTime = hours + min + sec;
                                listener.onProgress(nowTime * 100f / (float) totalDuration);
                            }
                        }
                    } catch (Exception e) {
                        // A line that fails to parse is printed and reports no progress.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("Test", "onSuccess " + s);
                    // Success in stage 1 (a reverse other than the last) starts the next reverse.
                    // Success in stage 3 or 4 ends the job.
                    if (processingStage == 0) {
                        // Any success in stage 0 starts reversing; extractFrames avoids this by
                        // setting stage 4 before it runs.
                        processingStage = 1;
                        reverseSegments();
                    } else if (processingStage == 1) {
                        reverseNextSegment();
                    } else if (processingStage == 2) {
                        mergeSegments();
                    } else {
                        // Resets the stage for the next job and marks this command as the end.
                        processingStage = 0;
                        lastStep = true;
                    }
                }

                @Override
                public void onStart() {
                    Log.d("Test", "Start");

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Ignored: another FFmpeg command is already running.
        }
    }

    /**
     * Concatenates every file in the reverse directory, in listFiles order, into outputPath as
     * stage 3.
     */
    private void mergeSegments() {

        File outputVideoPartDir = getReverseDir();
        File[] files = outputVideoPartDir.listFiles();

        if (files != null) {
            int numberOfSegments = files.length;
        }


        StringBuilder input = new StringBuilder();

        StringBuilder filter = new StringBuilder();
        filter.append("-filter_complex,");
        for (int i = 0; i < files.length; i++) {
            // Arguments are joined with commas and then split, so paths must not contain commas;
            // the trailing comma adds no empty argument because split drops trailing empty
            // strings.
            input.append("-i," + files[i].getAbsolutePath() + ",");
            // Each input feeds its video and audio streams to concat. For example, two files give
            // "[0:v] [0:a] [1:v] [1:a] concat=n=2:v=1:a=1 [v] [a]".
            filter.append("[").append(i).append(":v] [").append(i).append(":a] ");
        }

        filter.append("concat=n=").append(files.length).append(":v=1:a=1 [v] [a]");


        String[] cmdArray1 = input.toString().split(",");
        String[] cmdArray2 = filter.toString().split(",");
        String[] cmdArray3 = new String[]{"-map", "[v]", "-map", "[a]", outputPath};

        String[] cmd = concatArrays(cmdArray1, cmdArray2, cmdArray3);
        // Set before running, so this command's success ends the job.
        processingStage = 3;
        runCommand(cmd);
    }

    /**
     * Lengths of 4, 2 and 5 give 11 elements, with b at offset 4 and c at offset 6.
     */
    public static String[] concatArrays(String[] a, String[] b, String[] c) {
        int aLen = a.length;
        int bLen = b.length;
        int cLen = c.length;
        String[] finalArray = new String[aLen + bLen + cLen];

        System.arraycopy(a, 0, finalArray, 0, aLen);
        System.arraycopy(b, 0, finalArray, aLen, bLen);
        System.arraycopy(c, 0, finalArray, aLen + bLen, cLen);

        return finalArray;
    }

    /**
     * Children are deleted before their directory; the first failed delete returns false at once
     * and leaves the rest in place.
     */
    public boolean deleteRecursively(File startFile) {
        if (startFile.isDirectory()) {
            String[] children = startFile.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean b = deleteRecursively(new File(startFile, children[i]));

                    if (!b)
                        return false;
                }
            }
        }
        return startFile.delete();
    }

    /**
     * frames becomes the fps filter rate; stage 4 makes this command's success end the job.
     */
    public void extractFrames(String inputFile, String outputPath, int frames) {
        processingStage = 4;

        int fps = frames;
        String s = "-i," + inputFile + ",-vf,fps=" + fps + "," + outputPath;

        s = "" + s;

        // "-i,in,-vf,fps=10,out" splits to [-i, in, -vf, fps=10, out], so neither path may contain
        // a comma.
        String[] cmd = s.split(",");
        runCommand(cmd);
    }
}
