package com.peldanex.util.feed;

/**
 * Small enums shared by the sliders and the network checks.
 */
public class Enums {

    /** Kind of slider that reports to an OnProgressUpdateListener (SliderUtil builds one per kind). */
    public enum SliderType {
        NORMAL, NORMAL_TOUCHUP, TWOWAY, HUE, TWOCOLOR
    }

    public enum ConnectionType {
        WIFI, H_SPEED, L_SPEED
    }
}
