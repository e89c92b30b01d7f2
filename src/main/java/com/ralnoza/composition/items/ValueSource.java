/*
 * The base valueAt executes throw null, so every call fails with a NullPointerException unless a
 * subclass overrides it.
 */
package com.ralnoza.composition.items;

import com.dorroro.timing.Timestamp;

public class ValueSource {
    public float valueAt(final Timestamp position)
    {
        throw null;
    }
}
