/*
 * Static wrappers that call platform constructors directly: a notification builder tied to a
 * channel id, a notification channel, a channel group, and a DisplayCutout built from explicit
 * safe insets and bounding rects. The two no-op methods have empty bodies.
 */
package com.obvero;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;

public final class SafeAreaApiHelper {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void noOpSecond() {}

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void noOp() {}

    public static NotificationChannelGroup createNotificationChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    /**
     * SafeArea calls this only inside its API 29 check, passing insets already clamped to zero or
     * above.
     */
    public static DisplayCutout createDisplayCutout(Insets safeInsets, Rect left, Rect top, Rect right, Rect bottom) {
        return new DisplayCutout(safeInsets, left, top, right, bottom);
    }
}
