package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Stand-in for the FFmpeg Android Java library's exception of this name (see FFmpeg). */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
