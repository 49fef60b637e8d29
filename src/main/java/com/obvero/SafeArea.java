/*
 * Reports the size of the app window and, for each edge, the inset that keeps content clear of a
 * display cutout, using Unity's current activity. Each offset getter asks getSafeArea for a
 * DisplayCutout and returns 0 below API 28 or when getSafeArea finds none. getSafeArea starts from
 * the cutout in the decor view's root window insets. On API 29 and above, when the display itself
 * has a cutout, it replaces that value with a cutout whose safe insets are reduced by how far the
 * window lies inside the display, using getViewRect for the window's position.
 */
package com.obvero;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class SafeArea {
    /**
     * Decor view height in pixels; like any View size it reads 0 until layout has run.
     */
    public static int getHeight() {
        return getView().getHeight();
    }

    public static int getWidth() {
        return getView().getWidth();
    }

    public static int getTopOffset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout safeArea = getSafeArea();
            return safeArea != null ? safeArea.getSafeInsetTop() : 0;
        } else {
            return 0;
        }
    }

    public static int getRightOffset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout safeArea = getSafeArea();
            return safeArea != null ? safeArea.getSafeInsetRight() : 0;
        } else {
            return 0;
        }
    }

    public static int getBottomOffset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout safeArea = getSafeArea();
            return safeArea != null ? safeArea.getSafeInsetBottom() : 0;
        } else {
            return 0;
        }
    }

    public static int getLeftOffset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout safeArea = getSafeArea();
            return safeArea != null ? safeArea.getSafeInsetLeft() : 0;
        } else {
            return 0;
        }
    }

    private static View getView() {
        return UnityPlayer.currentActivity.getWindow().getDecorView();
    }

    private static DisplayCutout getSafeArea() {
        Activity currentActivity = UnityPlayer.currentActivity;
        DisplayCutout displayCutout = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = currentActivity.getWindow().getDecorView().getRootWindowInsets();
            // Used as is on API 28; on API 29 and later it is replaced below whenever the display
            // reports a cutout.
            displayCutout = insets.getDisplayCutout();
            Log.d("SafeArea", "window insets: " + insets);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Display display = ActivityCompat.getDisplayOrDefault(currentActivity);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            DisplayCutout cutout = display.getCutout();
            // When the display has no cutout, the window-insets value from above, possibly null,
            // is returned unchanged.
            if (cutout != null) {
                Rect rect = getViewRect();
                Log.d("SafeArea", "window rect: " + rect);

                // Gap between each display edge and the window edge, e.g. on a 1080x2340 display,
                // a window rect of (0, 100, 1080, 2340) gives left 0, top 100, right 0, bottom 0.
                Insets rectInsets = Insets.of(rect.left,
                        rect.top,
                        metrics.widthPixels - rect.right,
                        metrics.heightPixels - rect.bottom);

                Log.d("SafeArea", "display cutout: " + cutout);

                Insets actualSafeInsets = Insets.of(cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(),
                        cutout.getSafeInsetBottom());

                // Remove the part of the cutout lying outside the window, never going below zero
                Insets computedSafeInsets = Insets.subtract(actualSafeInsets, rectInsets);

                // Continuing the example, a safe top inset of 120 becomes 120 - 100 = 20, while a
                // safe top inset of 80 gives -20 and is raised to 0.
                Insets safeInsets = Insets.max(computedSafeInsets, Insets.NONE);

                // The bounding rects come from the display cutout unchanged; only the safe insets
                // are adjusted.
                displayCutout = SafeAreaApiHelper.createDisplayCutout(safeInsets,
                        cutout.getBoundingRectLeft(),
                        cutout.getBoundingRectTop(),
                        cutout.getBoundingRectRight(),
                        cutout.getBoundingRectBottom());

                Log.d("SafeArea", "calculated safe area: " + displayCutout);
            }
        }

        return displayCutout;
    }

    private static Rect getViewRect() {
        Activity currentActivity = UnityPlayer.currentActivity;

        Display display = ActivityCompat.getDisplayOrDefault(currentActivity);
        View rootView = currentActivity.getWindow().getDecorView();
        // The rect's origin is where the decor view sits on screen, but its size is the display
        // size from Display.getSize, not the view's own size, e.g. location (0, 100) and size
        // 1080x2240 give Rect(0, 100, 1080, 2340).
        int[] outLocation = new int[2];
        Point appSize = new Point();
        display.getSize(appSize);

        rootView.getLocationOnScreen(outLocation);

        return new Rect(outLocation[0],
                outLocation[1],
                outLocation[0] + appSize.x,
                outLocation[1] + appSize.y);
    }
}
