/*
 * Checks that the safe-area getters report the decor view's size and derive their offsets from the
 * display cutout's safe insets. It also checks that a window placed below the cutout clamps the
 * top offset to zero. A cutout is injected by rewriting the default display's info through
 * Robolectric's display shadow.
 */
package com.obvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Looper;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.DisplayInfo;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SafeAreaTest {
    /**
     * Captured after setup so the size test compares against a laid-out view.
     */
    private View decorView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        decorView = activity.getWindow().getDecorView();
    }

    /** Gives the default display a cutout with these safe insets, as a notched device reports. */
    private static void setDisplayCutout(int left, int top, int right, int bottom) {
        // The safe insets are left, top, right and bottom, and the bounding rect is a 100 px wide
        // notch across the top.
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        info.displayCutout = new DisplayCutout(Insets.of(left, top, right, bottom),
                null, new Rect(100, 0, 200, top), null, null);
        // changeDisplay is called reflectively on the shadow, and idling the looper delivers the
        // display change.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sizeIsTheDecorView() {
        // The size is nonzero, so the equality checks below cannot pass on two zeros.
        assertTrue(decorView.getWidth() > 0);
        assertEquals(decorView.getWidth(), SafeArea.getWidth());
        assertEquals(decorView.getHeight(), SafeArea.getHeight());
    }

    @Test
    public void offsetsAreZeroWithoutCutout() {
        assertEquals(0, SafeArea.getTopOffset());
        assertEquals(0, SafeArea.getRightOffset());
        assertEquals(0, SafeArea.getBottomOffset());
        assertEquals(0, SafeArea.getLeftOffset());
    }

    @Test
    public void offsetsAreTheDisplayCutoutsSafeInsets() {
        // Insets of left 10, top 100, right 20 and bottom 40 map one to one onto the four offsets.
        setDisplayCutout(10, 100, 20, 40);

        assertEquals(100, SafeArea.getTopOffset());
        assertEquals(20, SafeArea.getRightOffset());
        assertEquals(40, SafeArea.getBottomOffset());
        assertEquals(10, SafeArea.getLeftOffset());
    }

    @Test
    public void windowOffsetBelowTheCutoutClampsItsInsetToZero() {
        setDisplayCutout(10, 100, 20, 40);
        Object attachInfo = ReflectionHelpers.getField(decorView, "mAttachInfo");
        // Placing the window top at 120, below the 100 px top inset, gives 100 − 120 = −20, which
        // clamps to 0. The side insets do not depend on this and stay 10 and 20.
        ReflectionHelpers.setField(attachInfo, "mWindowTop", 120);

        assertEquals(0, SafeArea.getTopOffset());
        assertEquals(10, SafeArea.getLeftOffset());
        assertEquals(20, SafeArea.getRightOffset());
    }
}
