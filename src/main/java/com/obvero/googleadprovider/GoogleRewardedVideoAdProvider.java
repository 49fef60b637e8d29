/*
 * Loads and shows Google Mobile Ads rewarded videos by ad unit id and forwards each event to Unity
 * as a message. requestRewardedVideo starts a load on the UI thread. A loaded ad is kept in
 * rewardedVideoAdsMap with its paid and full-screen callbacks attached. showRewardedVideo plays it
 * and reports the reward through a listener. revenueMap tracks a per-unit figure that moves from
 * zero, to a floor-based estimate, to the paid value. Each event passes through sendMessage, which
 * adds the unit id, the stored ad's response id and the revenue, then sends JSON to Unity.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GoogleRewardedVideoAdProvider {
    private static final String TAG = "Unity";

    /**
     * Synchronized maps, because the public methods and the SDK callbacks may use them from
     * different threads.
     */
    private Map<String, RewardedAd> rewardedVideoAdsMap = Collections.synchronizedMap(new HashMap<String, RewardedAd>());
    private Map<String, Float> revenueMap = Collections.synchronizedMap(new HashMap<String, Float>());

    public static GoogleRewardedVideoAdProvider getInstance() {
        return InstanceHolder.instance;
    }

    public void requestRewardedVideo(String adUnitId, float floorCpm) {
        // Cleared before loading so a failed load reports 0 instead of revenue from a previous ad
        // on this unit.
        revenueMap.put(adUnitId, 0.0f);

        UnityPlayer.currentActivity.runOnUiThread(() ->
        {
            Bundle extras = new Bundle();
            // Floor CPM scaled by 100 and truncated, e.g. 0.5 becomes "50" and 3.456 becomes
            // "345".
            extras.putString("rusd", Integer.toString((int) (floorCpm * 100f)));
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            RewardedAd.load(UnityPlayer.currentActivity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Loaded rewarded video");
                    rewardedVideoAdsMap.put(adUnitId, rewardedAd);

                    // Estimated revenue per impression, the CPM over 1000, e.g. 4.0 gives 0.004;
                    // it holds until a paid event replaces it.
                    revenueMap.put(adUnitId, roundToSixDigits(floorCpm) * 0.001f);

                    rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Paid " + adValue.getValueMicros() + " currencyCode " + adValue.getCurrencyCode() + " precision " + adValue.getPrecisionType());
                            // Micros converted to currency units, e.g. 12000 becomes 0.012, and
                            // stored first so the event sent next carries it.
                            revenueMap.put(adUnitId, adValue.getValueMicros() / 1000000.0f);
                            sendAction(adUnitId, "OnRewardedAdRevenuePaidEvent");
                        }
                    });

                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video click");
                            sendAction(adUnitId, "OnRewardedAdClickedEvent");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video closed");
                            // The hidden event goes out while the ad is still mapped, so its
                            // creative id is included; the removal then makes showRewardedVideo
                            // fail until the next successful load.
                            sendAction(adUnitId, "OnRewardedAdHiddenEvent");
                            rewardedVideoAdsMap.remove(adUnitId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video failed to display");
                            // The ad is left in the map, so a later showRewardedVideo can try
                            // again.
                            Message m = new Message("OnRewardedAdDisplayFailedEvent");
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

                    sendAction(adUnitId, "OnRewardedAdLoadedEvent");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Failed to load rewarded video");
                    Log.w(TAG, loadAdError.toString());
                    Message m = new Message("OnRewardedAdLoadFailedEvent");
                    // Any ad from an earlier successful load on this unit is still mapped, so its
                    // creative id rides along with this failure.
                    m.adUnitId = adUnitId;
                    m.errorMessage = loadAdError.getMessage();
                    sendMessage(adUnitId, m);
                }
            });
        });
    }

    public void showRewardedVideo(String adUnitId) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] ShowRewardedVideo \"" + adUnitId + "\"");

        RewardedAd rewardedAd = rewardedVideoAdsMap.get(adUnitId);
        if (rewardedAd != null) {
            // The lookup ran on the calling thread and only show is posted to the UI thread. The
            // reward listener sends its own event, separate from the hidden event on dismissal,
            // and the reward amount is only logged.
            UnityPlayer.currentActivity.runOnUiThread(() -> rewardedAd.show(UnityPlayer.currentActivity, rewardItem ->
            {
                Log.i(TAG, "Rewarded video reward received " + rewardItem.getAmount());
                sendAction(adUnitId, "OnRewardedAdReceivedRewardEvent");
            }));
        } else {
            Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video not found: " + adUnitId);
            // Same event name as onAdFailedToShowFullScreenContent, carrying the fixed text "Ad
            // not loaded".
            Message message = new Message("OnRewardedAdDisplayFailedEvent");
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
        // Found only after a successful load and before dismissal; otherwise no creative id is
        // set.
        RewardedAd rewardedAd = rewardedVideoAdsMap.get(adUnitId);
        if (rewardedAd != null) {
            message.creativeId = rewardedAd.getResponseInfo().getResponseId();
        }
        if (revenueMap.containsKey(adUnitId)) {
            message.revenue = revenueMap.get(adUnitId);
        }

        // Exceptions from serializing or sending are logged, and the event is lost.
        try {
            UnityPlayer.UnitySendMessage("ObveroGoogleAdProviderCallbacks", "MessageFromNative", message.toJson());
        } catch (Exception e) {
            Log.e(TAG, "[TDSSDK][Ads][GoogleAdProvider] Error convert to JSON", e);
        }
    }

    private float roundToSixDigits(float value) {
        // Cuts off after the sixth decimal instead of rounding, e.g. 0.0000019 gives 0.000001;
        // inputs above about 2147.48 saturate in the int cast.
        return (int) (value * 1000000) / 1000000.0f;
    }

    /**
     * The instance is built once, when the JVM first initializes this holder on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        static final GoogleRewardedVideoAdProvider instance = new GoogleRewardedVideoAdProvider();
    }
}
