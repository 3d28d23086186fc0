package org.cocos2dx.javascript;

import android.content.Context;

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

    public void execute() {
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("referrer", mReferrer);
        Cocos2dxLocalStorage.destroy();
    }
}
