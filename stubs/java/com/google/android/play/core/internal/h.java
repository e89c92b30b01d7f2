package com.google.android.play.core.internal;

/**
 * Stand-in for the Play Core library's internal class of this (shrunk) name, which no served
 * Play Core artifact holds. StateUpdateManager only keeps one as a field; it has no members.
 */
public class h {
}
