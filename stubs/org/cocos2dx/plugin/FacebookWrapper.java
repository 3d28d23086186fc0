// Stands in for the cocos2d-x plugin's Facebook wrapper; the native shell signs in through no Facebook plugin.
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;

public class FacebookWrapper {
    public static void onCreate(Activity activity, String appId, String appsFlyerKey) {
    }

    public static void onResume(Activity activity) {
    }

    public static FacebookWrapper getProxy() {
        return new FacebookWrapper();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
