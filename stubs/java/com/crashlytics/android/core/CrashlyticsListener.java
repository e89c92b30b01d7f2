// Stand-in for Crashlytics: callback for a crash in the previous run (this stand-in records no crashes).
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
