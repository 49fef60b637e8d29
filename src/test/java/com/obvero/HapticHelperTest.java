/*
 * Checks the vibration helper against Robolectric's shadow vibrator. It covers the manufacturer
 * and capability queries, one-based shape ids, ignored ids, raw patterns and stopping, and how
 * missing or mismatched amplitudes fall back to the default. Each test gets a fresh activity,
 * shadow and helper, so registered shape ids restart at 1.
 */
package com.obvero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HapticHelperTest {
    private Activity activity;
    private ShadowVibrator vibrator;
    private HapticHelper haptics;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        haptics = new HapticHelper();
    }

    @Test
    public void reportsManufacturerAndVibratorChecks() {
        // The manufacturer string is passed through unchanged from Build.MANUFACTURER.
        assertEquals(Build.MANUFACTURER, haptics.GetManufacturer());
        assertTrue(haptics.hasVibrator(activity));
        // A null context reports no vibrator instead of throwing.
        assertFalse(haptics.hasVibrator(null));

        // The shadow starts without amplitude control, so the helper's answer follows the shadow
        // flag set on the next line.
        assertFalse(haptics.hasAmplitudeControl(activity));
        vibrator.setHasAmplitudeControl(true);
        assertTrue(haptics.hasAmplitudeControl(activity));

        vibrator.setHasVibrator(false);
        assertFalse(haptics.hasVibrator(activity));
        // Amplitude control is still set on the shadow, yet the helper reports false once there is
        // no vibrator.
        assertFalse(haptics.hasAmplitudeControl(activity));
    }

    @Test
    public void registeredShapesPlayByOneBasedId() {
        // Ids count up from 1 in registration order, so the second shape is 2.
        assertEquals(1, haptics.registerShape(new long[] {0, 50}, new int[] {0, 255}));
        assertEquals(2, haptics.registerShape(new long[] {0, 80, 40, 80}, new int[] {0, 128, 0, 255}));

        haptics.triggerShape(2);
        assertTrue(vibrator.isVibrating());
        // Id 2 plays the second shape's timings, not the first's.
        assertArrayEquals(new long[] {0, 80, 40, 80}, vibrator.getPattern());
    }

    @Test
    public void zeroNegativeAndUnknownShapeIdsAreIgnored() {
        haptics.registerShape(new long[] {0, 50}, new int[] {0, 255});

        // With one shape registered, 0, -1 and 2 all fall outside the valid ids, and none starts a
        // vibration.
        haptics.triggerShape(0);
        haptics.triggerShape(-1);
        haptics.triggerShape(2);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void rawPatternPlaysAndStops() {
        haptics.triggerRaw(new long[] {0, 30, 20, 30}, new int[] {0, 100, 0, 200});
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[] {0, 30, 20, 30}, vibrator.getPattern());

        haptics.stopVibrating();
        // Stopping shows up as a cancel on the shadow, which also ends the vibration.
        assertTrue(vibrator.isCancelled());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void missingOrMismatchedAmplitudesPlayAtDefaultAmplitude() {
        long[] timings = {0, 40, 20, 40};
        int d = VibrationEffect.DEFAULT_AMPLITUDE;
        // The expected effect has DEFAULT_AMPLITUDE on all four steps, and -1 means no repeat.
        VibrationEffect atDefault = VibrationEffect.createWaveform(timings, new int[] {d, d, d, d}, -1);

        assertEquals(atDefault, haptics.CreateShape(timings, null));
        // Two amplitudes for four timings is a length mismatch, so it gives the same default
        // effect as null.
        assertEquals(atDefault, haptics.CreateShape(timings, new int[] {0, 255}));
        // A matching-length amplitude array is used exactly as given.
        assertEquals(VibrationEffect.createWaveform(timings, new int[] {0, 90, 0, 180}, -1),
                haptics.CreateShape(timings, new int[] {0, 90, 0, 180}));
    }
}
