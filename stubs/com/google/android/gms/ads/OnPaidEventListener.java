// Stand-in for the Google Mobile Ads SDK's OnPaidEventListener, which can't be had here.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
