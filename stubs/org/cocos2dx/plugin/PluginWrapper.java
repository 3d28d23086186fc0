// Stands in for the cocos2d-x plugin framework's wrapper; no plugins are registered and there is no GL thread.
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PluginWrapper {
    public static void init(Context context) {
    }

    public static void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    // True when a plugin took the result; none is registered in the stand-in.
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void runOnGLThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
