/*
 * Checks the push alert path under Robolectric by passing a data message straight to
 * AlertMessagingService.onMessageReceived and then reading back the notification posted under id
 * 50000 from the shadowed NotificationManager. Every push cancels all notifications first, so a
 * null result means that message posted nothing. The tests cover the tap target and its alert_type
 * extra, the pre-Oreo SDK branch, the Alerts and Notifications tabs in MainActivity, and the
 * per-alert switches in AlertSettingActivity.
 */
package com.dratalor.sultantracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dratalor.sultantracker.firebase.AlertMessagingService;
import com.dratalor.sultantracker.ui.launcher.LauncherActivity;
import com.dratalor.sultantracker.ui.main.MainActivity;
import com.dratalor.sultantracker.ui.settings.alertsetting.AlertSettingActivity;
import com.dratalor.sultantracker.utils.AppPreference;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

    /**
     * Taken from the Robolectric application, so shadowOf(manager) sees every notification the
     * service posts during a test.
     */
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String push(String alert, String title) {
        // Type "1" is the value the first test expects back as the tap intent's alert_type.
        return push(alert, title, "1");
    }

    // Delivers a message as Google's server would; returns the title of the notification it posted, if any
    private String push(String alert, String title, String type) {
        // Without this, a notification left by an earlier push could be read as this push's
        // result.
        manager.cancelAll();
        // A fresh service is built for each push; the data always carries the text "Engine
        // started" along with the given alert, title and type.
        Robolectric.buildService(AlertMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@fcm.googleapis.com").addData("alert", alert).addData("title", title)
                        .addData("message", "Engine started").addData("type", type).build());
        // Only id 50000 is read, so a notification posted under any other id counts as nothing
        // here.
        Notification n = shadowOf(manager).getNotification(50000);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void alertPostsNotificationOpeningLauncher() {
        assertEquals("Ignition", push("ignition", "Ignition"));
        Notification n = shadowOf(manager).getNotification(50000);
        assertEquals("Engine started", n.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the PendingIntent is what a tap would launch: LauncherActivity, with
        // the message type forwarded as alert_type.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("alert_type"));
    }

    @Test
    public void tapBelowAndroidOOpensTheLatestAlertType() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to Android 7.1 sends the service down its pre-Oreo path; the finally
        // block restores the real value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            push("ignition", "Ignition");
            // Both pushes share id 50000, so the tap intent read below must carry the type of the
            // latest message, "2".
            push("", "Offer", "2");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Notification n = shadowOf(manager).getNotification(50000);
        assertEquals("2", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("alert_type"));
    }

    @Test
    public void tabsListTheMessagesShown() {
        TestHost.signIn("owner@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.alert).performClick();
        TestHost.idle();
        assertEquals("Alerts\nNo messages yet.\n", TestHost.texts(main.findViewById(R.id.container)));

        // Ignition lands in Alerts and the type "2" message in Notifications; with the ignition
        // switch off, "Held back" must appear in neither tab.
        push("ignition", "Ignition");
        push("", "Offer", "2");
        AppPreference.getInstance(main).setIgnitionAlert(false);
        push("ignition", "Held back");
        main.findViewById(R.id.notification).performClick();
        TestHost.idle();
        assertEquals("Notifications\nOffer\nEngine started\n", TestHost.texts(main.findViewById(R.id.container)));
        main.findViewById(R.id.alert).performClick();
        TestHost.idle();
        assertEquals("Alerts\nIgnition\nEngine started\n", TestHost.texts(main.findViewById(R.id.container)));
    }

    @Test
    public void switchedOffAlertsPostNothing() {
        // Each click toggles a switch, so the second click in every round turns the alert back on.
        AlertSettingActivity settings = Robolectric.buildActivity(AlertSettingActivity.class).setup().get();
        int[] switches = {R.id.ignition, R.id.fuel_cut};
        String[] alerts = {"ignition", "fuel_cut"};
        // In each round, switching one alert off silences only that kind, since index 1 - i still
        // posts; switching it on again restores it.
        for (int i = 0; i < 2; i++) {
            settings.findViewById(switches[i]).performClick();
            assertNull(push(alerts[i], "off"));
            assertEquals("other", push(alerts[1 - i], "other"));
            settings.findViewById(switches[i]).performClick();
            assertEquals("on", push(alerts[i], "on"));
        }
    }
}
