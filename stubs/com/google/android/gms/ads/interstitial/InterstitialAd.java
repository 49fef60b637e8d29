// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which can't be had here; FullScreenAd
// does its work.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, AdRequest request) {
        super(adUnitId, request);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(adUnitId, callback, () -> new InterstitialAd(adUnitId, request));
    }

    public void show(Activity activity) {
        show(activity, () -> {
        });
    }
}
