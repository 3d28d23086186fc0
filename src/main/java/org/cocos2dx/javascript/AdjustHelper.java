/*
 * Holds the activity and the event being built in static fields, so the call order matters.
 * initActivity must come before init, since the config takes the stored activity, and createEvent
 * must come before adding parameters or tracking. Each createEvent replaces the held event.
 * trackEvent leaves it in place, so tracking twice sends the same event again.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

/**
 * Starts Adjust for the activity, forwards its life-cycle, and builds and tracks one event at a time.
 */
public class AdjustHelper {
    private static Activity mActivity = null;
    private static AdjustEvent mEvent = null;

    public static void initActivity(Activity activity) {
        mActivity = activity;
    }

    public static void init(String appToken, String environment, Integer[] eventArr) {
        Adjust.onCreate(new AdjustConfig(mActivity, appToken, environment));
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void createEvent(String token) {
        mEvent = new AdjustEvent(token);
    }

    public static void addEventCallbackParameter(String key, String value) {
        mEvent.addCallbackParameter(key, value);
    }

    public static void trackEvent() {
        Adjust.trackEvent(mEvent);
    }
}
