/*
 * Schedules and cancels local notifications through AlarmManager, using the engine's activity as
 * context. schedule takes the next id from a counter in shared preferences, packs the id, text and
 * icon names into an intent for NotificationReceiver, and sets an exact wake-up alarm. The
 * returned Notification carries that id, which cancel needs later.
 */
package com.topfun.tool;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.topfun.tool.notification.Notification;
import com.topfun.tool.notification.NotificationReceiver;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * Schedules local notifications: each gets the next id (kept across runs), and an exact alarm at
 * "at" (epoch seconds) has NotificationReceiver post it.
 */
public class LocalNotification {
    private static LocalNotification instance;

    public static LocalNotification getInstance() {
        if (instance == null) {
            instance = new LocalNotification();
        }
        return instance;
    }

    public Notification schedule(JSONObject options) {
        Context context = Cocos2dxHelper.getActivity();
        SharedPreferences prefs = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        // The counter survives restarts, so ids keep rising across runs: the first call gives 1,
        // the next gives 2. apply writes the value in the background.
        int id = prefs.getInt("lastId", 0) + 1;
        prefs.edit().putInt("lastId", id).apply();

        Intent intent = new Intent(context, NotificationReceiver.class)
                .putExtra("id", id)
                .putExtra("text", options.optString("text"))
                .putExtra("smallIcon", options.optString("smallIcon"))
                .putExtra("icon", options.optString("icon"));
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // at is in epoch seconds and the alarm wants milliseconds. A missing at gives 0, a time
        // already past, so the alarm goes off at once. Using the id as request code keeps each
        // alarm's PendingIntent apart.
        alarm.setExact(AlarmManager.RTC_WAKEUP, options.optLong("at") * 1000,
                PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return new Notification(id);
    }

    public void cancel(int id) {
        Context context = Cocos2dxHelper.getActivity();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras take no part in matching PendingIntents, so an intent with the same component and
        // request code finds the scheduled alarm. The second call removes the notification if it
        // has already been posted.
        alarm.cancel(PendingIntent.getBroadcast(context, id, new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
