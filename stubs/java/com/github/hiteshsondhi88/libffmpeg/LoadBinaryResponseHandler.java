package com.github.hiteshsondhi88.libffmpeg;

/** Stand-in for the FFmpeg Android Java library's binary-loading callbacks (see FFmpeg). */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
