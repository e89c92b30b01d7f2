/*
 * Holds plain event objects: the two permission events carry only whether the permission was
 * granted.
 */
package com.peldanex.util;

/**
 * Events posted on WobbleEventBus.
 */
public class Events {

    public static class StoragePermissionEvent {
        private final boolean granted;

        public StoragePermissionEvent(boolean granted) {
            this.granted = granted;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    public static class AudioPermissionEvent {
        private final boolean granted;

        public AudioPermissionEvent(boolean granted) {
            this.granted = granted;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    /**
     * Has no fields, so receivers act on the event's type alone.
     */
    public static class PurchaseFinishedEvent {
    }
}
