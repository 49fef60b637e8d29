/*
 * Checks that the application id, the "Card Game" app name and the splash, icon and launcher
 * images all resolve to real resources under the generated ids.
 */
package com.obvero.ginrummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void namesIconsAndSplashResolveUnderRIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("com.obvero.ginrummy", activity.getPackageName());
        assertEquals("Card Game", activity.getString(R.string.app_name));
        for (int id : new int[] {R.drawable.unity_static_splash, R.mipmap.app_icon, R.mipmap.app_icon_round,
                R.mipmap.ic_launcher_background, R.mipmap.ic_launcher_foreground}) {
            // Each id must load a drawable; a resource missing for an id would fail this check.
            assertNotNull(activity.getDrawable(id));
        }
    }
}
