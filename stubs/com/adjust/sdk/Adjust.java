// Stands in for the Adjust SDK's Adjust: the start, the life-cycle and each tracked event are written to the log under TAG.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "start " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        Log.d(TAG, "resume");
    }

    public static void onPause() {
        Log.d(TAG, "pause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "event " + event.eventToken + " " + event.callbackParameters);
    }
}
