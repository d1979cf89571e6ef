package com.valnovex.onesignal;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * An order-status notification that arrives while the app is open is passed on, inside this app
 * only, as the "order_status" broadcast that OrderDetailsActivity listens for. Every notification
 * is then shown.
 */
public class MyNotificationReceivedHandler implements OneSignal.OSNotificationWillShowInForegroundHandler {

    private Context context;

    public MyNotificationReceivedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationWillShowInForeground(OSNotificationReceivedEvent event) {
        OSNotification notification = event.getNotification();
        JSONObject data = notification.getAdditionalData();
        if (data != null && data.has("OrderStatusCode")) {
            Intent intent = new Intent("order_status");
            // Without setPackage, any app registered for "order_status" would also receive it.
            intent.setPackage(context.getPackageName());
            intent.putExtra("OrderStatusCode", data.optString("OrderStatusCode"));
            // optString gives "" when the key is absent.
            intent.putExtra("orderId", data.optString("orderId"));
            context.sendBroadcast(intent);
        }
        // Must run on every path. Passing the notification shows it unchanged.
        event.complete(notification);
    }
}
