// Stand-in for Crashlytics core: holds the listener; no crash is ever recorded, so it is never called.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private CrashlyticsListener listener;

    public static class Builder {
        private final CrashlyticsCore core = new CrashlyticsCore();

        public Builder listener(CrashlyticsListener listener) {
            core.listener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return core;
        }
    }
}
