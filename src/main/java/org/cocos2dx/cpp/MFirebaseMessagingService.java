/*
 * Receives Firebase Cloud Messaging push messages and token updates, turns data payloads into a
 * single system notification, and records push ids in the app's shared preferences.
 * onMessageReceived reads title, message, imgid and push_id from the data map. It shows a
 * notification through sendNotification when title and message are both present, and appends the
 * push id through savePushId. Tapping the notification sends a broadcast to
 * NotificationClickReceiver carrying the same four values. New tokens are kept in the static Token
 * and handed to the activity registered through setAppActivity; until one is registered, the
 * activity never hears of a token.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sellenex.poker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";
    private NotificationManager mNotificationManager;
    /**
     * Every notification is cancelled and posted under this one id, so a new push replaces the one
     * on screen instead of stacking.
     */
    public static int NOTIFICATION_ID = 10086;
    /**
     * Holds the first token this process received; later tokens are still passed on but never
     * replace it.
     */
    public static String Token = null;
    /**
     * Static, so every service instance reports tokens to the same activity; while it is null,
     * tokens are only kept in Token.
     */
    private static SellenexAppActivity mContent = null;
    /**
     * Values of the imgid data field: BG_IMG selects the plain text notification and is the
     * default when imgid is absent, while the others pick the custom layout's background below
     * Android 8.0.
     */
    static final String BG_IMG = "999";
    static final String BG_IMG_1000 = "1000";
    static final String BG_IMG_1001 = "1001";
    static final String BG_IMG_1002 = "1002";
    static final String BG_IMG_1003 = "1003";

    /**
     * Dedup state for savePushId, where 0 means nothing has been saved yet. It lives in this
     * instance only and is not persisted, so a new service instance starts with no history.
     */
    private long lastSaveTimeSecond = 0;
    private String lastSavePushId = "";

    public static void setAppActivity(SellenexAppActivity content){
        mContent = content;
    }
    NotificationCompat.Builder builder ;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map drives notifications and saved ids; the notification payload checked
        // below is merely logged.
        Map<String, String> mData = remoteMessage.getData();
        if (mData.size() > 0) {
            Log.d(TAG, "Message data payload: " + mData);
            String title = mData.get("title");
            String message = mData.get("message");
            String imgid = mData.get("imgid");
            String push_id = mData.get("push_id");
            // Both fields are needed to show anything, but a message carrying only a push_id is
            // still recorded below.
            if(title != null && message!= null){
                if (imgid ==  null) {
                    imgid = BG_IMG;
                }
                sendNotification(title, message, imgid, push_id);
            }
            // Runs even when no notification was shown or sendNotification failed, since that
            // method catches its own exceptions.
            if(push_id != null) {
                savePushId(push_id);
            }
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called if the FCM registration token is updated.
     *
     * @param refreshedToken The updated token.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        Log.e(TAG , "new Token received");
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Keeps the first token and hands the token to the activity, if one is set.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        if(Token == null){
            Token = token;
        }
        if(mContent == null){
            return;
        }
        Log.i(TAG , "sendRegistrationToServer");
        mContent.storeRegistrationId(token);
    }

    // Appends the push id to the stored list, skipping the same id repeated within 60 seconds
    private void savePushId(String pushId){
        long currentSecond = System.currentTimeMillis() / 1000;
        if(lastSaveTimeSecond != 0) {
            long diff = currentSecond - lastSaveTimeSecond;
            // A repeat within 60 seconds is skipped but still refreshes the timestamp, so the same
            // id arriving at seconds 0, 30 and 60 is saved only once.
            if (diff < 60 &&  pushId.equals(lastSavePushId)) {
                lastSaveTimeSecond = currentSecond;
                return;
            }
        }
        lastSavePushId = pushId;
        lastSaveTimeSecond = currentSecond;
        // push_ids grows as a comma-separated list, e.g. "A" and then "A,B". Nothing here
        // shortens it.
        SharedPreferences settings = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        String ids = settings.getString("push_ids", "");
        SharedPreferences.Editor e = settings.edit();
        if (ids.length() > 0 ) {
            e.putString("push_ids", ids + "," + pushId );
        } else {
            e.putString("push_ids", pushId );
        }
        // commit writes synchronously, so the updated list is stored before the message handler
        // returns.
        e.commit();

    }

    private void sendNotification(String title, String message, String imgId, String pushId) {
        Log.i(TAG , "sendNotification: " + title + " " + message + " " + imgId);
        try {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent broadcastIntent = new Intent(this, NotificationClickReceiver.class);
            broadcastIntent.putExtra("title", title);
            broadcastIntent.putExtra("message", message);
            broadcastIntent.putExtra("imgid", imgId);
            broadcastIntent.putExtra("push_id", pushId);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so a tap reports the latest title, message, imgid and push_id, matching the
            // single notification id.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From Android 8.0 a channel is required; imgId is not used on this path, so every
            // push gets the plain title and text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_ID = "channel_1";
                String CHANNEL_ONE_NAME = "gcm";
                // Creating a channel whose id already exists does not add a second one, so this
                // runs for each message.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(this, CHANNEL_ONE_ID)
                        .setSmallIcon(R.drawable.ic_stat_gcm)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
                Notification notification = builder.build();
                // Cancelling first removes the previous notification before the new one is posted
                // under the same id.
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationManager.notify(NOTIFICATION_ID , notification);
            } else {
                // Below Android 8.0 imgId picks the style: BG_IMG gives an expandable big-text
                // notification with default sound, vibration and lights.
                if (imgId.equals(BG_IMG)) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_stat_gcm)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL);
                    builder.setContentIntent(contentIntent);
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                } else {
                    // Any other imgId builds a custom RemoteViews layout showing title, message,
                    // the current time and a background image.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setSmallIcon(R.drawable.ic_stat_gcm);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(contentIntent);
                    RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.view_notification_type);
                    notificationView.setTextViewText(R.id.title_tv, title);
                    notificationView.setTextViewText(R.id.content_tv, message);
                    // Follows the device's 12/24 hour setting; when it is unset or 12, the time
                    // shows in 12 hour form, e.g. 14:05 becomes PM 02:05.
                    String timeFormat = Settings.System.getString(getBaseContext().getContentResolver(), Settings.System.TIME_12_24);
                    if ("24".equals(timeFormat)) {
                        timeFormat = "HH:mm";
                    } else {
                        timeFormat = "a hh:mm"; //"a" signifies "AM" or "PM"; "hh" means 12 hour; "HH" means 24 hour
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
                    String time = sdf.format(new Date());
                    notificationView.setTextViewText(R.id.time_tv, time);
                    // 1000 and 1001 share one text color; any id not matched here, including
                    // unknown ones, falls through to the 1003 background.
                    if (imgId.equals(BG_IMG_1000)) {
                        notificationView.setImageViewResource(R.id.img_bg, R.drawable.onesignal_bgimage_1000);
                        notificationView.setTextColor(R.id.content_tv, Color.parseColor("#FDFF42"));
                    } else if (imgId.equals(BG_IMG_1001)) {
                        notificationView.setImageViewResource(R.id.img_bg, R.drawable.onesignal_bgimage_1001);
                        notificationView.setTextColor(R.id.content_tv, Color.parseColor("#FDFF42"));
                    } else if (imgId.equals(BG_IMG_1002)) {
                        notificationView.setImageViewResource(R.id.img_bg, R.drawable.onesignal_bgimage_1002);
                        notificationView.setTextColor(R.id.content_tv, Color.parseColor("#F9FF52"));
                    } else {
                        notificationView.setImageViewResource(R.id.img_bg, R.drawable.onesignal_bgimage_1003);
                        notificationView.setTextColor(R.id.content_tv, Color.parseColor("#FFED53"));
                    }
                    builder.setContent(notificationView);
                    builder.setContentIntent(contentIntent);
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        } catch(Exception e ) {
            // Failures are only logged, so a bad payload leaves no notification and nothing
            // reaches the caller.
            Log.e(TAG, e.toString());
        }
    }
}
