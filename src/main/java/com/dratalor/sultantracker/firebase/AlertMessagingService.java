/*
 * Handles incoming push messages by reading the data payload. It drops ignition and fuel-cut
 * alerts whose preference switch is off, then stores and displays the rest with the payload's
 * title, message and type.
 */
package com.dratalor.sultantracker.firebase;

import com.dratalor.sultantracker.utils.AppPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the server's push alerts, keeps each in AppPreference for the alert and notification
 * tabs and shows it through NotificationHelper. Ignition and fuel-cut alerts are kept and shown
 * only while their switch in the alert settings is on.
 */
public class AlertMessagingService extends FirebaseMessagingService {

    private NotificationHelper notificationHelper = new NotificationHelper();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String alert = data.get("alert");
        AppPreference preference = AppPreference.getInstance(getApplicationContext());
        // A message with no "alert" key, or any other value, passes both checks and is always kept
        // and shown.
        if ("ignition".equals(alert) && !preference.getIgnitionAlert()) {
            return;
        }
        if ("fuel_cut".equals(alert) && !preference.getFuelCutAlert()) {
            return;
        }
        preference.addMessage(data.get("title"), data.get("message"), data.get("type"));
        notificationHelper.showNotification(this, data.get("title"), data.get("message"), data.get("type"));
    }
}
