/*
 * Plays vibration patterns on the device vibrator for a Unity app. registerShape builds a
 * waveform, stores it and returns its position, so that triggerShape can play it later. triggerRaw
 * builds a waveform and plays it without storing it. CreateShape is the one place where arrays
 * become effects. The playing methods use a vibrator fetched once at construction, while the two
 * capability checks look one up from the given context each time.
 */
package com.obvero;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

public class HapticHelper {

    /**
     * Taken from UnityPlayer.currentActivity in the constructor, so that activity must exist
     * before the helper is created.
     */
    private final Vibrator vibrator;
    /**
     * Shapes are only appended and never removed, so an id from registerShape points at the same
     * effect for as long as this object lives.
     */
    private final ArrayList<VibrationEffect> registeredShapes = new ArrayList<VibrationEffect>();

    public HapticHelper()
    {
        vibrator = UnityPlayer.currentActivity.getSystemService(Vibrator.class);
    }

    public String GetManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public boolean hasVibrator(Context context)
    {
        if (context == null)
        {
            Log.d("[TDSSDK][Haptic]", "Context is null.");
            return false;
        }
        // VibrationEffect, which every playing method here builds, exists only from API 26, so
        // older devices are reported as having no vibrator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            Log.d("[TDSSDK][Haptic]", "Version is lower than Oreo (API level 26).");
            return false;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null)
        {
            Log.d("[TDSSDK][Haptic]", "Vibrator is null.");
            return false;
        }
        else if (!vibrator.hasVibrator())
        {
            Log.d("[TDSSDK][Haptic]", "Hardware does not have a vibrator.");
            return false;
        }
        else
        {
            Log.d("[TDSSDK][Haptic]", "Hardware have a vibrator.");
            return true;
        }
    }

    public boolean hasAmplitudeControl(Context context)
    {
        if(!hasVibrator(context)) return false;

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (!vibrator.hasAmplitudeControl())
        {
            Log.d("[TDSSDK][Haptic]", "Vibrator does not have amplitude control.");
            return false;
        }
        Log.d("[TDSSDK][Haptic]", "Vibrator has amplitude control, default amplitude: " + VibrationEffect.DEFAULT_AMPLITUDE);
        return true;
    }

    public void triggerShape(int id)
    {
        // Ids outside 1..size, including 0 and negatives, are ignored with no vibration and no
        // log.
        if (id <= 0 || id > registeredShapes.size()) return;

        VibrationEffect vibe = registeredShapes.get(id - 1);

        vibrator.vibrate(vibe);
    }

    public void triggerRaw(long[] timings, int[] amplitudes)
    {
        VibrationEffect vibe = CreateShape(timings, amplitudes);

        vibrator.vibrate(vibe);
    }

    //Caution, amplitudes expected in Android spec!
    //Returns a 1-based id to pass to triggerShape
    public int registerShape(long[] timings, int[] amplitudes)
    {
        VibrationEffect vibe = CreateShape(timings, amplitudes);

        registeredShapes.add(vibe);
        return registeredShapes.size();
    }

    public VibrationEffect CreateShape(long[] timings, int[] amplitudes)
    {
        VibrationEffect result;

        // timings must be non-null. When amplitudes are null or of a different length, every step
        // uses the default strength, e.g. timings {100, 50} with amplitudes {255} play two steps
        // at DEFAULT_AMPLITUDE.
        if (amplitudes == null || amplitudes.length != timings.length)
        {
            int[] defaultAmplitudes = new int[timings.length];
            Arrays.fill(defaultAmplitudes, VibrationEffect.DEFAULT_AMPLITUDE);
            // The third argument is the repeat index, and DEFAULT_AMPLITUDE is -1, which
            // createWaveform reads as play once with no repeat; the same holds for the call below.
            result = VibrationEffect.createWaveform(timings, defaultAmplitudes, VibrationEffect.DEFAULT_AMPLITUDE);
        }
        else
        {
            result = VibrationEffect.createWaveform(timings, amplitudes, VibrationEffect.DEFAULT_AMPLITUDE);
        }
        return  result;
    }


    public void stopVibrating() {
        vibrator.cancel();
    }


}
