package com.github.hiteshsondhi88.libffmpeg;

/** Stand-in for the FFmpeg Android Java library's command callbacks (see FFmpeg). */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
