// Stand-in for Play Core's missing-splits API (com.google.android.play:core is not served): the interface only.
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {
    boolean disableAppIfMissingRequiredSplits();

    boolean isMissingRequiredSplits();
}
