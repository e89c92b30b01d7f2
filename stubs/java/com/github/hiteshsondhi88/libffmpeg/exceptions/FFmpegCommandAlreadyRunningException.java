package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Stand-in for the FFmpeg Android Java library's exception of this name (see FFmpeg). */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
