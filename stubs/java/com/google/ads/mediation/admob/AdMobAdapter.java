// Stand-in for the AdMob mediation adapter: only the class that keys the network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
