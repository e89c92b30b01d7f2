/*
 * Runs each command with the host's ffmpeg on a thread of its own and posts the callbacks to the
 * main looper; unlike the library, getInstance ignores its context.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FFmpeg Android Java library (which runs an Android ffmpeg executable and
 * cannot run on this host): hands each command on to the machine's ffmpeg binary
 * (/usr/bin/ffmpeg, Debian), really running it on a background thread. Callbacks arrive on the
 * main looper as in the library: onStart, onProgress per output line, onSuccess or onFailure
 * with the whole output, then onFinish.
 */
public class FFmpeg {
    static String binary = "/usr/bin/ffmpeg";
    private static FFmpeg instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Process running;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler responseHandler) throws FFmpegNotSupportedException {
        if (!new File(binary).canExecute()) {
            throw new FFmpegNotSupportedException("No ffmpeg binary at " + binary);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
                responseHandler.onSuccess();
                responseHandler.onFinish();
            }
        });
    }

    public synchronized void execute(final String[] cmd, final ExecuteBinaryResponseHandler responseHandler)
            throws FFmpegCommandAlreadyRunningException {
        if (running != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        final List<String> command = new ArrayList<>();
        command.add(binary);
        for (String s : cmd) {
            command.add(s);
        }
        try {
            running = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (Exception e) {
            // A process that fails to start gets onFailure and onFinish with no onStart, whereas
            // the library calls onStart before it tries to run the command.
            post(responseHandler, false, e.toString());
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
            }
        });
        final Process process = running;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // ffmpeg ends its progress lines with '\r': each one is reported on its own
                        for (final String part : line.split("\r")) {
                            output.append(part).append('\n');
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    responseHandler.onProgress(part);
                                }
                            });
                        }
                    }
                    success = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                post(responseHandler, success, output.toString());
            }
        }, "ffmpeg").start();
    }

    private void post(final ExecuteBinaryResponseHandler responseHandler, final boolean success, final String output) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                running = null;
                if (success) {
                    responseHandler.onSuccess(output);
                } else {
                    responseHandler.onFailure(output);
                }
                responseHandler.onFinish();
            }
        });
    }
}
