package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * Keeps the install referrer and hands it to the script game through its local storage, under
 * the key "referrer".
 */
public class s2sReferrerReceiver {
    private static s2sReferrerReceiver instance;
    private Context mContext = null;
    private String mReferrer = null;

    public static s2sReferrerReceiver getInstance() {
        if (instance == null) {
            instance = new s2sReferrerReceiver();
        }
        return instance;
    }

    public boolean isInit() {
        return mContext != null;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void setReferrer(String referrer) {
        mReferrer = referrer;
    }

    // The storage is the engine's, used on its GL thread; a deferred link answers on a worker thread.
    public void execute() {
        ((Cocos2dxActivity) mContext).runOnGLThread(() -> {
            Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Cocos2dxLocalStorage.setItem("referrer", mReferrer);
            Cocos2dxLocalStorage.destroy();
        });
    }
}
