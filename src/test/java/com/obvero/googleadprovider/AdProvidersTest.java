/*
 * Drives both ad providers through the ad classes in com.google.android.gms.ads and reads every
 * message they send to Unity from the Robolectric log. Each message is parsed back from its JSON
 * text. The tests cover loads with and without an ad unit id, revenue derived from the floor,
 * clicks and closes on the shown dialog, the reward before the hidden event, and showing again
 * after closing or while an ad is still held. Each test helper reads and then clears the log, so
 * every check sees only the messages sent since the previous one.
 */
package com.obvero.googleadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Unit ids differ between tests, as the providers are singletons that outlive each test. */
@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {
    /**
     * Every log line under the "UnityPlayer" tag starts with this prefix followed by the JSON
     * text; a line without it would fail to parse.
     */
    private static final String SENT = "UnitySendMessage ObveroGoogleAdProviderCallbacks.MessageFromNative ";

    private final GoogleInterstitialAdProvider interstitials = GoogleInterstitialAdProvider.getInstance();
    private final GoogleRewardedVideoAdProvider rewardedVideos = GoogleRewardedVideoAdProvider.getInstance();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The messages that reached Unity since the last call, in order. */
    private static List<JSONObject> sentToUnity() throws JSONException {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // The text after the prefix is the Message JSON, in which unset fields are left out as
            // keys.
            messages.add(new JSONObject(item.msg.substring(SENT.length())));
        }
        // Clearing the log makes the next call return only newer messages.
        ShadowLog.clear();
        return messages;
    }

    private static JSONObject onlySentToUnity() throws JSONException {
        List<JSONObject> messages = sentToUnity();
        // Exactly one message is required, so an extra or missing message fails here.
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    private static Dialog shownAd() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog ad) {
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * Dismiss listeners run from a main-looper message, so the looper is idled to deliver the
     * close callbacks.
     */
    private static void close(Dialog ad) {
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialLoadsWithFloorRevenueAndCreative() throws JSONException {
        interstitials.requestInterstitial("inter-load", 2.5f);

        JSONObject loaded = onlySentToUnity();
        assertEquals("OnInterstitialLoadedEvent", loaded.getString("eventName"));
        assertEquals("inter-load", loaded.getString("adUnitId"));
        // The loaded revenue is the floor per thousand impressions: 2.5 / 1000 = 0.0025.
        assertEquals(0.0025, loaded.getDouble("revenue"), 1e-9);
        // Response ids are the unit id, a slash and a process-wide counter, so only the prefix is
        // stable across tests.
        assertTrue(loaded.getString("creativeId").startsWith("inter-load"));
    }

    @Test
    public void interstitialLoadFailureCarriesErrorAndNoRevenue() throws JSONException {
        // An empty ad unit id makes the load fail with a "Invalid request" error.
        interstitials.requestInterstitial("", 3f);

        JSONObject failed = onlySentToUnity();
        assertEquals("OnInterstitialLoadFailedEvent", failed.getString("eventName"));
        assertFalse(failed.getString("errorMessage").isEmpty());
        // Revenue is present as 0 on a failed load, while the creative id is left out because no
        // ad exists.
        assertEquals(0.0, failed.getDouble("revenue"), 0);
        assertFalse(failed.has("creativeId"));
    }

    @Test
    public void interstitialShowPaysClicksAndClosesUntilRequestedAgain() throws JSONException {
        interstitials.requestInterstitial("inter-show", 1.239f);
        String creativeId = onlySentToUnity().getString("creativeId");

        interstitials.showInterstitial("inter-show");
        JSONObject paid = onlySentToUnity();
        assertEquals("OnInterstitialAdRevenuePaidEvent", paid.getString("eventName"));
        // The paid event shows the floor cut to hundredths: 1.239 reaches the ad as 123, times 10
        // gives 1230 micros, which is 0.00123.
        assertEquals(0.00123, paid.getDouble("revenue"), 1e-9);

        Dialog ad = shownAd();
        assertTrue(ad.isShowing());
        click(ad);
        assertEquals("OnInterstitialAdClickedEvent", onlySentToUnity().getString("eventName"));

        close(ad);
        JSONObject hidden = onlySentToUnity();
        assertEquals("OnInterstitialAdHiddenEvent", hidden.getString("eventName"));
        // The hidden event carries the creative id from the load.
        assertEquals(creativeId, hidden.getString("creativeId"));

        // After closing, the provider no longer holds an ad, so showing again reports "Ad not
        // loaded" and sends no creative id.
        interstitials.showInterstitial("inter-show");
        JSONObject notLoaded = onlySentToUnity();
        assertEquals("OnInterstitialAdFailedToDisplayEvent", notLoaded.getString("eventName"));
        assertEquals("Ad not loaded", notLoaded.getString("errorMessage"));
        assertFalse(notLoaded.has("creativeId"));
    }

    @Test
    public void interstitialShownTwiceFailsAndStaysHeld() throws JSONException {
        interstitials.requestInterstitial("inter-twice", 1f);
        interstitials.showInterstitial("inter-twice");
        // The load and paid messages from the first show are discarded.
        sentToUnity();

        // The ad object refuses a second show, reporting "The ad has already been shown." through
        // its failure callback.
        interstitials.showInterstitial("inter-twice");
        JSONObject failed = onlySentToUnity();
        assertEquals("OnInterstitialAdDisplayFailedEvent", failed.getString("eventName"));
        assertNotNull(failed.getString("errorMessage"));
        // The creative id is still present, so the provider keeps the ad it already showed.
        assertTrue(failed.has("creativeId"));
        // The refused show opens no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void messageBeforeAnyRequestLeavesOutRevenueAndCreative() throws JSONException {
        // With no request ever made for this unit there is no floor, so revenue is left out rather
        // than sent as 0.
        interstitials.showInterstitial("inter-never");

        JSONObject notLoaded = onlySentToUnity();
        assertEquals("inter-never", notLoaded.getString("adUnitId"));
        assertFalse(notLoaded.has("revenue"));
        assertFalse(notLoaded.has("creativeId"));
    }

    @Test
    public void rewardedLoadsAndFailsToLoad() throws JSONException {
        rewardedVideos.requestRewardedVideo("rewarded-load", 4f);
        JSONObject loaded = onlySentToUnity();
        assertEquals("OnRewardedAdLoadedEvent", loaded.getString("eventName"));
        // 4 / 1000 = 0.004.
        assertEquals(0.004, loaded.getDouble("revenue"), 1e-9);
        assertTrue(loaded.getString("creativeId").startsWith("rewarded-load"));

        // The failing request sends its own failed message and does not repeat the earlier loaded
        // one.
        rewardedVideos.requestRewardedVideo("", 4f);
        JSONObject failed = onlySentToUnity();
        assertEquals("OnRewardedAdLoadFailedEvent", failed.getString("eventName"));
        assertFalse(failed.getString("errorMessage").isEmpty());
        assertEquals(0.0, failed.getDouble("revenue"), 0);
    }

    @Test
    public void rewardedShowPaysClicksRewardsAndCloses() throws JSONException {
        rewardedVideos.requestRewardedVideo("rewarded-show", 0.75f);
        String creativeId = onlySentToUnity().getString("creativeId");

        rewardedVideos.showRewardedVideo("rewarded-show");
        JSONObject paid = onlySentToUnity();
        assertEquals("OnRewardedAdRevenuePaidEvent", paid.getString("eventName"));
        // 0.75 / 1000 = 0.00075, and 0.75 is already exact in hundredths, so nothing is cut.
        assertEquals(0.00075, paid.getDouble("revenue"), 1e-9);

        Dialog ad = shownAd();
        click(ad);
        assertEquals("OnRewardedAdClickedEvent", onlySentToUnity().getString("eventName"));

        close(ad);
        List<JSONObject> closed = sentToUnity();
        assertEquals(2, closed.size());
        // Closing runs the reward listener before the dismissal is reported, which fixes this
        // order.
        assertEquals("OnRewardedAdReceivedRewardEvent", closed.get(0).getString("eventName"));
        assertEquals("OnRewardedAdHiddenEvent", closed.get(1).getString("eventName"));
        assertEquals(creativeId, closed.get(1).getString("creativeId"));

        rewardedVideos.showRewardedVideo("rewarded-show");
        JSONObject notLoaded = onlySentToUnity();
        // After closing there is no held ad, so the display-failed event carries "Ad not loaded".
        assertEquals("OnRewardedAdDisplayFailedEvent", notLoaded.getString("eventName"));
        assertEquals("Ad not loaded", notLoaded.getString("errorMessage"));
    }

    @Test
    public void rewardedShownTwiceFailsAndStaysHeld() throws JSONException {
        rewardedVideos.requestRewardedVideo("rewarded-twice", 1f);
        rewardedVideos.showRewardedVideo("rewarded-twice");
        sentToUnity();

        rewardedVideos.showRewardedVideo("rewarded-twice");
        JSONObject failed = onlySentToUnity();
        assertEquals("OnRewardedAdDisplayFailedEvent", failed.getString("eventName"));
        // The error here comes from the ad's own second-show refusal, not from the provider's
        // not-loaded case.
        assertNotEquals("Ad not loaded", failed.getString("errorMessage"));
        assertTrue(failed.has("creativeId"));
    }
}
