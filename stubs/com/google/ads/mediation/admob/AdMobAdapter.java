// Stand-in for the Google Mobile Ads SDK's AdMob adapter, which can't be had here. It is only the
// key under which an AdRequest keeps its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
