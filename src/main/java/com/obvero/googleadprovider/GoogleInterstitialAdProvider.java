/*
 * Loads and shows Google Mobile Ads interstitials by ad unit id and reports each outcome to Unity
 * as a message. requestInterstitial starts a load on the UI thread. On success the ad is stored in
 * interstitialAdsMap and its callbacks are wired, and showInterstitial later looks it up and shows
 * it. revenueMap holds the latest revenue figure for each unit: zero at request, an estimate from
 * the floor on load, then the paid value. Reports go through sendMessage, which adds the unit id,
 * the stored ad's response id and the revenue before sending JSON to Unity.
 */
package com.obvero.googleadprovider;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GoogleInterstitialAdProvider {
    private static final String TAG = "Unity";

    /**
     * Synchronized maps, since the public methods and the SDK callbacks may reach them from
     * different threads.
     */
    private Map<String, InterstitialAd> interstitialAdsMap = Collections.synchronizedMap(new HashMap<String, InterstitialAd>());
    private Map<String, Float> revenueMap = Collections.synchronizedMap(new HashMap<String, Float>());

    public static GoogleInterstitialAdProvider getInstance() {
        return InstanceHolder.instance;
    }

    public void requestInterstitial(String adUnitId, float floorCpm) {
        // Reset before the load starts, so a load failure reports revenue 0 rather than a figure
        // from an earlier ad.
        revenueMap.put(adUnitId, 0.0f);
        UnityPlayer.currentActivity.runOnUiThread(() ->
        {
            Bundle extras = new Bundle();
            // Floor CPM times 100, truncated to an int and turned into a string, e.g. 1.25 becomes
            // "125" and 0.999 becomes "99".
            extras.putString("rusd", Integer.toString((int) (floorCpm * 100f)));
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            InterstitialAd.load(UnityPlayer.currentActivity, adUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Loaded interstitial");
                    interstitialAdsMap.put(adUnitId, ad);

                    // Revenue estimate until a paid event arrives: the CPM divided by 1000, e.g. a
                    // floor of 2.5 gives 0.0025.
                    revenueMap.put(adUnitId, roundToSixDigits(floorCpm) * 0.001f);

                    ad.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Paid " + adValue.getValueMicros() + " currencyCode " + adValue.getCurrencyCode() + " precision " + adValue.getPrecisionType());
                            // Replaces the estimate with the paid value in currency units, e.g.
                            // 2500 micros becomes 0.0025; this is stored before the event is sent,
                            // so the message carries it.
                            revenueMap.put(adUnitId, adValue.getValueMicros() / 1000000.0f);
                            sendAction(adUnitId, "OnInterstitialAdRevenuePaidEvent");
                        }
                    });

                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad click");
                            sendAction(adUnitId, "OnInterstitialAdClickedEvent");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad closed");
                            // Sent before removal so sendMessage can still find the ad and attach
                            // its creative id; after this, showInterstitial for this unit fails
                            // until a new load succeeds.
                            sendAction(adUnitId, "OnInterstitialAdHiddenEvent");
                            interstitialAdsMap.remove(adUnitId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad failed to display");
                            // The ad stays in the map here, so showInterstitial can still find it.
                            Message m = new Message("OnInterstitialAdDisplayFailedEvent");
                            m.errorMessage = adError.getMessage();
                            sendMessage(adUnitId, m);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });

                    sendAction(adUnitId, "OnInterstitialLoadedEvent");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Failed to load interstitial");
                    Log.w(TAG, loadAdError.toString());
                    Message m = new Message("OnInterstitialLoadFailedEvent");
                    // An ad loaded earlier for the same unit is still in the map, so sendMessage
                    // attaches that ad's creative id to this failure.
                    m.adUnitId = adUnitId;
                    m.errorMessage = loadAdError.getMessage();
                    sendMessage(adUnitId, m);
                }
            });
        });
    }

    public void showInterstitial(String adUnitId) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] ShowInterstitial \"" + adUnitId + "\"");

        // The lookup runs on the calling thread; only show itself is posted to the UI thread.
        InterstitialAd interstitialAd = interstitialAdsMap.get(adUnitId);
        if (interstitialAd != null) {
            UnityPlayer.currentActivity.runOnUiThread(() -> interstitialAd.show(UnityPlayer.currentActivity));
        } else {
            Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Interstitial not found: " + adUnitId);
            Message message = new Message("OnInterstitialAdFailedToDisplayEvent");
            message.adUnitId = adUnitId;
            message.errorMessage = "Ad not loaded";
            sendMessage(adUnitId, message);
        }
    }

    private void sendAction(String adUnitId, String action) {
        sendMessage(adUnitId, new Message(action));
    }

    private void sendMessage(String adUnitId, Message message) {
        message.adUnitId = adUnitId;
        // An ad is present only between a successful load and its dismissal; otherwise creativeId
        // is not filled in.
        InterstitialAd interstitialAd = interstitialAdsMap.get(adUnitId);
        if (interstitialAd != null) {
            message.creativeId = interstitialAd.getResponseInfo().getResponseId();
        }
        if (revenueMap.containsKey(adUnitId)) {
            message.revenue = revenueMap.get(adUnitId);
        }

        // Any exception from building or sending the JSON is logged, and the message is dropped.
        try {
            UnityPlayer.UnitySendMessage("ObveroGoogleAdProviderCallbacks", "MessageFromNative", message.toJson());
        } catch (Exception e) {
            Log.e(TAG, "[TDSSDK][Ads][GoogleAdProvider] Error convert to JSON", e);
        }
    }

    private float roundToSixDigits(float value) {
        // Truncates toward zero rather than rounding, e.g. 1.2345678 gives about 1.234567; values
        // above about 2147.48 saturate at Integer.MAX_VALUE before the division.
        return (int) (value * 1000000) / 1000000.0f;
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the single
     * instance is created lazily and only once.
     */
    private static final class InstanceHolder {
        static final GoogleInterstitialAdProvider instance = new GoogleInterstitialAdProvider();
    }
}
