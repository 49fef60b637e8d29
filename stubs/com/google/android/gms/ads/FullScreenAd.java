// Stand-in for the Google Mobile Ads SDK, which can't be had here, and no ad network is reached: the
// load and show logic that its interstitial and rewarded ads share. An ad shows as a plain
// full-screen Dialog with the word "Ad" on it, and pays its request's floor for the impression.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public abstract class FullScreenAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int PRECISION_ESTIMATED = 1;
    private static final AtomicInteger responseCount = new AtomicInteger();

    private final AdRequest request;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener onPaidEventListener = adValue -> {
    };
    private boolean shown;

    protected FullScreenAd(String adUnitId, AdRequest request) {
        this.request = request;
        this.responseInfo = new ResponseInfo(adUnitId + "/" + responseCount.incrementAndGet());
    }

    /** An empty ad unit id fails; any other loads a new ad at once. */
    protected static <AdT> void load(String adUnitId, AdLoadCallback<AdT> callback, Supplier<AdT> newAd) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id"));
        } else {
            callback.onAdLoaded(newAd.get());
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /**
     * Opens the ad over the activity, once. A click on it reports a click; closing it runs onClose,
     * then reports the dismissal.
     */
    protected void show(Activity activity, Runnable onClose) {
        if (shown) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                    new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown."));
            return;
        }
        shown = true;

        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1f, 0x4e, 0x9a));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> fullScreenContentCallback.onAdClicked());

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            onClose.run();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();

        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdImpression();
        onPaidEventListener.onPaidEvent(new AdValue(PRECISION_ESTIMATED, "USD", impressionMicros()));
    }

    /** The floor extra "rusd" is in hundredths of the CPM, so one impression pays it times 10 micros. */
    private long impressionMicros() {
        return Long.parseLong(request.getNetworkExtrasBundle(AdMobAdapter.class).getString("rusd")) * 10;
    }
}
