/*
 * Builds and posts the notification when the alarm fires, using only what the intent carries. The
 * icons are found by name at run time, and the notification is posted under the same id that
 * LocalNotification scheduled.
 */
package com.topfun.tool.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.sellenex.poker.R;

/**
 * Fired by the alarm LocalNotification sets: posts the notification under its id, with the text
 * and the icons named in the intent.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification.Builder builder;
        // From Android O a notification must name a channel. Creating the channel again on each
        // alarm leaves an existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.default_notification_channel_id);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, channelId);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        // Both icons go through the same name lookup, so a name with no matching resource gives id
        // 0.
        builder.setSmallIcon(resource(context, intent.getStringExtra("smallIcon")))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resource(context, intent.getStringExtra("icon"))))
                .setContentText(intent.getStringExtra("text"));
        // Posting under the scheduled id lets LocalNotification.cancel remove the notification. A
        // missing id extra falls back to 0.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }

    // A drawable of that name, else a mipmap.
    private static int resource(Context context, String name) {
        // getIdentifier gives 0 when no resource of that name and type exists. That sends the
        // lookup on to mipmap, and if that fails too, 0 is returned.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
