// Stands in for the cocos2d-x engine's helper: the running engine activity, its writable path and language.
package org.cocos2dx.lib;

import android.app.Activity;
import java.util.Locale;

public class Cocos2dxHelper {
    static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return getWritablePath();
    }

    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
