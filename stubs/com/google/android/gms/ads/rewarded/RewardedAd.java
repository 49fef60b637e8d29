// Stand-in for the Google Mobile Ads SDK's RewardedAd, which can't be had here; FullScreenAd does
// its work, and closing the ad grants one reward before the dismissal is reported.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, AdRequest request) {
        super(adUnitId, request);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, callback, () -> new RewardedAd(adUnitId, request));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        show(activity, () -> rewardListener.onUserEarnedReward(new RewardItem(1)));
    }
}
