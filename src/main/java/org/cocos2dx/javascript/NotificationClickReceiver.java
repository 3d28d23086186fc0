package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on a push notification: starts AppActivity with the notification's extras
 * (title, body, d), which GetFcmData returns, and closes.
 */
public class NotificationClickReceiver extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AppActivity.class).putExtras(getIntent()));
        finish();
    }
}
