/*
 * Schedules and posts the meal reminder notification. setAlarm reads the delay from SingletonData,
 * builds a broadcast aimed back at this receiver that carries the message and id, and sets a
 * one-shot wake-up alarm. When the alarm fires, onReceive passes those extras to showNotification.
 * showNotification is package-visible so MyJobService can post the same notification. The id keys
 * both the pending intents and the notification itself.
 */
package com.valnovex.localnotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valnovex.R;
import com.valnovex.Singleton.SingletonData;
import com.valnovex.activities.SplashActivity;

import java.util.concurrent.TimeUnit;

/**
 * The meal reminder before API 26: MainActivity sets an alarm when the user leaves the app, and
 * the alarm posts the reminder notification. MyJobService posts the same notification on API 26+.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The channel and the builder share this id; on API 26+ they must match or the notification
     * has no channel.
     */
    private static final String CHANNEL_ID = "meal_reminder";

    /**
     * The delay is the settings' timeToNotifyUser count in its unit: "m", "h" or "d", any other
     * unit meaning seconds, as in MainActivity.scheduleJob.
     */
    public void setAlarm(Context context, int id, String msg) {
        // parseInt throws NumberFormatException on a non-numeric setting, and then no alarm is
        // set.
        int count = Integer.parseInt(SingletonData.getInstance().getTimeToNotifyUser());
        // The unit must be non-null, since equals is called on it.
        String unit = SingletonData.getInstance().getUnitTimeToNotify();
        // Seconds is the fallback. For example, a count of 30 with unit "m" gives 30 × 60000 =
        // 1,800,000 ms. The checks are separate ifs, but the units differ, so at most one
        // overrides.
        long latency = TimeUnit.SECONDS.toMillis(count);
        if (unit.equals("m"))
            latency = TimeUnit.MINUTES.toMillis(count);
        if (unit.equals("h"))
            latency = TimeUnit.HOURS.toMillis(count);
        if (unit.equals("d"))
            latency = TimeUnit.DAYS.toMillis(count);

        // The explicit component means only this receiver gets the broadcast.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("msg", msg);
        intent.putExtra("id", id);
        // With the same id, FLAG_UPDATE_CURRENT reuses the PendingIntent and replaces its extras.
        // FLAG_IMMUTABLE is required when targeting API 31+.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm for an equal PendingIntent cancels the earlier one, so each id has one
        // pending reminder. Since API 19, set is inexact and may fire late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + latency, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0.
        showNotification(context, intent.getIntExtra("id", 0), intent.getStringExtra("msg"));
    }

    /**
     * Posts the reminder; tapping it starts the app.
     */
    static void showNotification(Context context, int id, String msg) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating an existing channel again does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id as request code keeps each reminder's tap intent separate.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting with an id already shown replaces that notification.
        notificationManager.notify(id, builder.build());
    }
}
