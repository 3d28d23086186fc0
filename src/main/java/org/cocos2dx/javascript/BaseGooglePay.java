package org.cocos2dx.javascript;

import android.content.Intent;

/**
 * What every pay implementation offers; GooglePayHelper forwards to one of them.
 */
public abstract class BaseGooglePay {
    public enum GooglePayVersion { V1, V3 }

    // The script game reads the ordinal: 0 failure, 1 success.
    public enum ResponseCode { Fail, Success }

    public abstract void init(AppActivity activity);

    public abstract void destory();

    public abstract void payForProduct(String productId, String extraInfo, String callbackType);

    public abstract void queryInventoryAsyc(String products, String callbackType);

    public abstract void checkOwnedGoods();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
