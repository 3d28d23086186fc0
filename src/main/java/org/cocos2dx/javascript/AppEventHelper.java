package org.cocos2dx.javascript;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the script game's events through Facebook's AppEventsLogger, as the native shell's
 * AppJNIHelper.logEvent does.
 */
public class AppEventHelper {
    private static AppEventsLogger eventLogger = null;

    public static void report(String code) {
        if (eventLogger == null) {
            eventLogger = AppEventsLogger.newLogger(AppActivity.getContext());
        }
        eventLogger.logEvent(code);
    }
}
