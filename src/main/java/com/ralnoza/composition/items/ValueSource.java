package com.ralnoza.composition.items;

import app.video.media.time.TimeValue;

public class ValueSource {
    public float valueAt(final TimeValue position)
    {
        // throw null raises NullPointerException, so only overriding subclasses return values.
        throw null;
    }
}
