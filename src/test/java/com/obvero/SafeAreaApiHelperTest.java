/*
 * Builds a channel group, a channel and a notification through the helper's factory methods, posts
 * the notification with the platform manager, and checks what the manager kept. The channel's
 * group has to be set before the channel is created for the link to stick.
 */
package com.obvero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.obvero.ginrummy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeAreaApiHelperTest {
    @Test
    public void notificationBuiltOnHelperChannelIsPosted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        manager.createNotificationChannelGroup(SafeAreaApiHelper.createNotificationChannelGroup("game", "Game"));
        NotificationChannel channel = SafeAreaApiHelper.createNotificationChannel("turns", "Turns",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Set before createNotificationChannel, because the manager stores the channel as it is at
        // creation.
        channel.setGroup("game");
        manager.createNotificationChannel(channel);
        Notification notification = SafeAreaApiHelper.createBuilder(activity, "turns")
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("Your turn")
                .build();
        manager.notify(7, notification);
        // The two no-op calls are only checked to run without throwing.
        SafeAreaApiHelper.noOp();
        SafeAreaApiHelper.noOpSecond();

        assertEquals("game", manager.getNotificationChannel("turns").getGroup());
        // The posted notification keeps the channel id given to createBuilder.
        assertEquals("turns", shadowOf(manager).getNotification(7).getChannelId());
        assertEquals("Your turn", shadowOf(manager).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
    }
}
