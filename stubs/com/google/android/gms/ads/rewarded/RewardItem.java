// Stand-in for the Google Mobile Ads SDK's RewardItem, which can't be had here: what a watched
// rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
