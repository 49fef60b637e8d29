/*
 * Drives each helper once the way the game's scripts would, against a Robolectric activity, and
 * prints what comes back. It covers haptics read off the shadow vibrator, the safe-area size and
 * offsets, a notification posted on helper-made channels, and an interstitial and a rewarded ad
 * that are each requested, shown, clicked and closed. The activity must be published to
 * UnityPlayer before the first helper call. The log goes to stdout only just before the ad calls.
 */
package com.obvero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.obvero.ginrummy.R;
import com.obvero.googleadprovider.GoogleInterstitialAdProvider;
import com.obvero.googleadprovider.GoogleRewardedVideoAdProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;

/**
 * The start: plays Unity's part under Robolectric, calling each job as the game's scripts do, and
 * prints what came back. Not part of the default test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void playUnitysPart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Published before any helper call, as every test class's setUp also does.
        UnityPlayer.currentActivity = activity;

        HapticHelper haptics = new HapticHelper();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        System.out.println("GetManufacturer: " + haptics.GetManufacturer());
        System.out.println("hasVibrator: " + haptics.hasVibrator(activity));
        System.out.println("hasAmplitudeControl: " + haptics.hasAmplitudeControl(activity));
        // Timings are in milliseconds, with one amplitude per step, where 0 is off. The id
        // returned here is what triggerShape takes, and HapticHelperTest shows the first
        // registration gets 1.
        int shape = haptics.registerShape(new long[] {0, 60, 40, 120}, new int[] {0, 128, 0, 255});
        System.out.println("registerShape: " + shape);
        haptics.triggerShape(shape);
        // The shadow vibrator keeps the last pattern played, so this prints the registered timings
        // [0, 60, 40, 120].
        System.out.println("triggerShape(" + shape + ") plays " + Arrays.toString(vibrator.getPattern()));
        // Null amplitudes are accepted, and HapticHelperTest shows every step then plays at the
        // default amplitude.
        haptics.triggerRaw(new long[] {0, 30, 30, 30}, null);
        System.out.println("triggerRaw plays " + Arrays.toString(vibrator.getPattern()));
        haptics.stopVibrating();
        System.out.println("stopVibrating cancelled: " + vibrator.isCancelled());

        // With no display cutout all four offsets print 0, and the size matches the decor view.
        System.out.println("SafeArea size: " + SafeArea.getWidth() + "x" + SafeArea.getHeight()
                + ", offsets top " + SafeArea.getTopOffset() + " right " + SafeArea.getRightOffset()
                + " bottom " + SafeArea.getBottomOffset() + " left " + SafeArea.getLeftOffset());

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        notifications.createNotificationChannelGroup(SafeAreaApiHelper.createNotificationChannelGroup("game", "Game"));
        notifications.createNotificationChannel(SafeAreaApiHelper.createNotificationChannel("turns", "Turns",
                NotificationManager.IMPORTANCE_DEFAULT));
        // Notification id 1 is posted on the "turns" channel, which must already exist.
        notifications.notify(1, SafeAreaApiHelper.createBuilder(activity, "turns")
                .setSmallIcon(R.mipmap.app_icon).setContentTitle("Your turn").build());
        System.out.println("Posted notifications: " + shadowOf(notifications).size());

        // From here the log shows, with every message sent to Unity.
        ShadowLog.stream = System.out;
        // A floor of 2.5 yields a loaded revenue of 0.0025, as AdProvidersTest asserts.
        GoogleInterstitialAdProvider.getInstance().requestInterstitial("example-interstitial", 2.5f);
        GoogleInterstitialAdProvider.getInstance().showInterstitial("example-interstitial");
        // The latest dialog is the ad just shown, so clicking and closing it sends the clicked and
        // then the hidden message.
        clickAndClose(ShadowDialog.getLatestDialog());
        GoogleRewardedVideoAdProvider.getInstance().requestRewardedVideo("example-rewarded", 4f);
        GoogleRewardedVideoAdProvider.getInstance().showRewardedVideo("example-rewarded");
        // For the rewarded ad, closing sends the reward message before the hidden one.
        clickAndClose(ShadowDialog.getLatestDialog());
    }

    /** What a player does with a shown ad. */
    private static void clickAndClose(Dialog ad) {
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Dismissing stands in for the player closing the ad.
        ad.dismiss();
        // The dismiss listener runs from a message on the main looper, so idling it delivers the
        // close callbacks before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
