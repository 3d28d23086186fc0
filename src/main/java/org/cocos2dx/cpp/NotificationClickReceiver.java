/*
 * Runs when a notification posted by MFirebaseMessagingService is tapped, storing its push_id
 * under push_click_id in the same preferences file the service writes push_ids to.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * Handles taps on notifications from MFirebaseMessagingService. It records which push was opened,
 * then launches SellenexAppActivity.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if(data != null && !data.isEmpty()){
            String push_id = data.getString("push_id");
            Log.d(TAG , "onReceive click notification push_id : "  + push_id);
            if(push_id != null){
                SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = settings.edit();
                // Overwrites the previous value, so only the most recently tapped push is kept.
                e.putString("push_click_id", push_id );
                e.commit();
            }
        }
        Intent intent_start = new Intent(context, SellenexAppActivity.class);
        // A receiver's context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK;
        // the activity starts even when the extras are missing.
        intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_start);
    }
}
