package com.valnovex.onesignal;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.valnovex.activities.NotificationOffer;
import com.valnovex.activities.OrderDetailsActivity;
import com.valnovex.common.Constants;

import org.json.JSONObject;

/**
 * A tapped order-status notification opens OrderDetailsActivity with its "orderId" as the order
 * "number"; a tapped promotion opens NotificationOffer with the "type", "username" and "imgLink" of
 * its additional data. Other notifications open nothing extra.
 */
public class MyNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    private Context context;

    public MyNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        // A notification without additional data opens nothing extra.
        if (data == null)
            return;
        Intent intent;
        // orderId is checked first, so data with both keys opens the order.
        if (data.has("orderId")) {
            intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("number", data.optString("orderId"));
        } else if (data.has("type")) {
            intent = new Intent(context, NotificationOffer.class);
            intent.putExtra("type", data.optString("type"));
            intent.putExtra("username", data.optString("username"));
            // optString gives "" for a missing key, so these extras are never null.
            intent.putExtra(Constants.imageLinkKey, data.optString(Constants.imageLinkKey));
        } else
            return;
        // Required when the context is not an activity; otherwise startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
