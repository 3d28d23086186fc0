/*
 * Receives Firebase Cloud Messaging data messages and turns each one that has both "title" and
 * "body" into a local notification. Tapping the notification fires a PendingIntent that carries
 * the title, the body and the "d" value as extras. A new registration token is always stored in
 * Token, and it is also copied to AppActivity.mFcmToken once setAppActivity has supplied an
 * activity. Every notification uses one fixed id, so a new notification replaces the one shown
 * before it.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sellenex.poker.R;

import java.util.Map;

public class MFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    /**
     * Used only as a presence check before the token is copied into AppActivity.
     */
    private static AppActivity mContent = null;
    private NotificationManager mNotificationManager;
    /**
     * Every notification uses this id, and the cancel before each notify means only the newest
     * message stays visible.
     */
    public static int NOTIFICATION_ID = 10086;

    public static void setAppActivity(AppActivity appActivity){
        mContent = appActivity;
    }

    public static String Token = null;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only data messages build a notification; a notification payload is just logged below.
        Map<String, String> data =  remoteMessage.getData();
        if(data.size() > 0){
            Log.d(TAG, "Message data payload: " + data);
            String title = data.get("title");
            String msg = data.get("body");
            String dStr = data.get("d");

            // Both title and body are required, while "d" may be null and is passed on unchanged.
            if(title != null && msg != null){
                sendNotification(title, msg, dStr);
            }

        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


    }

    @Override
    public void onNewToken(String deviceToken) {
        Log.e(TAG,"new Token: " + deviceToken);
        // Each new token is handed on at once, so Token follows token rotation.
        sendRegistrationToServer(deviceToken);

    }

    private void sendRegistrationToServer(String token) {

        // Token always takes the newest token. AppActivity.mFcmToken takes it too, but only once
        // setAppActivity has been called.
        Token = token;

        // While no activity is set, AppActivity.mFcmToken is left unchanged, but Token still holds
        // the new value.
        if(mContent == null) return;

        AppActivity.mFcmToken = token;
    }

    private void sendNotification(String Title, String Content, String dStr) {

        Log.i(TAG, "sendNotification: "+ Title +" " + Content + " " + dStr);
        try{

            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


            // 创建 Intent 用于指定点击通知的动作
            Intent notificationIntent = new Intent(this, NotificationClickReceiver.class);
            // The extra keys match the data keys, so the tap target receives the same title, body
            // and "d".
            notificationIntent.putExtra("title", Title);
            notificationIntent.putExtra("body", Content);
            notificationIntent.putExtra("d", dStr);

            PendingIntent pendingIntent ;

            // 创建 PendingIntent
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // Android 12 and later require a mutability flag on every PendingIntent;
                // FLAG_UPDATE_CURRENT carries the latest extras, as below.
                pendingIntent =  PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing
                // matching PendingIntent, so a tap carries the newest message.
                pendingIntent =  PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            // Notification channels exist from Android 8.0 on, so that branch builds the
            // notification with a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "channel_1";
                String channelName = "gcm";
                // With IMPORTANCE_LOW, these notifications make no sound.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                // Creating a channel that already exists with this id does not change its
                // importance.
                mNotificationManager.createNotificationChannel(mChannel);

                Notification notification = new Notification.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(Title)
                        .setContentText(Content)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build();

                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            } else {
                // Before Android 8.0, BigTextStyle lets a long body expand, and DEFAULT_ALL uses
                // the system's default sound, vibration and lights.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(Title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Content))
                        .setContentText(Content)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setContentIntent(pendingIntent);
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }catch(Exception e){
            // A failure is only logged, and that message produces no notification.
            Log.e(TAG, e.toString());
        }

    }
}
